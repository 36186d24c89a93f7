/*
 * Pairs a tab's view with a LifeCycleObserver and routes clicks through the package-private group
 * field. A click made while group is null does nothing. setSelected keeps a flag so that selecting
 * an already selected tab does not release the navigator or restart the page again. Unselecting
 * pauses the page on every call. release cancels the page and leaves the view as it is.
 */
package com.elmetia.core.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmetia.core.AppContext;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;

/**
 * One tab of the window: an icon with a badge dot, and the controller that shows the tab's page.
 * Selecting it empties the window's navigator and starts the controller; unselecting pauses it.
 */
public class TabItem {
	/**
	 * Package-private and null until it is assigned; clicks are ignored while it is null.
	 */
	TabGroup group;
	private final int iconResId;
	private final LifeCycleObserver page;
	private int tabId;
	private boolean selected;
	private FrameLayout view;
	private ImageView iconView;
	private View badgeView;

	public TabItem(int iconResId, LifeCycleObserver page) {
		this.iconResId = iconResId;
		this.page = page;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	public int getId() {
		return tabId;
	}

	/** Built on first use; its parent must be a LinearLayout (TabGroup sizes it). */
	public View getView() {
		if (view == null) {
			// The view is built with the context from AppContext, not one passed in by a caller.
			Context context = AppContext.getContext();
			Resources res = context.getResources();
			view = new FrameLayout(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iconView = new ImageView(context);
			iconView.setImageResource(iconResId);
			view.addView(iconView, new FrameLayout.LayoutParams(
					res.getDimensionPixelSize(R.dimen.lanvotec_community_windows_tab_default_icon_width),
					res.getDimensionPixelSize(R.dimen.lanvotec_community_windows_tab_default_icon_height), Gravity.CENTER));
			// Eight density-independent pixels: at density 2.0 the dot is 16 px square.
			int dot = (int) (8 * res.getDisplayMetrics().density);
			GradientDrawable red = new GradientDrawable();
			red.setShape(GradientDrawable.OVAL);
			red.setColor(res.getColor(R.color.badge));
			badgeView = new View(context);
			badgeView.setBackground(red);
			badgeView.setVisibility(View.GONE);
			// The dot sits in the frame's top-right corner and stays hidden until
			// setBadgeVisible(true) is called.
			view.addView(badgeView, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group != null) {
						group.selectTab(TabItem.this);
					}
				}
			});
		}
		return view;
	}

	/**
	 * getView is called only for its side effect of creating iconView on first use.
	 */
	public ImageView getIconView() {
		getView();
		return iconView;
	}

	public void setBadgeVisible(boolean visible) {
		getView();
		badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setSelected(boolean selected) {
		// Selection state and background are updated on every call, even when the flag does not
		// change.
		getView().setSelected(selected);
		view.setBackgroundColor(selected ? view.getResources().getColor(R.color.tab_selected) : Color.TRANSPARENT);
		// Pausing runs on each unselect, whether or not the tab was selected before.
		if (!selected) {
			this.selected = false;
			page.pause();
		} else if (!this.selected) {
			this.selected = true;
			DialogWidget navigator = ActionLogger.getNavigator();
			if (navigator != null) {
				navigator.release(AppContext.getContext());
			}
			page.resume();
			page.start();
		}
	}

	/** Hook for the tab's own reaction to being chosen (analytics in MainWindow). */
	public void onSelected() {
	}

	public void release() {
		// Only the page is cancelled; the view, the badge and the selected flag are left
		// unchanged.
		page.cancel();
	}
}
