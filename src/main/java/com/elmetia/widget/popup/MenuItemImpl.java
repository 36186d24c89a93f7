/*
 * Stores each MenuItem property in a field and returns this from every setter, so calls can chain.
 * Action providers, sub-menus, expansion and show-as-action calls are accepted and dropped.
 * invoke() is the one method with behaviour of its own: MenuImpl.performIdentifierAction calls it
 * to run the click listener or start the intent.
 */
package com.elmetia.widget.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A settable in-memory menu entry for MenuImpl (title, icon, id, enabled, visible, checked).
 */
public class MenuItemImpl implements MenuItem {
	private Context context;
	private int itemId, groupId, order;
	private CharSequence title, titleCondensed;
	private Drawable icon;
	private Intent intent;
	private char numericShortcut, alphaShortcut;
	/**
	 * New items start visible and enabled, but neither checkable nor checked.
	 */
	private boolean checkable, checked, visible = true, enabled = true;
	private View actionView;
	private OnMenuItemClickListener clickListener;

	public MenuItemImpl(Context context) {
		this.context = context;
	}

	/**
	 * Package-private: MenuImpl.add uses it to set group, id, order and title at once.
	 */
	MenuItemImpl(Context context, int groupId, int itemId, int order, CharSequence title) {
		this(context);
		this.groupId = groupId;
		this.itemId = itemId;
		this.order = order;
		this.title = title;
	}

	/**
	 * PopupItem uses this to make an entry's id its index in the list.
	 */
	public MenuItem setItemId(int itemId) { this.itemId = itemId; return this; }
	/** Runs the click listener, else the intent; false when neither is set. */
	boolean invoke() {
		// A listener returning true handles the click alone; returning false falls through to the
		// intent. A false listener with no intent gives false; a false listener with an intent
		// starts the activity and gives true.
		if (clickListener != null && clickListener.onMenuItemClick(this)) return true;
		if (intent != null) context.startActivity(intent);
		return intent != null;
	}

	public int getItemId() { return itemId; }
	public int getGroupId() { return groupId; }
	public int getOrder() { return order; }
	public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
	public MenuItem setTitle(int title) { return setTitle(context.getText(title)); }
	public CharSequence getTitle() { return title; }
	public MenuItem setTitleCondensed(CharSequence title) { titleCondensed = title; return this; }
	/**
	 * Falls back to the full title, so callers get a title whenever one was set.
	 */
	public CharSequence getTitleCondensed() { return titleCondensed != null ? titleCondensed : title; }
	public MenuItem setIcon(Drawable icon) { this.icon = icon; return this; }
	/**
	 * Resource id 0 clears the icon instead of looking up a resource.
	 */
	public MenuItem setIcon(int iconRes) { return setIcon(iconRes == 0 ? null : context.getResources().getDrawable(iconRes)); }
	public Drawable getIcon() { return icon; }
	public MenuItem setIntent(Intent intent) { this.intent = intent; return this; }
	public Intent getIntent() { return intent; }
	public MenuItem setShortcut(char numeric, char alpha) { numericShortcut = numeric; alphaShortcut = alpha; return this; }
	public MenuItem setNumericShortcut(char c) { numericShortcut = c; return this; }
	public char getNumericShortcut() { return numericShortcut; }
	public MenuItem setAlphabeticShortcut(char c) { alphaShortcut = c; return this; }
	public char getAlphabeticShortcut() { return alphaShortcut; }
	public MenuItem setCheckable(boolean checkable) { this.checkable = checkable; return this; }
	public boolean isCheckable() { return checkable; }
	/**
	 * Setting checked does not require checkable, and no group exclusivity is enforced.
	 */
	public MenuItem setChecked(boolean checked) { this.checked = checked; return this; }
	public boolean isChecked() { return checked; }
	public MenuItem setVisible(boolean visible) { this.visible = visible; return this; }
	public boolean isVisible() { return visible; }
	public MenuItem setEnabled(boolean enabled) { this.enabled = enabled; return this; }
	public boolean isEnabled() { return enabled; }
	public boolean hasSubMenu() { return false; }
	public SubMenu getSubMenu() { return null; }
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener l) { clickListener = l; return this; }
	public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
	public void setShowAsAction(int actionEnum) { }
	public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
	public MenuItem setActionView(View view) { actionView = view; return this; }
	/**
	 * Only the View overload is kept; a layout id leaves the action view unchanged.
	 */
	public MenuItem setActionView(int resId) { return this; }
	public View getActionView() { return actionView; }
	public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
	public ActionProvider getActionProvider() { return null; }
	public boolean expandActionView() { return false; }
	public boolean collapseActionView() { return false; }
	public boolean isActionViewExpanded() { return false; }
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}
