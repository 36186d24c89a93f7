package com.elmetia.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.core.TargetListAdapter;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.widget.PullRefreshView;

/**
 * A paged list page: the bound list asks for the next page (loadData) when scrolled to its end
 * while more pages may come, shows a "loading" footer meanwhile, and can be pulled to refresh.
 * Its requests are cancelled when it closes.
 */
public abstract class ContentPage extends BasePage implements PullRefreshView.OnRefreshListener {
	private View footerView;
	private PullRefreshView refreshView;
	private ListView listView;
	private int pageIndex;
	private boolean hasMore;
	private boolean loading;

	public ContentPage(Context context, Intent intent) {
		super(context, intent);
	}

	/** Loads the next page; the subclass reports with onLoadFinished/onLoadFailed and onPageLoaded. */
	protected abstract void loadData();

	public void addRequest(int tag) {
		loadingParam.addRequest(tag);
	}

	/** A "loading" row for the list's footer, built on first use. */
	public View getFooterView() {
		if (footerView == null) {
			LinearLayout footer = new LinearLayout(getContext());
			footer.setGravity(Gravity.CENTER);
			footer.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
			TextView text = new TextView(getContext());
			text.setText(R.string.ui_loading_more);
			footer.addView(text);
			footerView = footer;
		}
		return footerView;
	}

	protected boolean showFooter() {
		getFooterView().setVisibility(View.VISIBLE);
		return true;
	}

	protected boolean hideFooter() {
		getFooterView().setVisibility(View.GONE);
		return true;
	}

	/** The pull-to-refresh view around the bound list (built on first use). */
	public PullRefreshView getRefreshView() {
		if (refreshView == null) {
			refreshView = new PullRefreshView(getContext());
			refreshView.setOnRefreshListener(this);
		}
		return refreshView;
	}

	public boolean canRefresh() {
		return false;
	}

	/** Ids of the page's lists; their focus is cleared when a touch scrolls them. */
	public int[] getListIds() {
		return null;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		int[] ids = getListIds();
		if (ids != null) {
			for (int id : ids) {
				View list = view.findViewById(id);
				if (list instanceof AbsListView) {
					PageUtils.clearFocusOnScroll((AbsListView) list);
				}
			}
		}
	}

	/**
	 * Makes the list the paged one: scrolled to its end it loads the next page, and when
	 * canRefresh() it is put inside the pull-to-refresh view.
	 */
	public void bindListView(ListView list) {
		this.listView = list;
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_TOUCH_SCROLL) {
					PageUtils.clearChildFocus(view);
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (!loading && hasMore && total > 0 && first + visible >= total && !isFinishing()) {
					loading = true;
					showFooter();
					loadData();
				}
			}
		});
		ViewGroup parent = (ViewGroup) list.getParent();
		if (canRefresh() && parent != null && parent != refreshView) {
			int index = parent.indexOfChild(list);
			ViewGroup.LayoutParams lp = list.getLayoutParams();
			parent.removeView(list);
			getRefreshView().addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			parent.addView(getRefreshView(), index, lp);
		}
	}

	/** Items in the bound list (footer not counted). */
	public int getItemCount() {
		TargetListAdapter adapter = TargetListAdapter.fromListView(listView);
		return adapter == null ? 0 : adapter.getCount();
	}

	/** True while the first page is loading (after a reload), when the new items replace the old. */
	public boolean isFirstPage(int oldCount) {
		return pageIndex == 0 || oldCount == 0;
	}

	public void onLoadFinished() {
		loading = false;
		hideFooter();
	}

	public void onLoadFailed() {
		loading = false;
		hideFooter();
	}

	/** After a page: a page came back full (pageSize items more) so another may follow. */
	public void onPageLoaded(Object response, boolean failed, int pageSize) {
		loading = false;
		if (!failed && response != null) {
			pageIndex++;
			hasMore = getItemCount() >= pageIndex * pageSize;
		} else {
			hasMore = false;
		}
	}

	/** Loads again from the first page. */
	public void reload() {
		pageIndex = 0;
		hasMore = false;
		loading = true;
		loadData();
	}

	/** Forgets the loaded pages (e.g. the user changed) and loads them again. */
	public void resetPage() {
		onReset(getContext());
		reload();
	}

	/** Cancels the pending requests and forgets the pages. */
	public void onReset(Context context) {
		loadingParam.cancel();
		pageIndex = 0;
		hasMore = false;
		loading = false;
	}

	/** The page shows again: the base onShow, then refreshIfNeeded(). */
	public void refreshOnShow(Context context) {
		super.onShow(context);
		refreshIfNeeded();
	}

	/** Pulled to refresh; subclasses reload and call getRefreshView().finishRefresh(). */
	@Override
	public void onRefresh() {
		if (!canRefresh()) {
			getRefreshView().finishRefresh();
		}
	}
}
