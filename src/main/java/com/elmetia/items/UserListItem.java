/*
 * Builds or reuses a horizontal row holding the name and an unblock button. On every call it binds
 * the name text and both click listeners to this item's target. The row depends on child order,
 * with the name at index 0 and the button at index 1. The item's id is the target's id.
 */
package com.elmetia.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.chat.KTChatTarget;
import com.elmetia.core.ListItem;
import com.elmetia.core.dialog.PageListener;
import com.elmetia.res.R;

/** A blocked user's row: its button reports action 1 (unblock), a tap on the name action 2 (profile). */
public class UserListItem extends ListItem {
    private final KTChatTarget target;

    public UserListItem(PageListener listener, KTChatTarget target) {
        super(listener, target);
        this.target = target;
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
            row.setPadding(16, 12, 16, 12);
            TextView name = new TextView(context);
            // Width 0 with weight 1 lets the name take whatever space the button leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button unblock = new Button(context);
            unblock.setText(R.string.kt_chat_unblock);
            row.addView(unblock);
        }
        ((TextView) row.getChildAt(0)).setText(target.displayName());
        // Listeners are set outside the creation branch, so a recycled row reports this item's
        // target rather than the one it showed before.
        row.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(2, target);
            }
        });
        row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(1, target);
            }
        });
        return row;
    }
}
