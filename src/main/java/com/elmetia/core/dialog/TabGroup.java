/*
 * Holds an ordered list of tabs with single selection and sizes their views to split the dialog's
 * width or height evenly. Tabs learn their group when added, and their views are put into the
 * container only if setContainer was called first. selectTab marks exactly one listed tab as
 * selected and then calls its onSelected.
 */
package com.elmetia.core.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.AppContext;

import java.util.ArrayList;

public class TabGroup {

	private ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	private ViewGroup container;

	public TabGroup() {
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void addTab(TabItem tab) {
		synchronized (this) {
			// Null and already-listed tabs are ignored; contains compares with equals.
			if (tab != null && !tabs.contains(tab)) {
				tab.group = this;
				tabs.add(tab);
				if (container != null)
					container.addView(tab.getView());
			}
		}
	}

	public TabItem findTabById(int id) {
		if (tabs != null) {
			for (TabItem tab : tabs) {
				if (tab.getId() == id) {
					return tab;
				}
			}
		}
		return null;
	}

	public void clearTabs() {
		for (TabItem tab : tabs) {
			tab.release();
		}
		tabs.clear();
	}

	public void selectTab(TabItem tab) {
		synchronized (this) {
			for (TabItem tt : tabs) {
				// Every listed tab except the given one is deselected. The given tab gets
				// onSelected even if it is not in the list.
				tt.setSelected(tab == tt);
			}
			tab.onSelected();
		}
	}

	public void selectById(int id) {
		synchronized (this) {
			TabItem tab = findTabById(id);
			if (tab != null) {
				selectTab(tab);
			}
		}
	}

	public void unselectAll() {
		synchronized (this) {
			if (tabs != null && !tabs.isEmpty()) {
				for (TabItem tab : tabs) {
					tab.setSelected(false);
				}
			}
		}
	}

	public void layoutTabs(Context context) {
		// Landscape stacks the tabs, so the height is split; portrait splits the width.
		boolean landscape = AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (container != null) {

			ViewGroup.LayoutParams params = container.getLayoutParams();

			if (landscape) {
				params.height = PageUtils.getDialogHeight();
			} else {
				params.width = PageUtils.getDialogWidth();
			}
			container.setLayoutParams(params);

		}

		int maxDim = -1;
		if (landscape) {
			maxDim = PageUtils.getDialogHeight();
		} else {
			maxDim = PageUtils.getDialogWidth();
		}
		int count = tabs.size();
		int len = maxDim;
		if (count > 0) {
			// For a portrait dialog 1000 pixels wide with 3 tabs, each tab gets 333 pixels and the
			// 1 pixel left over is not assigned. With no tabs, the loop below does nothing.
			len = maxDim / count;
		}
		for (TabItem tab : tabs) {
			View view = tab.getView();
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (landscape) {
				params.height = len;
			} else {
				params.width = len;
			}
			view.setLayoutParams(params);
		}
	}
}
