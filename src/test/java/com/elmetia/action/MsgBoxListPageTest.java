package com.elmetia.action;

import static com.elmetia.testutil.TestServer.signIn;
import static com.elmetia.testutil.TestServer.waitFor;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppState;
import com.elmetia.core.Features;
import com.elmetia.core.MessageStatus;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.login.ServerTestBase;
import com.elmetia.res.R;
import com.elmetia.widget.PullRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message box as its tab shows it (PageUtils.openMessageBox), against the server stand-in. */
public class MsgBoxListPageTest extends ServerTestBase {

	/**
	 * Returns null once the SDK window has closed, so callers can wait for window() == null.
	 */
	private static ListView list() {
		return window() == null ? null : (ListView) window().findViewById(R.id.msgList);
	}

	/**
	 * Returns -1 while no adapter is set. A check such as count() == 0 therefore cannot pass
	 * before the first load.
	 */
	private static int count() {
		TargetListAdapter adapter = TargetListAdapter.fromListView(list());
		return adapter == null ? -1 : adapter.getCount();
	}

	/**
	 * Builds a fresh row view from the adapter with no view to reuse. Clicks on it run that row's
	 * listeners.
	 */
	private static View row(int position) {
		return TargetListAdapter.fromListView(list()).getView(position, null, list());
	}

	private static String content(View row) {
		return ((TextView) row.findViewById(R.id.window_msg_content)).getText().toString();
	}

	@Test
	public void listsTheMessagesAndTheRowsDeleteAndClaim() throws Exception {
		String me = signIn(server, "Ann");
		// The first message is type 1 with the reward string "gold:10". The second is type 0 with
		// none.
		server.addMessage(me, 1, "Gift", "Your daily gold", "", "", "gold:10");
		server.addMessage(me, 0, "Hello", "Welcome", "", "");
		PageUtils.openMessageBox();
		waitFor(() -> count() == 2);
		assertFalse(MessageStatus.hasNew(1)); // the box shows them: no badge
		assertEquals(View.GONE, window().findViewById(R.id.emptyText).getVisibility());
		// Row 0 holds the message added last. It has no reward, so its claim button is gone.
		View notice = row(0); // newest first
		assertEquals("Welcome", content(notice));
		assertEquals(View.GONE, notice.findViewById(R.id.window_msg_claim).getVisibility());
		notice.findViewById(R.id.window_msg_delete).performClick();
		waitFor(() -> count() == 1);

		// After the delete only the gift is left, at row 0.
		row(0).findViewById(R.id.window_msg_claim).performClick();
		waitFor(() -> window() == null); // the rewards go to the game and the SDK's window closes
		assertEquals(1, AppState.getInstance().rewards.size());
		// The reward string "gold:10" becomes one reward entry with count 10.
		assertEquals(10, AppState.getInstance().rewards.get(0).count);

		PageUtils.openMessageBox(); // the server kept the deletion
		waitFor(() -> count() == 1);
		assertEquals("Your daily gold", content(row(0)));
	}

	@Test
	public void pagesOf15ComeByCursorAndPullToRefreshReloadsWithTheShownOnesRead() throws Exception {
		String me = signIn(server, "Ann");
		// Adds twenty messages, n0 to n19, so the first page of 15 leaves five for the next.
		for (int i = 0; i < 20; i++) {
			server.addMessage(me, 0, "Note", "n" + i, "", "");
		}
		PageUtils.openMessageBox();
		waitFor(() -> count() == 15);
		// Selecting position 15, past the last loaded row, brings the footer into view. That asks
		// for the next page by cursor: 15 plus 5 gives 20.
		list().setSelection(15); // the footer asks for the next page
		waitFor(() -> count() == 20);
		// The oldest message, n0, comes last at row 19.
		assertEquals("n0", content(row(19)));

		server.addMessage(me, 0, "Note", "new", "", "");
		((PullRefreshView) list().getParent()).startRefresh();
		waitFor(() -> count() == 15 && "new".equals(content(row(0))));
		// Row 1 is n19, which was shown before the refresh and is now drawn at alpha 0.8.
		assertEquals(0.8f, row(1).getAlpha(), 0); // read since it was shown
	}

	@Test
	public void aGiftIsConfirmedOrRejectedAndATopicMessageOpensItsTopic() throws Exception {
		String me = signIn(server, "Ann");
		String topic = server.addTopic(me, "Meet at noon");
		// Both gifts are type 2. Only "one" carries the text "Declined", which is expected back as
		// the toast when it is rejected. Newest first, the rows are the topic, then "two", then
		// "one".
		server.addMessage(me, 2, "Gift", "one", "", "Declined", "gold:5");
		server.addMessage(me, 2, "Gift", "two", "", "", "gold:7");
		server.addMessage(me, 3, "Topic", "see", "topic:" + topic, "");
		PageUtils.openMessageBox();
		waitFor(() -> count() == 3);
		// Confirming "two" disables its button and hands its 7 gold to the game.
		row(1).findViewById(R.id.window_msg_confirm).performClick();
		waitFor(() -> !row(1).findViewById(R.id.window_msg_confirm).isEnabled());
		assertEquals(7, AppState.getInstance().rewards.get(0).count);
		row(2).findViewById(R.id.window_msg_reject).performClick();
		waitFor(() -> "Declined".equals(ShadowToast.getTextOfLatestToast()));
		// The topic message's link is "topic:" plus the topic id, and tapping it opens that
		// topic's text.
		row(0).findViewById(R.id.window_msg_topic).performClick();
		waitFor(() -> window().findViewById(R.id.window_text) != null);
		assertEquals("Meet at noon", ((TextView) window().findViewById(R.id.window_text)).getText().toString());
	}

	@Test
	public void signedOutTheBoxShowsTheErrorAndAfterSignInOnTheProfileTabItLoads() throws Exception {
		// The user exists on the server but is not signed in, so the box's request fails.
		server.addMessage(server.createUser("ann", "pw", "Ann"), 0, "Hello", "Welcome", "", "");
		PageUtils.openMessageBox();
		waitFor(() -> toasted("UnauthorizeError,please login"));
		// In this test the third tab, index 2, holds the login form.
		tabs().getChildAt(2).performClick();
		((TextView) window().findViewById(R.id.login_account)).setText("ann");
		((TextView) window().findViewById(R.id.login_password)).setText("pw");
		window().findViewById(R.id.login_submit).performClick();
		waitFor(() -> window().findViewById(R.id.window_name) != null); // the user's page
		// Back on the first tab, the box loads its one message now that the user is signed in.
		tabs().getChildAt(0).performClick();
		waitFor(() -> count() == 1);
	}

	@Test
	public void inboxOnlyTheTitleActionClearsAllAfterAConfirmAndTheNoMessagesTextShows() throws Exception {
		// With inboxOnly set, the first view in the title's actions container is the clear-all
		// action.
		Features.inboxOnly = true;
		server.addMessage(signIn(server, "Bob"), 0, "Hello", "Welcome", "", "");
		PageUtils.openMessageBox();
		waitFor(() -> count() == 1);
		((ViewGroup) window().findViewById(R.id.actions_container)).getChildAt(0).performClick();
		// Confirms the clear-all in its alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> window().findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
		assertEquals(window().getContext().getString(R.string.noMessages),
				((TextView) window().findViewById(R.id.emptyText)).getText().toString());
		// The count is 0 rather than -1: the adapter stays set but is empty.
		assertEquals(0, count());
	}
}
