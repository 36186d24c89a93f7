package com.elmetia.window;

import static com.elmetia.testutil.TestServer.signIn;
import static com.elmetia.testutil.TestServer.waitFor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPluginError;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Capabilities;
import com.elmetia.core.Features;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.BaseLoadingDialog;
import com.elmetia.core.dialog.MessageDialog;
import com.elmetia.login.LoginManager;
import com.elmetia.login.ServerTestBase;
import com.elmetia.res.R;

import java.util.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The community window as ActionLogger builds it, against the server stand-in. */
public class CommunityWindowTest extends ServerTestBase {

	/**
	 * With default features there are three tabs and the message box opens first with its loading
	 * indicator on. Switching to the profile tab turns the indicator off. The close button
	 * dismisses the dialog, posts "elmetia.window.closed" and leaves no current view.
	 */
	@Test
	public void launchShowsTheTabsFeaturesTurnOnAndTheCloseButtonCloses() throws Exception {
		String ann = signIn(server, "Ann");
		server.addTopic(ann, "Hello all");
		// A one-slot array lets the lambda record the event, since a lambda can only capture
		// effectively final locals.
		String[] closed = new String[1];
		Observer observer = (o, event) -> closed[0] = "closed";
		NotificationCenter.addObserver(observer, "elmetia.window.closed");
		ActionLogger.launch();
		Dialog dialog = window();
		assertTrue(dialog.isShowing());
		assertEquals(3, tabs().getChildCount()); // message box, chat, profile
		assertTrue(tabs().getChildAt(0).isSelected());
		assertNotNull(dialog.findViewById(R.id.msgList));
		assertTrue(((BaseLoadingDialog) dialog).isLoadingShowing()); // the box loads
		tabs().getChildAt(2).performClick();
		assertFalse(((BaseLoadingDialog) dialog).isLoadingShowing());
		dialog.findViewById(R.id.lanvotec_community_windows_common_bar_close).performClick();
		// The observer is removed before closed[0] is checked, so the assertion passes only if the
		// close click posted the notification synchronously.
		NotificationCenter.removeObserver(observer);
		assertFalse(dialog.isShowing());
		assertEquals("closed", closed[0]);
		assertNull(ActionLogger.getCurrentView());

		// This static switch is read at launch. It grows the tab row from 3 to 5, which moves the
		// profile tab from index 2 to index 4.
		Features.topicEnabled = true; // topics, and friends with them
		ActionLogger.launch();
		assertEquals(5, tabs().getChildCount());
		tabs().getChildAt(1).performClick();
		assertTrue(tabs().getChildAt(1).isSelected());
		assertFalse(tabs().getChildAt(0).isSelected());
		// The list may not exist yet, so it is null-checked before the cast. waitFor polls up to
		// 500 times, 10 ms apart.
		waitFor(() -> window().findViewById(R.id.window_list) != null
				&& ((ListView) window().findViewById(R.id.window_list)).getCount() == 1);
		// A row reads "nickname: title", so Ann's topic "Hello all" becomes "Ann: Hello all".
		assertEquals("Ann: Hello all", ((TextView) ((ListView) window().findViewById(R.id.window_list))
				.getAdapter().getView(0, null, null)).getText().toString());
		tabs().getChildAt(4).performClick(); // profile: the signed-in user's page
		assertEquals("Ann", ((TextView) window().findViewById(R.id.window_name)).getText().toString());
	}

