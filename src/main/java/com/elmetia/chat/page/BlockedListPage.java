/*
 * Shows the users the current account has blocked and lets the user unblock them or open their
 * profile. Construction subscribes to unblock results, and view creation subscribes to block-list
 * results and asks KTChat for the list. The success event switches between list and empty views,
 * then refreshes the users' profiles through KTChatHelper with a main-looper Handler whose
 * callback sorts the users by nickname sort key and installs a fresh adapter. An unblock success
 * fetches the whole list again instead of editing rows in place. onDetach clears the view fields,
 * and the success handler returns early once they are null.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.alert.DialogHelper;
import com.elmetia.page.BasePage;
import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatHelper;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.core.dialog.PageListener;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.items.UserListItem;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.tools.SortKeyUtils;
import com.elmetia.tools.TextFormatter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlockedListPage extends BasePage implements PageListener {

    /**
     * Set in onViewCreated and nulled in onDetach; a null value tells onEvent the page has no
     * views to update.
     */
    private ListView           listView;
    private LinearLayout       emptyLayout;
    /**
     * Shown when the list has entries and hidden when it is empty or the request failed, the
     * reverse of emptyLayout.
     */
    private ImageView          emptyImage;

    public BlockedListPage(Context context, Intent intent) {
        super(context, intent);

        // Registered at construction, so unblock results reach the page even before its view is
        // built.
        NotificationCenter.addObserver(this, "kt.chat.user.unblock.success");
        NotificationCenter.addObserver(this, "kt.chat.user.unblock.failed");
    }

    @Override
    public int[] getEventIds() {
        return new int[] { R.id.kt_blocked_dialog };
    }

    @Override
    protected View createView(Context context) {
        DialogConfig config = new DialogConfig();
        config.title = context.getString(R.string.kt_chat_blocked_member);
        config.showBackButton = true;
        return DialogFactory.createDialogView(context, this, config);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        // 绑定视图
        listView = (ListView) getContentView().findViewById(R.id.kt_blocked_list_view);
        PageUtils.clearFocusOnScroll(listView);
        emptyLayout = (LinearLayout) getContentView().findViewById(R.id.emptyLayout);
        emptyImage = (ImageView) getContentView().findViewById(R.id.kt_empty_image);
        // Block-list results are subscribed only once the views they fill exist, and this must
        // happen before the request below so its reply is not missed.
        NotificationCenter.addObserver(this, "kt.chat.blocklist.get.success");
        NotificationCenter.addObserver(this, "kt.chat.blocklist.get.failed");
        
        requestBlockedList();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void onEvent(Event event) {
        super.onEvent(event);

        if (event.isEvent("kt.chat.blocklist.get.success")) {
            // Raw list from the event; buildItems sorts it in place, so the callback below sees
            // the sorted order too.
            final List list = (List) event.data;
            // After onDetach there are no views left to show the list in.
            if (listView == null) {
                return;
            }

            // 显示列表或空白状态
            if (list == null || list.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }

            // The loading indicator stays until the handler gets a message from the profile
            // update; every message, whatever its code, hides it first.
            showLoading();

            // Bound to the main looper so the callback touches views on the UI thread whichever
            // thread the profile update posts from.
            Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    hideLoading();
                    switch (msg.what) {
                        // Code 3: profiles were refreshed, so the captured list is sorted, wrapped
                        // in UserListItems and given a new adapter.
                        case 3:
                            // 构建并显示列表
                            showItems(buildItems(list));
                            // 刷新当前页
                            refresh();
                            break;
                        // Code 4: obj carries a KTError whose description is shown as a toast; the
                        // list is left as it was.
                        case 4:
                            KTError error = (KTError) msg.obj;
                            TextFormatter.showToast(error.description);
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the Handler's own handleMessage run as well, which does
                    // nothing for a plain Handler.
                    return false;
                }
                
            });
            // 更新用户资料
            buildItems(KTChatHelper.updateUserProfile(list, handler));
        } else if (event.isEvent("kt.chat.blocklist.get.failed") && listView != null) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            showEmptyState();
        } else if (event.isEvent("kt.chat.user.unblock.success")) {
            // 重新获取列表
            requestBlockedList();
        } else if (event.isEvent("kt.chat.user.unblock.failed")) {
            TextFormatter.showToast(R.string.kt_chat_user_unblock_failed);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kt_page_blocked_list;
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    @Override
    public void onDetach(Context context) {
        // Clearing listView before super.onDetach makes later block-list events return early
        // instead of touching detached views.
        listView = null;
        emptyImage = null;
        super.onDetach(context);
    }

    @Override
    public void onItemAction(ListItem item, int action, final Object target) {
        switch (action) {
            case 1:
                // The unescaped string resource is a format pattern whose first placeholder
                // receives the target's display name.
                String content = String.format(
                        TextFormatter.unescape(AppContext.getContext().getString(
                                R.string.kt_chat_unblock_confim_content)), ((KTChatTarget) target)
                                .displayName());

                DialogHelper.showDialog(getContext(),
                        AppContext.getContext()
                                .getString(R.string.kt_chat_unblock), content
                                ,
                        R.string.kt_dialog_confirm_button, R.string.kt_dialog_cancel_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The unblock result arrives later as an unblock success or failed
                                // event; nothing on the page changes here.
                                KTChat.unblockUser(getContext(), (KTChatUser) target);
                            }
                        }, true);
                break;
            case 2:
                User user = new User();
                // Only the id is copied into a new User, and PageUtils.showModel is given this
                // bare object.
                user.userId = ((KTChatTarget) target).getId();
                PageUtils.showModel(this, user);
                break;
            default:
                break;
        }
    }

    /**
     * The reply does not come back here; it arrives as a block-list success or failed event
     * handled in onEvent.
     */
    protected void requestBlockedList() {
        KTChat.requestBlockedList(getContext());
    }

    /**
     * 构建列表项
     *
     * @return 构建的列表项，保存在ArrayList
     */
    private ArrayList<ListItem> buildItems(List<? extends KTChatTarget> list) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // 排序
        sortByNickname(list);

        for (KTChatTarget target : list) {
            items.add(new UserListItem(this, target));
        }

        return items;
    }

    /**
     * A new adapter is installed on every call rather than the old one being updated, so the
     * scroll position is not carried over.
     */
    private void showItems(ArrayList<ListItem> items) {
        TargetListAdapter adapter = new TargetListAdapter(getContext(), listView, items);
        listView.setAdapter(adapter);
    }

    /**
     * Sorts in place by the SortKeyUtils key of each nickname, falling back to the raw nickname
     * when the key is null; the casts need each element to be a KTChatUser, and a User where the
     * key is null.
     */
    private void sortByNickname(List<? extends KTChatTarget> list) {
        // Collator.getInstance uses the default locale, so the order follows that locale's rules
        // rather than raw character codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<Object>() {

            @Override
            public int compare(Object object1, Object object2) {
                String key1 = SortKeyUtils.sortKey(((KTChatUser) object1).nickname);
                String key2 = SortKeyUtils.sortKey(((KTChatUser) object2).nickname);
                if (key1 == null) {
                    key1 = ((User) object1).nickname;
                }
                if (key2 == null) {
                    key2 = ((User) object2).nickname;
                }
                return collator.compare(key1, key2);
            }
        });
    }
}
