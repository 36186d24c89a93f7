/*
 * Backs the Menu interface with one list of MenuItemImpl entries. Each add variant ends in the
 * four-argument CharSequence form. Group operations and lookups walk the list, so ids and groups
 * need not be unique, and findItem and removeItem act on the first match. Shortcut, qwerty and
 * intent-option calls do nothing.
 */
package com.elmetia.widget.popup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A plain in-memory Menu feeding PopupMenu: items are kept in the order added; a MenuInflater can
 * inflate a menu resource into it (sub-menus are not kept). Hidden items are still listed.
 */
public class MenuImpl implements Menu {
	private Context context;
	private final ArrayList<MenuItemImpl> items = new ArrayList<MenuItemImpl>();

	public MenuImpl(Context context) {
		this.context = context;
	}

	public void addItem(MenuItemImpl item) {
		items.add(item);
	}

	/**
	 * The short forms use group 0, id 0 and order 0, so several items added this way cannot be
	 * told apart by findItem.
	 */
	public MenuItem add(CharSequence title) { return add(0, 0, 0, title); }
	public MenuItem add(int titleRes) { return add(0, 0, 0, titleRes); }
	public MenuItem add(int groupId, int itemId, int order, int titleRes) { return add(groupId, itemId, order, context.getText(titleRes)); }
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(context, groupId, itemId, order, title);
		items.add(item);
		return item;
	}
	public SubMenu addSubMenu(CharSequence title) { return null; }
	public SubMenu addSubMenu(int titleRes) { return null; }
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) { return null; }
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) { return null; }
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) { return 0; }

	/**
	 * An unknown id gives null, and removing null from a list holding no nulls leaves it
	 * unchanged.
	 */
	public void removeItem(int id) {
		MenuItem item = findItem(id);
		items.remove(item);
	}
	public void removeGroup(int groupId) {
		// Walking from the end keeps the indexes of unvisited items valid as entries are removed.
		for (int i = items.size() - 1; i >= 0; i--) if (items.get(i).getGroupId() == groupId) items.remove(i);
	}
	public void clear() { items.clear(); }
	/**
	 * The exclusive flag is ignored; items only become checkable or not.
	 */
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		for (MenuItem item : items) if (item.getGroupId() == group) item.setCheckable(checkable);
	}
	public void setGroupVisible(int group, boolean visible) {
		for (MenuItem item : items) if (item.getGroupId() == group) item.setVisible(visible);
	}
	public void setGroupEnabled(int group, boolean enabled) {
		for (MenuItem item : items) if (item.getGroupId() == group) item.setEnabled(enabled);
	}
	public boolean hasVisibleItems() {
		for (MenuItem item : items) if (item.isVisible()) return true;
		return false;
	}
	public MenuItem findItem(int id) {
		for (MenuItem item : items) if (item.getItemId() == id) return item;
		return null;
	}
	public int size() { return items.size(); }
	/**
	 * The index is the position in add order; an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public MenuItem getItem(int index) { return items.get(index); }
	public void close() { }
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) { return false; }
	public boolean isShortcutKey(int keyCode, KeyEvent event) { return false; }
	/**
	 * Runs the first item with this id, its click listener and then its intent; an unknown id
	 * gives false.
	 */
	public boolean performIdentifierAction(int id, int flags) {
		MenuItem item = findItem(id);
		return item instanceof MenuItemImpl && ((MenuItemImpl) item).invoke();
	}
	public void setQwertyMode(boolean isQwerty) { }
}
