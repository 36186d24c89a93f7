/*
 * Tests SnsShareHelper with the LocalSnsPlugin that ServerTestBase registers. It covers the share
 * menu it builds, what selecting an entry does, and direct posting, where params.callback puts the
 * post or the plugin error into results. A share can also claim a reward and refresh the signed-in
 * user.
 */
package com.elmetia.share;

import static com.elmetia.testutil.TestServer.signIn;
import static com.elmetia.testutil.TestServer.waitFor;

import static org.junit.Assert.*;

import com.elmetia.core.Features;
import com.elmetia.core.dialog.MenuHelper;
import com.elmetia.login.LoginManager;
import com.elmetia.login.ServerTestBase;
import com.elmetia.res.R;
import com.elmetia.stub.sns.LocalSnsPlugin;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.Observer;

import org.junit.Before;
import org.junit.Test;

public class ShareTest extends ServerTestBase {
	/**
	 * Rebuilt for each test; setUpParams fills it after the base class setUp has run.
	 */
	ShareParams params = new ShareParams();

	@Before
	public void setUpParams() {
		params.title = "Come play";
		params.link = "http://game.example/";
		params.callback = new KTPluginExecutor.Callback() {
			public void onExecutionSuccess(Object data) { results.add(data); }
			public void onExecutionFailure(KTPluginError err) { results.add(err); }
		};
	}

	@Test
	public void theMenuListsTheTargetsAndPostsTheChosenOneOrInvites() throws Exception {
		MenuHelper.MenuOptions options = new MenuHelper.MenuOptions();
		SnsShareHelper.showShareMenu(activity, params, options);
		// Two entries; the second posts to the local plugin's message target.
		assertEquals(2, options.menu.size());
		assertEquals("Local SNS message", options.menu.getItem(1).getTitle().toString());
		// Calling the listener directly, with no popup shown, runs the same path as choosing the
		// entry.
		options.listener.onMenuItemSelect(null, options.menu.getItem(1));
		assertEquals("message", plugin.getPosts().get(0).target);
		assertEquals("Come play", plugin.getPosts().get(0).message);

		// With invites on and friends requested, choosing the first entry posts a kt.friend.snsinv
		// notification naming the plugin.
		Features.snsInviteEnabled = params.showFriends = true;
		Observer o = (obs, e) -> results.add(((Event) e).pluginName);
		NotificationCenter.addObserver(o, "kt.friend.snsinv");
		SnsShareHelper.showShareMenu(activity, params, options);
		options.listener.onMenuItemSelect(null, options.menu.getItem(0));
		NotificationCenter.removeObserver(o);
		assertEquals(LocalSnsPlugin.NAME, results.get(1));
		// The invite adds no post.
		assertEquals(1, plugin.getPosts().size());
	}

	@Test
	public void aPostClaimsTheShareRewardAndCallsBack() throws Exception {
		signIn(server, "Ann");
		server.addReward("share-1", "coin:5");
		params.shouldClaimReward = true;
		params.rewardId = "share-1";
		SnsShareHelper.postToSns(LocalSnsPlugin.NAME, "timeline", null, params);
		// The success callback receives the plugin's own post record.
		assertSame(plugin.getPosts().get(0), results.get(0));
		waitFor(() -> toasted(activity.getString(R.string.shareSucceeded)));
		// a reward came, so the user was refreshed from the server
		waitFor(() -> "Ann".equals(LoginManager.getLoginUser().nickname));
	}

	@Test
	public void aPostThePluginCannotDoShowsItsFailure() throws Exception {
		SnsShareHelper.postToSns(LocalSnsPlugin.NAME, "nowhere", null, params);
		// The unknown target fails at once with code 11005, read without waiting.
		assertEquals(11005, ((KTPluginError) results.get(0)).code);
		waitFor(() -> toasted(activity.getString(R.string.shareFailed)));
		assertTrue(plugin.getPosts().isEmpty());
	}
}
