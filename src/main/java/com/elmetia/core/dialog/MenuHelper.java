package com.elmetia.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmetia.core.ListItem;
import com.elmetia.res.R;
import com.elmetia.widget.popup.MenuConfig;
import com.elmetia.widget.popup.MenuImpl;
import com.elmetia.widget.popup.PopupMenu;

/**
 * Shows a PopupMenu built from MenuOptions, centred on the screen or under a list row.
 */
public final class MenuHelper {

	public static class MenuOptions {
		/** The items; when null they are inflated from menuResId. */
		public Menu menu;
		public int menuResId;
		public PopupMenu.ActionListener listener;
		/** Window animation style of the popup; 0 keeps the default. */
		public int animationStyle;
		public int selectedIndex = -1;
	}

	private MenuHelper() {
	}

	/** Centred on the screen (over the shown dialog, if any). */
	public static PopupMenu showMenu(Context context, MenuOptions options) {
		return show(context, null, options);
	}

	/** Under the item's row in the list; centred when the row is not on screen. */
	public static PopupMenu showMenu(Context context, ListView anchor, ListItem item, MenuOptions options) {
		return show(context, PageUtils.findViewForItem(anchor, item), options);
	}

	private static PopupMenu show(Context context, View row, MenuOptions options) {
		Menu menu = options.menu;
		if (menu == null) {
			menu = new MenuImpl(context);
			if (options.menuResId != 0) {
				new MenuInflater(context).inflate(options.menuResId, menu);
			}
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		MenuConfig config = new MenuConfig();
		config.menu = menu;
		config.layoutId = R.layout.ui_popup_menu;
		config.listViewId = R.id.lanvotec_menu_dialog_item_list;
		config.titleViewId = R.id.lanvotec_menu_dialog_title;
		config.actionViewId = R.id.lanvotec_menu_dialog_cancel;
		config.bounds = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
		config.selectedIndex = options.selectedIndex;
		config.style.itemLayoutId = R.layout.ui_popup_menu_item;
		// a row and the divider under it
		config.style.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.lanvotec_dialog_listview_item_height)
				+ context.getResources().getDimensionPixelSize(R.dimen.ui_popup_divider_height);
		config.style.selectedBackground = new ColorDrawable(context.getResources().getColor(R.color.ui_popup_selected));
		config.style.itemTitleViewId = R.id.lanvotec_menu_dialog_item_text;
		config.style.itemIconViewId = R.id.lanvotec_menu_dialog_item_icon;
		int width = Math.min(dm.widthPixels, dm.heightPixels) * 2 / 3;
		PopupMenu popup = PopupMenu.create(context, config, width, ViewGroup.LayoutParams.WRAP_CONTENT, options.listener);
		if (options.animationStyle != 0) {
			popup.setAnimationStyle(options.animationStyle);
		}
		if (row != null) {
			popup.showAsDropDown(row, (row.getWidth() - width) / 2, 0);
		} else {
			LoadingView current = ActionLogger.getCurrentView();
			View parent = current instanceof Dialog && ((Dialog) current).isShowing()
					? ((Dialog) current).getWindow().getDecorView()
					: ((Activity) context).getWindow().getDecorView();
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		return popup;
	}
}
