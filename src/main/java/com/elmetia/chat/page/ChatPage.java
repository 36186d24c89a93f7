/*
 * A dialog page showing one conversation and a field to send text. The target comes from params
 * or, without one, is looked up by game code, and until it arrives polling and sending do nothing.
 * Messages come only as NotificationCenter events from KTChat; onEvent replaces the lines with a
 * fetched conversation or appends a sent message, after belongs checks that the event is for this
 * target, since every ChatPage observes the same events. While shown, the poll runnable asks for
 * the messages again every 3 s.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.request.GroupKeyRequest;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.open.KTError;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.tools.TextFormatter;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The conversation with params "target" (a KTChatUser for "chatType" 1, a KTChatGroup for 2), or
 * with the group of the game code "gameCode" (chat/group/key gives the group's id). Shows the
 * messages oldest first and sends what is typed. While it shows, it asks for the messages every
 * 3 s, since the service cannot push the other side's new ones.
 */
public class ChatPage extends BasePage {
    /**
     * Null until the group key arrives when the page is opened with gameCode.
     */
    private KTChatTarget target;
    private ListView listView;
    private EditText input;
    /**
     * The adapter's backing list; it is changed in place and then notifyDataSetChanged redraws it.
     */
    private final ArrayList<String> lines = new ArrayList<String>();
    /**
     * Bound to the main looper, so poll runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (target != null) {
                KTChat.requestMessages(getContext(), target);
            }
            // Reposts itself, so polling keeps going until onHide removes it.
            handler.postDelayed(this, 3000);
        }
    };

    public ChatPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        target = (KTChatTarget) getParam("target");
        // Registered in the constructor, so events arrive whether or not the page shows.
        NotificationCenter.addObserver(this, "kt.chat.messages.get.success");
        NotificationCenter.addObserver(this, "kt.chat.message.send.success");
        NotificationCenter.addObserver(this, "kt.chat.message.send.failed");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_page_chat;
    }

    @Override
    protected int[] getEventIds() {
        return new int[] { R.id.chat_send };
    }

    @Override
    protected View createView(Context context) {
        DialogConfig config = new DialogConfig();
        String gameCode = (String) getParam("gameCode");
        // With gameCode the target is still null here, so the title stays the game code.
        config.title = target != null ? target.displayName() : gameCode;
        // The back button shows only when there is no gameCode.
        config.showBackButton = gameCode == null;
        return DialogFactory.createDialogView(context, this, config);
    }

    @Override
    protected void onViewCreated(final Context context, View view) {
        super.onViewCreated(context, view);
        listView = (ListView) view.findViewById(R.id.chat_message_list);
        input = (EditText) view.findViewById(R.id.chat_input);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines));
        if (target != null) {
            KTChat.requestMessages(context, target);
        } else {
            final String gameCode = (String) getParam("gameCode");
            GroupKeyRequest.requestKey(gameCode, new KTNetRequestListener() {
                @Override
                public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object error) {
                    if (success && !isFinishing()) {
                        // The id is read as keys[gameCode]: {"keys":{"abc":"g7"}} for "abc" gives
                        // group "g7".
                        target = new KTChatGroup(((JSONObject) data).optJSONObject("keys").optString(gameCode));
                        KTChat.requestMessages(context, target);
                    } else if (!success) {
                        // Only failures show a toast; a success on a closing page does nothing.
                        TextFormatter.showToast(((KTError) error).description);
                    }
                }
            });
        }
    }

    @Override
    public void onShow(Context context) {
        super.onShow(context);
        // The first poll comes 3 s after showing; the first load was started in onViewCreated.
        handler.postDelayed(poll, 3000);
    }

    @Override
    public void onHide(Context context) {
        super.onHide(context);
        // Since poll reposts itself, removing it here ends the chain.
        handler.removeCallbacks(poll);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        // The text is trimmed; with no target or no text the tap is ignored and the input kept.
        if (v.getId() == R.id.chat_send && target != null && !TextUtils.isEmpty(text)) {
            KTChat.sendMessage(getContext(), target, text);
            // Cleared at once, before the send result.
            input.setText("");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onEvent(Event event) {
        if (event.isEvent("kt.chat.messages.get.success")) {
            List<KTChatMessage> messages = (List<KTChatMessage>) event.data;
            // An empty list leaves the lines as they are, and only the first message is checked.
            if (!messages.isEmpty() && belongs(messages.get(0))) {
                lines.clear();
                for (KTChatMessage msg : messages) {
                    lines.add(line(msg));
                }
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }
        } else if (event.isEvent("kt.chat.message.send.success") && belongs((KTChatMessage) event.data)) {
            // Appended at the end, in keeping with oldest-first order.
            lines.add(line((KTChatMessage) event.data));
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        } else if (event.isEvent("kt.chat.message.send.failed")) {
            // Failure events carry no message, so the toast is not filtered by target.
            TextFormatter.showToast(((KTError) event.data).description);
        }
    }

    /** Whether the message is of this conversation: to this group, or between this user and me. */
    private boolean belongs(KTChatMessage msg) {
        // A group message belongs when sent to this group; a user message when the target is its
        // receiver or its sender, so with target "u2" both u1 to u2 and u2 to u1 belong.
        return target != null && msg.type == KTChat.typeOf(target) && (target.getId().equals(msg.receiver.getId())
                || msg.type == 1 && target.getId().equals(msg.sender.getId()));
    }

    private static String line(KTChatMessage msg) {
        // One line per message as "name: text", the name from displayName with its fallbacks.
        return msg.sender.displayName() + ": " + msg.content;
    }
}
