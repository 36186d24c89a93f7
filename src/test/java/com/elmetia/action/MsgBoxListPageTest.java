package com.elmetia.action;

import static com.elmetia.window.CommunityWindowTest.signIn;
import static com.elmetia.window.CommunityWindowTest.waitFor;
import static com.elmetia.window.CommunityWindowTest.window;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.login.LoginManager;
import com.elmetia.res.R;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message box as its tab shows it (PageUtils.openMessageBox), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxListPageTest {
	private CommunityServer server;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		server = TestServer.start(activity);
		AppState.getInstance().rewards.clear();
	}

	@After
	public void tearDown() {
		ActionLogger.logAction(1000);
		LoginManager.setLoginUser(null, false);
		server.stop();
	}

	private static ListView list() {
		return window() == null ? null : (ListView) window().findViewById(R.id.msgList);
	}

	private static int count() {
		TargetListAdapter adapter = TargetListAdapter.fromListView(list());
		return adapter == null ? -1 : adapter.getCount();
	}

	private static View row(int position) {
		return TargetListAdapter.fromListView(list()).getView(position, null, list());
	}

	@Test
	public void listsTheMessagesAndTheRowsDeleteAndClaim() throws Exception {
		String me = signIn(server, "Ann");
		server.addMessage(me, 1, "Gift", "Your daily gold", "", "", "gold:10");
		server.addMessage(me, 0, "Hello", "Welcome", "", "");
		PageUtils.openMessageBox();
		waitFor(() -> count() == 2);
		assertEquals(View.GONE, window().findViewById(R.id.emptyText).getVisibility());
		View notice = row(0); // newest first
		assertEquals("Welcome", ((TextView) notice.findViewById(R.id.window_msg_content)).getText().toString());
		assertEquals(View.GONE, notice.findViewById(R.id.window_msg_claim).getVisibility());
		notice.findViewById(R.id.window_msg_delete).performClick();
		waitFor(() -> count() == 1);

		row(0).findViewById(R.id.window_msg_claim).performClick();
		waitFor(() -> window() == null); // the rewards go to the game and the SDK's window closes
		assertEquals(1, AppState.getInstance().rewards.size());
		assertEquals(10, AppState.getInstance().rewards.get(0).count);

		PageUtils.openMessageBox(); // the server kept the deletion
		waitFor(() -> count() == 1);
		assertEquals("Your daily gold", ((TextView) row(0).findViewById(R.id.window_msg_content)).getText().toString());
	}

	@Test
	public void anEmptyBoxShowsTheNoMessagesText() throws Exception {
		signIn(server, "Bob");
		PageUtils.openMessageBox();
		waitFor(() -> window().findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
		assertEquals(window().getContext().getString(R.string.noMessages),
				((TextView) window().findViewById(R.id.emptyText)).getText().toString());
		assertEquals(0, count());
	}
}
