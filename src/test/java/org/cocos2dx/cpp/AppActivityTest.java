package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.elmetia.analytics.AnalyticsTracker;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.login.LoginManager;
import com.elmetia.model.User;
import com.elmetia.res.R;
import com.elmetia.stub.billing.Billing;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** GameSDK's static calls, as the game's native code makes them, reach AppActivity's handler and its targets. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private CommunityServer server;
	private AppActivity game;

	@Before
	public void start() {
		server = TestServer.start(RuntimeEnvironment.getApplication());
		// setup() takes the activity through create, start and resume, as a real launch would.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stop() {
		ActionLogger.logAction(1000);
		LoginManager.setLoginUser(null, false);
		server.stop();
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void theStartRestoresTheSavedSignIn() {
		// The activity built in start() found no saved user.
		assertFalse(LoginManager.isLoggedIn()); // nothing saved
		User user = new User();
		user.userId = "u1";
		LoginManager.saveLoginUser(game, user);
		// A second activity's start reads back the user saved above.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals("u1", LoginManager.getLoginUser().userId);
	}

	@Test
	public void levelStartReachesAnalyticsWithItsLevel() {
		GameSDK.startLevel(7);
		shadowOf(Looper.getMainLooper()).idle();
		// Events are recorded as strings of the form "name {key=value}".
		assertEquals("game_level_start {level=7}", last(AnalyticsTracker.getEvents()));
	}

	@Test
	public void purchaseIsAnsweredUnpaidAndTheAnswerIsShown() {
		GameSDK.buyUseMoney(600);
		shadowOf(Looper.getMainLooper()).idle();
		Billing.Order order = last(Billing.getOrders());
		assertFalse(order.paid);
		assertEquals(600, order.price);
		// The toast is billing_unpaid formatted with the order's own message.
		assertEquals(game.getString(R.string.billing_unpaid, order.message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showKTPOpensTheCommunityWindow() {
		GameSDK.showKTP(0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		assertNotNull(window.findViewById(R.id.lanvotec_community_windows_tab_layout));
	}
}
