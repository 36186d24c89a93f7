package com.elmetia.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.core.AppContext;
import com.elmetia.core.Features;
import com.elmetia.model.User;
import com.elmetia.page.BasePage;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.stub.sns.LocalSnsPlugin;
import com.elmetia.testutil.TestServer;
import com.elmetia.widget.DialogWidget;
import com.lanvotec.plugin.sns.KTSNS;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The host activity, the server stand-in and the SNS stand-in as the app's start sets them up. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected Activity activity;
	protected CommunityServer server;
	protected LocalSnsPlugin plugin = new LocalSnsPlugin();
	protected final ArrayList<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		server = TestServer.start(activity);
		KTSNS.registerPlugin(plugin);
	}

	@After
	public void tearDown() {
		LoginManager.setLoginUser(null, false);
		LoginManager.setFeatureEnabled(false);
		Features.snsInviteEnabled = false;
		server.stop();
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Signs in as a new server user directly, with a token as a sign-in gives. */
	protected void signedIn(String name) {
		User user = new User();
		user.userId = server.createUser(name, "pw", name);
		user.userToken = server.issueToken(user.userId);
		LoginManager.setLoginUser(user, false);
	}

	protected BasePage pageInWidget(BasePage page) {
		new DialogWidget(activity).push(activity, page, null, null);
		return page;
	}
}
