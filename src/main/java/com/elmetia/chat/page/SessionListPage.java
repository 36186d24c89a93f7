/*
 * Lists the user's chat sessions, one row per user or group showing its last message and unread
 * count, and opens chats or a remove menu from the rows. onResume asks KTChat for the session
 * list. The success event splits the targets into groups and users, requests info for each group
 * and refreshes user profiles, and the list is rebuilt once profiles arrive or once every group
 * has answered. New messages and session changes update a single row in place when the adapter
 * holds it; otherwise they set needsRefresh, which refreshIfNeeded turns into a new request.
 * targets, groups and userList are shared between these event branches, so each new session list
 * resets them.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.page.BasePage;
import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatHelper;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.core.dialog.MenuHelper;
import com.elmetia.core.dialog.MenuHelper.MenuOptions;
import com.elmetia.core.dialog.PageListener;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.items.SessionListItem;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.tools.TextFormatter;
import com.elmetia.widget.popup.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionListPage extends BasePage implements PageListener {

    /**
     * Bound in setup from the content view; refreshTarget checks it for null before use.
     */
    private ListView listView;
    /**
     * Position of the last row acted on, restored by showItems after a rebuild; 0 means no scroll
     * is applied.
     */
    private int selectedPosition;
    /**
     * Group sessions of the current list, updated in place by info replies; its size is the number
     * of replies needed before the list is rebuilt.
     */
    private ArrayList<KTChatGroup> groups;
    /**
     * User sessions of the current list, handed to the profile update.
     */
    private ArrayList<KTChatTarget> userList;
    /**
     * Set when a row cannot be updated in place or messages were fetched, and cleared by
     * refreshIfNeeded.
     */
    private boolean needsRefresh;
    /**
     * Number of info replies matched to a group of the current list since that list arrived.
     */
    private int groupUpdateCount;
    /**
     * Full session list in server order, users and groups together, from which all rows are built.
     */
    private List<KTChatTarget> targets;

    public SessionListPage(Context context, Intent intent) {
        super(context, intent);

        // Observers are registered at construction, before setup binds listView, so events can
        // arrive while it is still null; refreshTarget checks for that.
        NotificationCenter.addObserver(this, "kt.chat.sessionlist.get.success");
        NotificationCenter.addObserver(this, "kt.chat.sessionlist.get.failed");
        NotificationCenter.addObserver(this, "kt.chat.message.receive_success");
        NotificationCenter.addObserver(this, "kt.friend.delete");
        NotificationCenter.addObserver(this, "kt.chat.session.content.changed");
        NotificationCenter.addObserver(this, "kt.chat.messages.get.success");
        NotificationCenter.addObserver(this, "kt.chat.user.logout.success");
        NotificationCenter.addObserver(this, "kt.chat.groupinfo.request.success");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kt_page_session_list;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    protected View createView(Context context) {
        DialogConfig config = new DialogConfig();
        config.title = context.getString(R.string.kt_home_page_title);
        // The title-bar add action opens a new NewChatPage on each tap.
        config.addAction(R.drawable.kt_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewChatPage newChat = new NewChatPage(AppContext.getContext(), new Intent());
                showPage(AppContext.getContext(), newChat);
            }
        });
        return DialogFactory.createDialogView(context, this, config);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        setup();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(Event event) {
        if (event.isEvent("kt.chat.sessionlist.get.success")) {
            targets = (List<KTChatTarget>) event.data;
            // No data means no sessions, so users of an earlier list are not shown again.
            if (targets == null) {
                targets = new ArrayList<KTChatTarget>();
            }
            if (targets != null ) {
                if (groups == null) {
                    groups = new ArrayList<KTChatGroup>();
                } else {
                    // The lists are cleared rather than replaced, so the groups and userList
                    // references stay the same across reloads.
                    groups.clear();
                }
                if (userList == null) {
                    userList = new ArrayList<KTChatTarget>();
                } else {
                    userList.clear();
                }
                // Replies to an earlier list's group requests no longer count.
                groupUpdateCount = 0;
                KTChatTarget chatTarget;
                for (int i = 0; i < targets.size(); i++) {
                    chatTarget = targets.get(i);
                    if (chatTarget instanceof KTChatGroup) {
                        KTChatGroup chatGroup = (KTChatGroup) chatTarget;
                        groups.add(chatGroup);
                    } else if (chatTarget instanceof KTChatUser) {
                        userList.add(chatTarget);
                    }
                }
                
                // Each group's info is requested, and the replies come back as group info success
                // events that are counted there. With no groups nothing is requested, so no
                // rebuild comes from that side.
                for (int i = 0; i < groups.size(); i++) {
                    KTChat.requestGroupInfo(getContext(), groups.get(i).getId(), true);
                }
            }
            
            // With no users the list waits for the group info replies; with no sessions it is emptied.
            if (userList != null && userList.isEmpty() && groups.isEmpty()) {
                showItems(new ArrayList<ListItem>());
            } else if (userList != null && userList.size() > 0) {
                showLoading();
                // Main-looper handler so the callback can set the adapter on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        hideLoading();
                        switch (msg.what) {
                            // Code 3: rows are built from the whole targets list, not only the
                            // users, so group rows appear here as well.
                            case 3:
                                showItems(buildItems(targets));
                                refresh();
                                break;
                            // Code 4: obj holds a KTError; its description is shown as a toast and
                            // the empty state is shown.
                            case 4:
                                KTError error = (KTError) msg.obj;
                                TextFormatter.showToast(error.description);
                                showEmptyState();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                buildItems(KTChatHelper.updateUserProfile(userList, handler));
            }
                
        } else if (event.isEvent("kt.chat.sessionlist.get.failed")) {
            // A failed fetch opens a fresh HomePage through this page's logger instead of showing
            // an error.
            HomePage mainpage = new HomePage(AppContext.getContext(), null);
            getActionLogger().open(getContext(), mainpage, null, null);
        } else if (event.isEvent("kt.chat.message.receive_success")) {
            onMessageReceived((KTChatMessage) event.data);
        } else if (event.isEvent("kt.friend.delete")) {
            // 无需处理
        } else if (event.isEvent("kt.chat.session.content.changed")) {
            refreshTarget((KTChatTarget) event.data);
        } else if (event.isEvent("kt.chat.messages.get.success")) {
            // Messages were fetched, so the list is reloaded at the next refreshIfNeeded call
            // rather than now.
            needsRefresh = true;
        } else if (event.isEvent("kt.chat.user.logout.success")) {
            // Logout replaces the list with the registration-finish page.
            RegisterFinishPage registerPage = new RegisterFinishPage(getContext());
            showPage(getContext(), registerPage);
        } else if (event.isEvent("kt.chat.groupinfo.request.success")) {
            KTChatGroup group = (KTChatGroup) event.data;
            // groups is still null if this event arrives before any session list.
            int size = groups == null ? 0 : groups.size();
            for (int i = 0; i < size; i++) {
                KTChatGroup tempGroup= groups.get(i);
                // Matching is by id; only the first matching group is updated and counted, and a
                // reply for a group not in the list leaves the count unchanged.
                if (tempGroup.getId().equals(group.getId())) {
                    groupUpdateCount++;
                    tempGroup.setGroupIconPath(group.getGroupIconPath());
                    tempGroup.setGroupInfo(group.getGroupInfo());
                    tempGroup.setGroupName(group.getGroupName());
                    break;
                }
            }
            
            // Rebuilds once every group has answered; for example, 3 groups need 3 matching
            // replies, and the count is then reset so later replies start over. The non-zero check
            // stops an empty group list from rebuilding here, and because the count stays 0 while
            // groups is null, groups.size() is not reached then.
            if (groupUpdateCount != 0 && groupUpdateCount == groups.size()) {
                showItems(buildItems(targets));
                refresh();
                groupUpdateCount = 0;
            }
        }
    }

    /**
     * 处理收到新消息事件
     */
    private void onMessageReceived(KTChatMessage message) {
        // For a one-to-one message the row belongs to the sender, a group message maps to the
        // group row named by the receiver, and any other receiver type is ignored.
        KTChatTarget target = message.receiver;
        if (target instanceof KTChatUser) {
            target = message.sender;
        } else if (!(target instanceof KTChatGroup)) {
            target = null;
        }

        if (target != null) {
            refreshTarget(target);
        }
    }

    /**
     * Updates only the existing row with the same id, passing the codes 2 and 0 and the row's
     * on-screen view; an id the adapter does not hold marks the list for reload. An empty id, a
     * missing list view or a missing adapter does nothing.
     */
    private void refreshTarget(KTChatTarget target) {
        String id = target.getId();
        if (!TextUtils.isEmpty(id) && listView != null
                && listView.getAdapter() != null) {
            ListItem item = ((TargetListAdapter) listView.getAdapter())
                    .findItemById(id);
            if (item != null) {
                item.updateItem(2, 0,
                        PageUtils.findViewForItem(listView, item));
            } else {
                needsRefresh = true;
            }
        }
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // Every resume requests a fresh session list, so the rows are rebuilt whenever the page
        // returns.
        requestSessions();
    }

    @Override
    public void onItemAction(ListItem item, int action, final Object data) {
        // Remembered before acting, so the next rebuild scrolls back to this row.
        selectedPosition = item.getPosition();
        switch (action) {
            // Action 2 opens a ChatPage with the target and a chatType of 1 for a user or 2 for a
            // group; other target types open nothing.
            case 2:
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("target", data);
                if(data instanceof KTChatUser){
                    params.put("chatType", 1);
                    showPage(getContext(), new ChatPage(getContext(), null, params));
                }
                else if(data instanceof KTChatGroup){
                    params.put("chatType", 2);
                    showPage(getContext(), new ChatPage(getContext(), null, params));
                }
                break;
            // Action 3 shows the session menu anchored on the row.
            case 3:
                MenuOptions menuOptions = new MenuOptions();
                menuOptions.listener = new PopupMenu.ActionListener() {

                    @Override
                    public void onMenuItemSelect(PopupMenu menu,
                            MenuItem item) {
                        if (item.getItemId() == R.id.kt_session_remove) {
                            // After the delete, the new-message status is updated and the list is
                            // fetched again, so the removed row disappears once the reply arrives.
                            KTChat.deleteSession(getContext(), (KTChatTarget) data,
                                    true);
                            
                            KTChatHelper.updateNewStatus(getContext());

                            requestSessions();
                        }
                    }

                    @Override
                    public void onMenuDismiss(PopupMenu menu) {
                    }
                };
                menuOptions.menuResId = R.menu.kt_session_menu;
                setupMenuOptions(menuOptions);
                MenuHelper.showMenu(getContext(), listView, item, menuOptions);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshIfNeeded() {
        // The flag is cleared before requesting, so several triggers before one refresh lead to a
        // single request.
        if (needsRefresh) {
            needsRefresh = false;
            requestSessions();
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void setup() {
        bindListView();
    }

    private void bindListView() {
        listView = (ListView) getContentView().findViewById(R.id.kt_list);
    }

    @Override
    public int[] getEventIds() {
        return new int[] { R.id.kt_dialog };
    }

    private void requestSessions() {
        KTChat.requestSessionList(getContext());
    }

    private ArrayList<ListItem> buildItems(List<KTChatTarget> allItems) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Each row gets an array of the target, its last message and its unread count, all looked
        // up now, so rows show the state at build time.
        for (KTChatTarget target : allItems) {
            Object[] objects = new Object[] { target, KTChat.lastMessage(AppContext.getContext(), target),
                            KTChat.unreadMessageCount(AppContext.getContext(), target) };
            items.add(new SessionListItem(this, objects));
        }

        return items;
    }

    /**
     * A new adapter is installed on each call, then selectedPosition is applied; for example, 5
     * scrolls to the sixth row while 0 leaves the list at the top.
     */
    private void showItems(ArrayList<ListItem> items) {
        TargetListAdapter adapter = new TargetListAdapter(getContext(), listView, items);
        listView.setAdapter(adapter);
        if (selectedPosition != 0) {
            listView.setSelection(selectedPosition);
        }
    }

}