	/**
	 * Each tab holds its icon as child 0 and its badge as child 1. Flag 1, set before launch,
	 * shows the message-box badge in the bar once the looper has run.
	 */
	@Test
	public void badgesFollowTheFlagsTheMessageIconShowsItAtLaunchAndTheProfileTabShowsTheAvatar() throws Exception {
		BadgeManager.setFlag(1, true);
		ActionLogger.launch();
		// Idling runs whatever launch posted to the main looper, so the badge is in its final
		// state before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, window().findViewById(R.id.lanvotec_community_windows_common_bar_community_msgbox_new).getVisibility());
		ImageView profile = (ImageView) ((ViewGroup) tabs().getChildAt(2)).getChildAt(0);
		assertEquals(R.drawable.lanvotec_community_windows_tab_icon_me, shadowOf(profile.getDrawable()).getCreatedFromResId());
		signIn(server, "Ann"); // no avatar: the default one
		// The icon must change from the default drawable after sign-in, even though the user has
		// no avatar URL.
		waitFor(() -> shadowOf(profile.getDrawable()).getCreatedFromResId() != R.drawable.lanvotec_community_windows_tab_icon_me);

		BadgeManager.setFlag(1, true);
		BadgeManager.setFlag(256, true);
		// No idle happens between setFlag and the read, so the test expects badge visibility to
		// follow the flags immediately.
		assertEquals(View.VISIBLE, ((ViewGroup) tabs().getChildAt(0)).getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, ((ViewGroup) tabs().getChildAt(1)).getChildAt(1).getVisibility());
		BadgeManager.setFlag(1, false);
		BadgeManager.setFlag(256, false);
		assertEquals(View.GONE, ((ViewGroup) tabs().getChildAt(0)).getChildAt(1).getVisibility());
	}

	@Test
	public void backPopsAPageAndOnTheRootClosesOnlyOnASecondPress() throws Exception {
		signIn(server, "Bob");
		ActionLogger.launch();
		Dialog dialog = window();
		// Opens a message page inside the already shown window, so its message_text view joins the
		// dialog's hierarchy.
		ActionLogger.getInstance().open(activity, new MessageDialog(activity, "note", null), null, null);
		assertNotNull(dialog.findViewById(R.id.message_text));
		// With a page open, back pops that page only and shows no toast.
		dialog.onBackPressed();
		assertNull(dialog.findViewById(R.id.message_text));
		assertNull(ShadowToast.getTextOfLatestToast());

		// On the root page, the first back keeps the window and shows the press-twice toast. The
		// second back closes it.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.lanvotec_press_twice_to_exit), ShadowToast.getTextOfLatestToast());
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anExpiredTokenSignsOutAndSelectsTheProfileTab() throws Exception {
		signIn(server, "Cy");
		LoginManager.getLoginUser().userToken = "expired"; // the server answers 11101
		ActionLogger.launch();
		waitFor(() -> !LoginManager.isLoggedIn());
		assertEquals(activity.getString(R.string.lanvotec_authorize_failed), ShadowToast.getTextOfLatestToast());
		// The index is taken from getChildCount, so the last (profile) tab is found whether the
		// row has 3 or 5 tabs.
		assertTrue(tabs().getChildAt(tabs().getChildCount() - 1).isSelected());
		assertFalse(tabs().getChildAt(0).isSelected());
		assertNotNull(window().findViewById(R.id.login_account));
	}

	@Test
	public void pluginErrorsOpenFromTheEntryWhichHidesWhileTheyShow() throws Exception {
		signIn(server, "Di");
		// The errors are keyed by plugin name. The page is expected to show the error's text, "not
		// configured".
		AppContext.getPluginErrors().put("sns", new ArrayList<KTPluginError>(Arrays.asList(new KTPluginError(7, "not configured"))));
		// This value is the single bit 1 << 14. It is set for this test only.
		Capabilities.flags = 16384L;
		try {
			ActionLogger.launch();
			View entry = window().findViewById(R.id.lanvotec_community_windows_dialog_entry);
			assertEquals(View.VISIBLE, entry.getVisibility());
			entry.performClick();
			assertTrue(((TextView) window().findViewById(R.id.message_text)).getText().toString().contains("not configured"));
			assertEquals(View.GONE, entry.getVisibility());
			window().onBackPressed();
			assertEquals(View.VISIBLE, entry.getVisibility());
		} finally {
			AppContext.getPluginErrors().clear();
			Capabilities.flags = 0;
		}
	}
}
