/*
 * Claims a server reward through RewardHelper for a signed-in user on a hosted page. It checks the
 * listener result, the reward recorded in AppState and the dialog. A second claim of the same id
 * must fail with a toast.
 */
package com.elmetia.reward;

import static com.elmetia.testutil.TestServer.signIn;
import static com.elmetia.testutil.TestServer.waitFor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.elmetia.core.AppState;
import com.elmetia.login.ServerTestBase;
import com.elmetia.open.KTRewardItem;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequestListener;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RewardHelperTest extends ServerTestBase {
	final KTNetRequestListener listener = (req, ok, data, err) -> results.add(ok);

	@Test
	public void aClaimedRewardGoesToTheGameOnceAndShowsTheDialog() throws Exception {
		server.addReward("r1", "coin:10");
		signIn(server, "Ann");
		BasePage page = pageInWidget(new BasePage(activity) { });
		RewardHelper.claimReward(page, "r1", true, listener);
		waitFor(() -> results.size() == 1);
		assertEquals(true, results.get(0));
		ArrayList<KTRewardItem> rewards = AppState.getInstance().rewards;
		// The new reward is the last one in the list and carries the count 10 from "coin:10".
		assertEquals(10, rewards.get(rewards.size() - 1).count);
		assertEquals(activity.getString(R.string.rewardClaimedMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The same reward id is refused the second time: the listener gets false and the failure
		// is shown as a toast.
		RewardHelper.claimReward(page, "r1", false, listener);
		waitFor(() -> results.size() == 2);
		assertEquals(false, results.get(1));
		waitFor(() -> toasted("Reward already claimed"));
	}
}
