/*
 * Builds a row from a three-element model array: the target, the last message or null, and the
 * unread count. The last two are kept in fields that updateItem reads again from KTChat before the
 * base update runs. getView reuses a convert view when one is given, assuming it is a row this
 * class built with two TextViews. It then rebinds the listeners so they act on this item's target.
 */
package com.elmetia.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.chat.KTChat;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.core.ListItem;
import com.elmetia.core.dialog.PageListener;
import com.elmetia.res.R;

/**
 * A session row: the target's name, its last message and unread count. A tap reports action 2,
 * a long press action 3, both with the target. updateItem reads the last message and count again.
 */
public class SessionListItem extends ListItem {
    private final KTChatTarget target;
    private KTChatMessage lastMessage;
    private int unread;

    public SessionListItem(PageListener listener, Object[] model) {
        // Only the target, model[0], is passed on as the base model. model[2] must be a non-null
        // Integer, since unboxing null throws.
        super(listener, model[0]);
        target = (KTChatTarget) model[0];
        lastMessage = (KTChatMessage) model[1];
        unread = (Integer) model[2];
    }

    @Override
    public String getId() {
        return target.getId();
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // The padding is given in raw pixels, not density-independent units.
            row.setPadding(16, 12, 16, 12);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        // Listeners are set on every bind because a recycled row may still hold those of the item
        // that used it before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(2, target);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fireAction(3, target);
                return true;
            }
        });
        ((TextView) row.getChildAt(0)).setText(target.displayName());
        // A session without messages shows empty text. For example, with three unread messages the
        // text is the last message, two spaces, then chat_unread formatted with 3.
        String last = lastMessage == null ? "" : lastMessage.content;
        ((TextView) row.getChildAt(1)).setText(unread > 0 ? last + "  " + context.getString(R.string.chat_unread, unread) : last);
        return row;
    }

    @Override
    public void updateItem(int what, int arg, View rowView) {
        // null is passed through unchanged as the first argument to both KTChat lookups.
        lastMessage = KTChat.lastMessage(null, target);
        unread = KTChat.unreadMessageCount(null, target);
        super.updateItem(what, arg, rowView);
    }
}
