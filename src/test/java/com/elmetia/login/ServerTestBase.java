/*
 * Sets up what the login, reward and share tests share: a Robolectric activity set as the app
 * context, a running CommunityServer, a registered LocalSnsPlugin and an empty reward list.
 * tearDown signs out, switches off the login feature and the Features flags, and stops the server,
 * so no test inherits another's state. The helpers find the community window, check the latest
 * toast and host a page in a new DialogWidget.
 */
package com.elmetia.login;


import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.Features;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.stub.sns.LocalSnsPlugin;
import com.elmetia.testutil.TestServer;
import com.elmetia.widget.DialogWidget;
import com.lanvotec.plugin.sns.KTSNS;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The host activity, the server stand-in and the SNS stand-in as the app's start sets them up; the window closes after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected Activity activity;
	protected CommunityServer server;
	protected LocalSnsPlugin plugin = new LocalSnsPlugin();
	/**
	 * A fresh instance per test gives each test an empty list for its listeners and observers.
	 */
	protected final ArrayList<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		server = TestServer.start(activity);
		KTSNS.registerPlugin(plugin);
		// Rewards live in a shared singleton, so they are emptied for tests that read the last
		// reward.
		AppState.getInstance().rewards.clear();
	}

	@After
	public void tearDown() {
		ActionLogger.logAction(1000);
		LoginManager.setLoginUser(null, false);
		LoginManager.setFeatureEnabled(false);
		Features.snsInviteEnabled = Features.inboxOnly = Features.topicEnabled = false;
		server.stop();
	}

	/** The community window (the dialog that hosts it), or null when closed. */
	public static Dialog window() {
		return (Dialog) ActionLogger.getCurrentView();
	}

	protected static ViewGroup tabs() {
		// window() returns null once the window is closed, and this lookup then throws.
		return (ViewGroup) window().findViewById(R.id.lanvotec_community_windows_tab_layout);
	}

	protected boolean toasted(String text) {
		// A null latest toast gives false rather than an error, since text is the receiver.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	protected BasePage pageInWidget(BasePage page) {
		// The widget itself is not kept; tests reach it again through the returned page's
		// navigator.
		new DialogWidget(activity).push(activity, page, null, null);
		return page;
	}
}
