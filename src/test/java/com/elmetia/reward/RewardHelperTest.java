package com.elmetia.reward;

import static com.elmetia.login.LoginTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elmetia.account.ui.LoginView;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.login.LoginManager;
import com.elmetia.model.User;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;
import com.elmetia.widget.DialogWidget;
import com.lanvotec.net.KTNetRequestListener;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardHelperTest {
	Activity activity;
	CommunityServer server;
	DialogWidget widget;
	BasePage page;
	final ArrayList<Boolean> results = new ArrayList<Boolean>();
	final KTNetRequestListener listener = (req, ok, data, err) -> results.add(ok);

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		server = TestServer.start(activity);
		server.addReward("r1", "coin:10");
		widget = new DialogWidget(activity);
		widget.push(activity, page = new BasePage(activity) { }, null, null);
	}

	@After
	public void tearDown() {
		LoginManager.setLoginUser(null, false);
		server.stop();
	}

	@Test
	public void aClaimedRewardGoesToTheGameOnceAndShowsTheDialog() throws Exception {
		String id = server.createUser("ann", "pw", "Ann");
		User user = new User();
		user.userId = id;
		user.userToken = server.issueToken(id);
		LoginManager.setLoginUser(user, false);
		RewardHelper.claimReward(page, "r1", true, listener);
		until(() -> results.size() == 1);
		assertTrue(results.get(0));
		ArrayList<?> rewards = AppState.getInstance().rewards;
		assertEquals("r1", ((com.elmetia.open.KTRewardItem) rewards.get(rewards.size() - 1)).rewardId);
		assertEquals(activity.getString(R.string.rewardClaimedMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		RewardHelper.claimReward(page, "r1", false, listener);
		until(() -> results.size() == 2);
		assertFalse(results.get(1));
		until(() -> "Reward already claimed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signedOutUsersGoToTheLoginPage() {
		RewardHelper.claimReward(page, "r1", true, listener);
		assertTrue(widget.getCurrentPage() instanceof LoginView);
		assertTrue(results.isEmpty());
	}
}
