package com.elmetia.chat;

import static com.elmetia.testutil.TestServer.waitFor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.ui.LoginView;
import com.elmetia.chat.page.BlockedListPage;
import com.elmetia.chat.page.ChatPage;
import com.elmetia.chat.page.HomePage;
import com.elmetia.chat.page.RegisterFinishPage;
import com.elmetia.chat.page.SessionListPage;
import com.elmetia.chat.page.StartupPage;
import com.elmetia.core.AppContext;
import com.elmetia.core.MessageStatus;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.ViewItem;
import com.elmetia.widget.popup.PopupMenu;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

import java.time.Duration;
import java.util.HashMap;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Activity activity;
    private CommunityServer server;
    private DialogWidget nav;
    /**
     * Only one test creates the startup tab, so tearDown checks it for null.
     */
    private StartupPage tab;
    /**
     * Holds the id of the signed-in user and is set by signIn.
     */
    private String me;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity);
        server = TestServer.start(activity);
        nav = new DialogWidget(activity);
        KTChat.init(); // as the game's start does
    }

    @After
    public void tearDown() {
        if (tab != null) {
            tab.cancel();
        }
        nav.release(activity);
        // KTChatGroupManager keeps its dialog and root view in static fields, so it is closed
        // after every test.
        KTChatGroupManager.close();
        LoginManager.setLoginUser(null, false);
        server.stop();
    }

    private void signIn() {
        me = TestServer.signIn(server, "Me");
    }

    private static ListView list(ViewItem page, int id) {
        return (ListView) page.getContentView().findViewById(id);
    }

    /**
     * Returns -1 while the list has no adapter, which keeps "not loaded yet" apart from an empty
     * list.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Joins the text of each row's first child with single spaces. For example, a user row Bob and
     * a group row Club give "Bob Club".
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
            sb.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(0)).getText());
        }
        return sb.toString();
    }

    @Test
    public void groupChatDialogShowsTheGameGroupAndClosesOnDismiss() throws Exception {
        BaseInfo.parseBaseInfo("{}");
        signIn();
        String ann = server.createUser("ann", "pw", "Ann");
        // The group message uses chat type 2 with a group id. The user-to-user messages later use
        // type 1 with a user id.
        server.sendChat(ann, server.addGroup("game1", "Game One", "", ann), 2, "welcome");

        KTChatGroupManager.initChatGroupView(0, "game1");
        // Waits for both the dialog to exist and its message list to hold the one message.
        waitFor(() -> KTChatGroupManager.dialog != null && count(list(KTChatGroupManager.getInstance().getCurrentPage(),
                R.id.chat_message_list)) == 1);
        assertTrue(KTChatGroupManager.dialog.isShowing());
        // Each message row reads as the sender's nickname, a colon and the content.
        assertEquals("Ann: welcome", list(KTChatGroupManager.getInstance().getCurrentPage(), R.id.chat_message_list)
                .getAdapter().getItem(0));
        View close = KTChatGroupManager.rootView.findViewById(R.id.close_button);
        KTChatGroupManager.setCloseButtonEnable(false);
        assertFalse(close.isClickable());

        // The dismiss notification closes the dialog at once, so the null is checked without
        // waiting.
        NotificationCenter.postNotification("kt.dismiss");
        assertNull(KTChatGroupManager.dialog);

        KTChatGroupManager.initChatGroupView(0, "game1"); // back pops a deeper page, and closes on the only one
        waitFor(() -> KTChatGroupManager.dialog != null);
        KTChatGroupDialog dialog = KTChatGroupManager.dialog;
        // Pushes a second page. The first back press pops it, and the back press on the only page
        // left dismisses the dialog and clears the static reference.
        KTChatGroupManager.getInstance().push(activity, new BlockedListPage(activity, null), null, null);
        dialog.onBackPressed();
        assertEquals(1, KTChatGroupManager.getInstance().getPageCount());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertNull(KTChatGroupManager.dialog);
    }

    @Test
    public void chatTabStartsOnRegisterFinishThenOnHomeAfterTheChatSignInAndBackOnSignOut() throws Exception {
        tab = new StartupPage(nav);
        tab.start();
        // Signed out, the tab starts on RegisterFinishPage, whose login button pushes the
        // LoginView.
        assertTrue(nav.getCurrentPage() instanceof RegisterFinishPage);
        nav.getCurrentPage().getContentView().findViewById(R.id.kt_login).performClick();
        assertTrue(nav.getCurrentPage() instanceof LoginView);

        signIn();
        waitFor(() -> nav.getCurrentPage() instanceof HomePage);
        nav.getCurrentPage().getContentView().findViewById(R.id.chat_home_blocked).performClick();
        LoginManager.logout();
        // Signing out takes the tab back to RegisterFinishPage.
        waitFor(() -> nav.getCurrentPage() instanceof RegisterFinishPage);
    }

    @Test
    public void sessionListShowsUsersAndGroupsATapOpensTheChatAndTheMenuRemovesOne() throws Exception {
        signIn();
        String bob = server.createUser("bob", "pw", "Bob");
        // Gives two sessions: the group Club that has the user as a member, and Bob's direct
        // message.
        server.addGroup("g", "Club", "", me);
        server.sendChat(bob, me, 1, "hi");

        nav.push(activity, new SessionListPage(activity, null), null, null);
        ListView list = list(nav.getCurrentPage(), R.id.kt_list);
        waitFor(() -> count(list) == 2);
        // The user session comes before the group session.
        assertEquals("Bob Club", names(list));
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(nav.getCurrentPage() instanceof ChatPage);
        nav.pop(activity);

        // Row 1 is Club, so Bob's unread session is what keeps flag 256 set until it is removed
        // too.
        remove(list, 1); // Bob's unread message keeps the chat flag
        waitFor(() -> count(list) == 1);
        assertTrue(MessageStatus.hasNew(256));
        remove(list, 0);
        waitFor(() -> count(list) == 0);
        assertFalse(MessageStatus.hasNew(256));
    }

    @Test
    public void sessionListTakesGroupInfoBeforeAnyListAndAnEmptyAnswerAfterUsers() throws Exception {
        signIn();
        server.sendChat(server.createUser("bob", "pw", "Bob"), me, 1, "hi");
        SessionListPage page = new SessionListPage(activity, null);
        // Delivers a group-info event before the page is pushed or any list has arrived, so the
        // page must accept it then.
        Event info = new Event("kt.chat.groupinfo.request.success");
        info.data = new KTChatGroup("g1");
        page.update(null, info);
        nav.push(activity, page, null, null);
        ListView list = list(page, R.id.kt_list);
        waitFor(() -> count(list) == 1);
        page.update(null, new Event("kt.chat.sessionlist.get.success")); // no data: no sessions
        waitFor(() -> count(list) == 0);
    }

    /**
     * Long-clicks the row, takes the latest popup window as the page's menu and clicks its first
     * item.
     */
    private static void remove(ListView list, int row) {
        list.getAdapter().getView(row, null, list).performLongClick();
        PopupMenu popup = (PopupMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.lanvotec_menu_dialog_item_list);
        menu.getAdapter().getView(0, null, menu).performClick();
    }

    @Test
    public void blockedListIsSortedAndUnblockingAsksThenReloadsIt() throws Exception {
        signIn();
        for (String name : new String[] { "zoe", "\u00c9mile", "bob" }) {
            server.block(me, server.createUser(name, "pw", name));
        }
        nav.push(activity, new BlockedListPage(activity, null), null, null);
        ListView list = list(nav.getCurrentPage(), R.id.kt_blocked_list_view);
        waitFor(() -> count(list) == 3);
        // É sorts between b and z. A plain compare of code points would put U+00C9 after z, so the
        // list is not in raw code point order.
        assertEquals("bob \u00c9mile zoe", names(list));

        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 2);
        assertEquals("\u00c9mile zoe", names(list));
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick(); // the profile, from its id
        TextView name = (TextView) nav.getCurrentPage().getContentView().findViewById(R.id.window_name);
        waitFor(() -> "\u00c9mile".equals(name.getText().toString()));
        // The profile page shows the name in both its name field and its title.
        assertEquals("\u00c9mile", ((TextView) nav.getCurrentPage().getContentView().findViewById(R.id.title_text))
                .getText().toString());

        // A page that is already detached gets a late success and a late failure. The test passes
        // if neither throws.
        BlockedListPage detached = new BlockedListPage(activity, null);
        detached.onDetach(activity);
        detached.update(null, new Event("kt.chat.blocklist.get.success")); // a late answer
        detached.update(null, new Event("kt.chat.blocklist.get.failed"));
    }

    @Test
    public void chatPageShowsTheConversationAndSendsAMessage() throws Exception {
        signIn();
        String bob = server.createUser("bob", "pw", "Bob");
        server.sendChat(bob, me, 1, "hi");
        KTChatUser target = user(bob, "Bob");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("chatType", 1);
        params.put("target", target);
        // The page reads its chat type and target from the params map under "chatType" and
        // "target".
        ChatPage page = new ChatPage(activity, null, params);
        nav.push(activity, page, null, null);
        ListView list = list(page, R.id.chat_message_list);
        waitFor(() -> count(list) == 1);

        // A one-slot array lets the lambda store the notification's data.
        Object[] changed = new Object[1];
        Observer observer = (o, data) -> changed[0] = ((Event) data).data;
        NotificationCenter.addObserver(observer, "kt.chat.session.content.changed");
        ((EditText) page.getContentView().findViewById(R.id.chat_input)).setText("hello");
        page.getContentView().findViewById(R.id.chat_send).performClick();
        waitFor(() -> count(list) == 2);
        NotificationCenter.removeObserver(observer);
        assertEquals("Me: hello", list.getAdapter().getItem(1));
        // The content-changed notification carries the same target object the page was given.
        assertSame(target, changed[0]);
        assertEquals("hello", KTChat.lastMessage(activity, target).content);

        server.sendChat(bob, me, 1, "again"); // shows by itself while the page shows
        // Advances the fake clock three seconds so the page's scheduled poll can fetch Bob's new
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> count(list) == 3);
        nav.push(activity, new HomePage(activity, null), null, null); // hidden: the asking stops
        // ZERO means no task is left queued on the main looper, so the page stopped polling once
        // it was covered.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aCallWithoutSignInPostsItsFailedEventWithTheError() throws Exception {
        Object[] error = new Object[1];
        Observer observer = (o, data) -> error[0] = ((Event) data).data;
        NotificationCenter.addObserver(observer, "kt.chat.blocklist.get.failed");
        // With no user signed in, the request posts its failed event. The test expects error code
        // 11101 in its data.
        KTChat.requestBlockedList(activity);
        waitFor(() -> error[0] != null);
        NotificationCenter.removeObserver(observer);
        assertEquals(11101, ((KTError) error[0]).code);
    }

    /**
     * Builds a user with only an id and a nickname, which is all the chat page needs here.
     */
    private static KTChatUser user(String id, String nickname) {
        KTChatUser user = new KTChatUser();
        user.userId = id;
        user.nickname = nickname;
        return user;
    }
}
