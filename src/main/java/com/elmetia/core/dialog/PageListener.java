package com.elmetia.core.dialog;

import com.elmetia.core.ListItem;

/**
 * Receives the actions a list row reports on its model (the codes are the page's own).
 */
public interface PageListener {
	public void onItemAction(ListItem item, int action, Object data);
}
