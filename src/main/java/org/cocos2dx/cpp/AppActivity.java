/*
 * Sets up the game's Android activity and routes the game's requests to the SDK's features.
 * onCreate stores this activity in Consts.activity and AppContext, starts Foundation and KTChat,
 * restores the login, loads the base info and registers the local SNS plugin. It then gives one
 * main-looper handler to both GameSDK and JinTestHelper. Each message they send goes through
 * handleRequest, which picks the ActionLogger window, Billing, AnalyticsTracker or Ads by the
 * message code. A centered TextView fills the layout where the engine surface would draw.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.analytics.AnalyticsTracker;
import com.elmetia.chat.KTChat;
import com.elmetia.core.AppContext;
import com.elmetia.core.UrlUtils;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.net.ApiRequests;
import com.elmetia.res.R;
import com.elmetia.stub.ads.Ads;
import com.elmetia.stub.billing.Billing;
import com.elmetia.stub.sns.LocalSnsPlugin;
import com.lanvotec.foundation.Foundation;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.plugin.sns.KTSNS;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.HashMap;

/**
 * The game's start. The game's native code calls GameSDK; each request reaches this activity's handler,
 * which hands it on: the community window, billing, analytics or ads.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * The handler runs on the main looper, so each request runs on the UI thread whatever thread
	 * posted it. The callback's boolean tells Handler whether the message was used.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return handleRequest(msg);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both static holders are set before any other setup call, so every call below runs with
		// this activity already stored. The splash test checks that both hold this instance.
		Consts.activity = this;
		Foundation.init(this);
		AppContext.setContext(this);
		KTChat.init();
		LoginManager.restoreLogin(this);
		loadBaseInfo();
		KTSNS.registerPlugin(new LocalSnsPlugin());
		// The same handler goes to both helpers, so each of their requests ends in handleRequest.
		GameSDK.init(handler);
		JinTestHelper.init(handler);
		// the engine's surface would draw the game here
		TextView game = new TextView(this);
		game.setText(R.string.game_running);
		game.setTextSize(24);
		mFrameLayout.addView(game, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** The SDK's base info: the saved copy at once, then the server's, which is saved for the next start. */
	private void loadBaseInfo() {
		// The saved copy is loaded first, so base info is present before the request answers. On
		// failure the listener does nothing and the saved copy stays.
		BaseInfo.loadFromPreferences(this);
		ApiRequests.dispatch(ApiRequests.createRequest(UrlUtils.buildUrl("base/info"), false, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object error) {
				if (success) {
					BaseInfo.parseBaseInfo(data.toString());
					BaseInfo.saveToPreferences(AppActivity.this);
				}
			}
		}));
	}

	/** Hands one GameSDK request on; returns false for a code GameSDK does not send. */
	boolean handleRequest(Message msg) {
		// A message whose obj is not a DialogMessage, including a null obj, gets a new
		// DialogMessage. Its value and mode then take that class's defaults, so the cases below
		// never read a null.
		DialogMessage request = msg.obj instanceof DialogMessage ? (DialogMessage) msg.obj : new DialogMessage();
		int value = request.value;
		switch (msg.what) {
		case 153671: // showKTP
		case 266837: // showRank
			ActionLogger.launch();
			break;
		case 266839: // buyUseMoney
			showPurchase(Billing.purchase("money", value));
			break;
		case 8999491: // buyUseXuNi
			showPurchase(Billing.purchase("virtual", value));
			break;
		case 8999490: // showQuxiao
			showPurchase(Billing.cancel(value));
			break;
		case 9001076: // startLevel
			track("game_level_start", "level", value);
			break;
		case 8999489: // EndLevel
			track("game_level_end", "level", value);
			break;
		// Sends two parameters in one map, status from value and level from request.mode, where
		// track sends only one.
		case 5867336: // startEnd
			HashMap<String, Integer> params = new HashMap<String, Integer>();
			params.put("status", value);
			params.put("level", request.mode);
			AnalyticsTracker.trackEvent(this, "game_start_end", params);
			break;
		case 266840: // useItem
			track("game_use_item", "item", value);
			break;
		case 2513285: // showMoreGame
			Ads.show("more_games", value);
			break;
		case 5805896: // showBanner
			Ads.show("banner", value);
			break;
		case 2513289: // showCp
			Ads.show("interstitial", value);
			break;
		// When this callback returns false, Handler passes the message on to its own
		// handleMessage, which a plain Handler leaves empty.
		default:
			return false;
		}
		return true;
	}

	/**
	 * Wraps one key and value in a map. For example, the start of level 3 sends "game_level_start"
	 * with {"level": 3}.
	 */
	private void track(String event, String key, int value) {
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put(key, value);
		AnalyticsTracker.trackEvent(this, event, params);
	}

	/**
	 * A paid order shows the billing_paid text. Otherwise the billing_unpaid text is formatted
	 * with the order's message. Both show as a long toast.
	 */
	private void showPurchase(Billing.Order order) {
		String text = order.paid ? getString(R.string.billing_paid) : getString(R.string.billing_unpaid, order.message);
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
