/*
 * Lists the users that can start a chat. Once the view exists it asks KTChat for them; the success
 * notification fills the list and wires row taps, and the failure notification shows a toast. A
 * tap builds a params map with the chosen user and pushes a ChatPage. The list view must be found
 * before the request goes out, because the success handler writes to it.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatUser;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.open.KTError;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.tools.TextFormatter;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Lists the users one can chat with (chat/users); a tap opens the conversation with one. */
public class NewChatPage extends BasePage {
    private ListView listView;

    public NewChatPage(Context context, Intent intent) {
        super(context, intent);
        NotificationCenter.addObserver(this, "kt.chat.users.get.success");
        NotificationCenter.addObserver(this, "kt.chat.users.get.failed");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_page_new;
    }

    @Override
    protected View createView(Context context) {
        DialogConfig config = new DialogConfig();
        config.title = context.getString(R.string.chat_new_title);
        config.showBackButton = true;
        return DialogFactory.createDialogView(context, this, config);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        listView = (ListView) view.findViewById(R.id.chat_user_list);
        // Called only after listView is assigned, so the reply's handler never finds it null.
        KTChat.requestUsers(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onEvent(Event event) {
        if (event.isEvent("kt.chat.users.get.success")) {
            // The event data is cast unchecked to a list of KTChatUser, and the handler relies on
            // that type.
            final List<KTChatUser> users = (List<KTChatUser>) event.data;
            List<String> names = new ArrayList<String>();
            // Names are added in the same order as users, so a row's position is also its index in
            // users. For example, tapping the third row gives position 2 and users.get(2).
            for (KTChatUser user : users) {
                names.add(user.displayName());
            }
            // Each success sets a fresh adapter and listener, so a repeated reply replaces the
            // whole list rather than adding to it.
            listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("chatType", 1);
                    // The KTChatUser object itself, taken from the captured final list, is handed
                    // to ChatPage, not an id. chatType is the boxed Integer 1.
                    params.put("target", users.get(position));
                    showPage(getContext(), new ChatPage(getContext(), null, params));
                }
            });
        } else if (event.isEvent("kt.chat.users.get.failed")) {
            // On failure the event data is cast to KTError, and only its description is shown.
            TextFormatter.showToast(((KTError) event.data).description);
        }
    }
}
