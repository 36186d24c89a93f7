/*
 * Shows a MenuConfig as a popup window. create inflates the config's layout, and the constructor
 * fills the optional title and cancel text, sizes and fills the item list through a MenuAdapter,
 * and closes on menu, back or search keys. All outcomes reach one ActionListener. A row click or
 * cancel goes through dismissWith and reports either a selection or a dismissal. Any other
 * dismissal reports through the dismiss listener set here.
 */
package com.elmetia.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvotec.foundation.resources.ResourceIds;
import com.elmetia.widget.ShareTouchListener;

public class PopupMenu extends PopupWindow {

	private ActionListener listener;

	private PopupMenu(Context context, View view, MenuConfig config, int width, int height, ActionListener listener) {
		super(view, width, height, config.focusable);

		this.listener = listener;

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(config.outsideTouchable);
		
		// setup title view
		int titleViewId = config.titleViewId;
		if (titleViewId == 0) {
			titleViewId = ResourceIds.IdRes.menuDialogTitle;
		}
		if (config.titleText != null && titleViewId != 0) {
			((TextView) view.findViewById(titleViewId)).setText(config.titleText);
		}

		// setup action view
		int actionViewId = config.actionViewId;
		if (actionViewId == 0) {
			actionViewId = ResourceIds.IdRes.menuDialogCancel;
		}
		if (config.actionText != null && actionViewId != 0) {
			TextView cancelText = (TextView) view.findViewById(actionViewId);
			cancelText.setText(config.actionText);
			cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel passes no item and counts as an action item, so the listener gets
					// onMenuDismiss instead of a selection.
					dismissWith(null, true);
				}
			});
			cancelText.setOnTouchListener(new ShareTouchListener());
		}

		// setup listener
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (PopupMenu.this.listener != null) {
					PopupMenu.this.listener.onMenuDismiss(PopupMenu.this);
				}
			}
		});

		// setup list
		MenuAdapter adapter = new MenuAdapter(context, config, this);
		int listViewId = config.listViewId;
		if (listViewId == 0) {
			listViewId = ResourceIds.IdRes.menuDialogItemList;
		}
		AbsListView list = (AbsListView) view.findViewById(listViewId);
		// The height is the item count times the row height, with a title counted as one more row.
		// For example, 4 items, a title and 48 px rows give 240 px, and 300 px bounds would cap it
		// at 300 minus 48, or 252, so 240 stays.
		if (config.menu.size() != 0) {
			ViewGroup.LayoutParams params = list.getLayoutParams();
			int itemHeight = config.style.itemHeight;
			if (itemHeight == 0) {
				itemHeight = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.dialogListviewItemHeight);
			}
			int itemCount = config.menu.size();
			if (config.titleText != null) {
				itemCount++;
			}
			params.height = itemCount * itemHeight;
			if (config.bounds!=null) {
				params.height = Math.min(params.height, (config.bounds.bottom-config.bounds.top)-itemHeight);				
			}
			list.setLayoutParams(params);
		}

		if (list instanceof ListView) {
			((ListView) list).setAdapter(adapter);
		} else if (list instanceof GridView) {
			((GridView) list).setAdapter(adapter);
		}
		list.setFocusable(true);
		if (list instanceof GridView) {
			((GridView) list).setNumColumns(config.numColumns);
		}
		list.setSelection(config.selectedIndex);

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_SEARCH:
						dismiss();
						break ;
					}
				}
				// Returning false lets the key event carry on to other handlers after the dismiss.
				return false;
			}
		});
	}

	public static final PopupMenu create(Context context, MenuConfig config, int width, int height, ActionListener listener) {
		// A null config returns no popup, so callers must check the result.
		if (config == null) {
			return null;
		}
		View v = LayoutInflater.from(context).inflate(config.layoutId, null);
		return new PopupMenu(context, v, config, width, height, listener);
	}

	void dismissWith(MenuItem item, boolean isActionItem) {
		// Removing the dismiss listener first stops dismiss() from also firing onMenuDismiss, so
		// each click reports exactly once.
		setOnDismissListener(null);

		dismiss();

		if (listener != null) {
			if (isActionItem) {
				listener.onMenuDismiss(this);
			} else {
				listener.onMenuItemSelect(this, item);
			}
		}
	}
	
	public interface ActionListener {
		public void onMenuItemSelect(PopupMenu menu, MenuItem item);

		public void onMenuDismiss(PopupMenu menu);
	}

}
