/*
 * Uses three parallel arrays, indexed alike: the button at index i gets label i and fires action
 * i, so a new button must be added at the same index in all three. getView creates all five
 * buttons once per row, then shows or hides each through offers for the current message. The
 * claimed flag lives on the item, not the row. It is set only by updateItem with what == 1.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.dialog.PageListener;
import com.elmetia.model.MsgBoxMessage;
import com.elmetia.res.R;

/**
 * A message-box row: title and content, and the buttons its type offers. A tap on the row opens
 * the message's target (action 0), a long press its menu (6); delete (2) is always there; a
 * reward (type 1) is claimed (5); a gift (type 2) is accepted (4) or rejected (3); a topic message
 * (type 3) opens its topic (7). updateItem(1, ...) marks an accepted gift claimed.
 */
public class MsgBoxItem extends ListItem implements View.OnClickListener, View.OnLongClickListener {
	public static final int TYPE_REWARD = 1, TYPE_GIFT = 2, TYPE_TOPIC = 3;
	private static final int[] BUTTON_IDS = { R.id.window_msg_claim, R.id.window_msg_confirm, R.id.window_msg_reject,
			R.id.window_msg_topic, R.id.window_msg_delete };
	private static final int[] BUTTON_TEXTS = { R.string.window_msg_claim, R.string.window_msg_confirm,
			R.string.window_msg_reject, R.string.window_msg_topic, R.string.window_msg_delete };
	/**
	 * For example, index 1 is the confirm button and fires 4, while index 4 is delete and fires 2.
	 */
	private static final int[] BUTTON_ACTIONS = { 5, 4, 3, 7, 2 };
	private boolean claimed;

	public MsgBoxItem(PageListener listener, MsgBoxMessage message) {
		super(listener, message);
	}

	@Override
	public String getId() {
		return ((MsgBoxMessage) model).id;
	}

	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			// Eight density-independent pixels: at density 3.0 each side gets 24 px.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			TextView title = new TextView(context);
			title.setId(R.id.window_msg_title);
			title.getPaint().setFakeBoldText(true);
			row.addView(title);
			TextView content = new TextView(context);
			content.setId(R.id.window_msg_content);
			row.addView(content);
			LinearLayout buttons = new LinearLayout(context);
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				Button button = new Button(context);
				button.setId(BUTTON_IDS[i]);
				button.setText(BUTTON_TEXTS[i]);
				// The buttons are made non-focusable so they do not take focus away from the row
				// in the list.
				button.setFocusable(false);
				buttons.addView(button);
			}
			row.addView(buttons);
		}
		// the row and its buttons fire on the item that fills the row now
		row.setOnClickListener(this);
		row.setOnLongClickListener(this);
		MsgBoxMessage message = (MsgBoxMessage) model;
		((TextView) row.findViewById(R.id.window_msg_title)).setText(message.title);
		((TextView) row.findViewById(R.id.window_msg_content)).setText(message.content);
		// Status "0" is drawn fully opaque; any other status, including null, is dimmed to 0.8.
		row.setAlpha("0".equals(message.status) ? 1f : 0.8f);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			Button button = (Button) row.findViewById(BUTTON_IDS[i]);
			// Button listeners are set on every bind, so a recycled row fires on the message it
			// shows now.
			button.setOnClickListener(this);
			button.setVisibility(offers(BUTTON_ACTIONS[i], message) ? View.VISIBLE : View.GONE);
		}
		Button confirm = (Button) row.findViewById(R.id.window_msg_confirm);
		// Once claimed, the confirm button stays visible but shows the claimed label and is
		// disabled; reject is hidden through offers.
		confirm.setText(claimed ? R.string.window_msg_claimed : R.string.window_msg_confirm);
		confirm.setEnabled(!claimed);
		return row;
	}

	private boolean offers(int action, MsgBoxMessage message) {
		// The default covers delete (2), so delete shows for every type. A message of any other
		// type, such as 0, shows only delete.
		switch (action) {
		case 5:
			return message.type == TYPE_REWARD;
		case 4:
			return message.type == TYPE_GIFT;
		case 3:
			return message.type == TYPE_GIFT && !claimed;
		case 7:
			return message.type == TYPE_TOPIC;
		default:
			return true;
		}
	}

	@Override
	public void updateItem(int what, int arg, View rowView) {
		// Any other value of what only reaches the base update.
		if (what == 1) {
			claimed = true;
		}
		super.updateItem(what, arg, rowView);
	}

	@Override
	public void onClick(View v) {
		MsgBoxMessage message = (MsgBoxMessage) model;
		// A click whose view id matches a button fires that button's action and returns; anything
		// else is treated as a tap on the row.
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if (v.getId() == BUTTON_IDS[i]) {
				fireAction(BUTTON_ACTIONS[i], message);
				return;
			}
		}
		// A row tap fires action 0 only when the message has a non-empty reason; otherwise nothing
		// happens.
		if (!TextUtils.isEmpty(message.reason)) {
			fireAction(0, message);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		fireAction(6, model);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
