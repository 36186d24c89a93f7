package com.elmetia.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A stack of pages shown in one container view: only the top page's view is in the container.
 * The container is built on first use, so it can be hosted before any page is pushed.
 */
public class DialogWidget {
	private Context context;
	private FrameLayout container;
	private final ArrayList<ViewItem> pages = new ArrayList<ViewItem>();

	public DialogWidget(Context context) {
		this.context = context;
	}

	public View getContentView() {
		if (container == null) {
			container = new FrameLayout(context);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return container;
	}

	public int getPageCount() {
		return pages.size();
	}

	public ViewItem getCurrentPage() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	/** Puts the item on top; the page below is hidden and kept. */
	public void push(Context context, ViewItem item, Animation enterAnim, Animation exitAnim) {
		if (item == null || pages.contains(item)) {
			return;
		}
		ViewItem top = getCurrentPage();
		if (top != null) {
			cover(context, top, exitAnim);
		}
		pages.add(item);
		item.navigator = this;
		uncover(context, item, enterAnim);
	}

	/** Closes the top page and puts the item in its place. */
	public void replace(Context context, ViewItem item, Animation enterAnim, Animation exitAnim) {
		ViewItem top = getCurrentPage();
		if (top != null && top != item) {
			cover(context, top, exitAnim);
			pages.remove(top);
			close(context, top);
		}
		push(context, item, enterAnim, null);
	}

	/** Closes the top page and shows the one below; closing the last page closes the stack. */
	public void pop(Context context) {
		if (pages.size() <= 1) {
			onClose(context);
			return;
		}
		ViewItem top = getCurrentPage();
		cover(context, top, null);
		pages.remove(top);
		close(context, top);
		uncover(context, getCurrentPage(), null);
	}

	/** Pops down to the target page, or to the root page when target is null or not here. */
	public void navigate(Context context, ViewItem target, Animation enterAnim) {
		if (pages.isEmpty() || getCurrentPage() == target) {
			return;
		}
		ViewItem top = getCurrentPage();
		cover(context, top, null);
		while (pages.size() > 1 && getCurrentPage() != target) {
			ViewItem page = pages.remove(pages.size() - 1);
			close(context, page);
		}
		uncover(context, getCurrentPage(), enterAnim);
	}

	/** Back: pops, or closes the stack on its root page. */
	public void onBackPressed(Context context) {
		pop(context);
	}

	/** Called when the stack closes (its last page closed, or finishAll): closes every page. */
	public void onClose(Context context) {
		release(context);
	}

	/** Closes every page, top first, and empties the container. */
	public void release(Context context) {
		if (!pages.isEmpty()) {
			cover(context, getCurrentPage(), null);
		}
		while (!pages.isEmpty()) {
			close(context, pages.remove(pages.size() - 1));
		}
		if (container != null) {
			container.removeAllViews();
		}
	}

	private void cover(Context context, ViewItem item, Animation exitAnim) {
		item.onPause(context);
		item.onHide(context);
		View view = item.getContentView();
		if (view != null && view.getParent() == container) {
			if (exitAnim != null) {
				view.startAnimation(exitAnim);
			}
			container.removeView(view);
		}
	}

	private void uncover(Context context, ViewItem item, Animation enterAnim) {
		View view = item.getContentView();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			int[] size = item.getCustomSize();
			FrameLayout.LayoutParams lp = size != null ? new FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			((ViewGroup) getContentView()).addView(view, lp);
			if (enterAnim != null) {
				view.startAnimation(enterAnim);
			}
		}
		item.onShow(context);
		item.onResume(context);
	}

	private void close(Context context, ViewItem item) {
		item.onClose(context);
		item.onDetach(context);
		item.navigator = null;
	}
}
