/*
 * Holds the settings a popup menu is built from: items, layout and view ids (zero picks a default
 * id), size bounds, the selection (-1 for none) and row style. PopupMenu and MenuAdapter share one
 * instance.
 */
package com.elmetia.widget.popup;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Menu;

public class MenuConfig {

	public Menu menu;
	public int layoutId;
	public Rect bounds;

	public int titleViewId;
	public String titleText;
	public int actionViewId;
	public String actionText;

	public int listViewId;
	public int numColumns = 1;
	public Drawable selectedDrawable;
	public int selectedIndex = -1;

	public boolean outsideTouchable = true;
	public boolean focusable = true;

	public Style style = new Style();

	public class Style {
		public int itemLayoutId;
		public int lastItemLayoutId;
		public int itemHeight;
		public int itemTitleViewId;
		public int itemIconViewId;
		public Drawable selectedBackground;
	}

}
