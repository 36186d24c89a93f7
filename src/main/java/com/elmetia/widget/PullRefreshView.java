/*
 * Stacks a header above the content in a vertical LinearLayout and hides it with a negative top
 * padding equal to its measured height. Downward drags that begin while the content is at its top
 * are intercepted. Each move reveals the header by half the finger distance and flips the arrow
 * and text once the header is fully shown. Lifting past that point starts a refresh, which keeps
 * the header open and stops pulling until finishRefresh() collapses it.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.res.R;

/**
 * Pull-to-refresh around one content view (a list): pulling down at the top shows the head
 * (lanvotec_pull_refreshview_head); released past its height it refreshes until finishRefresh().
 */
public class PullRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private View header;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView label;
	private int headerHeight;
	private float startY;
	private boolean refreshing;
	private OnRefreshListener listener;

	public PullRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.lanvotec_pull_refreshview_head, this, false);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		arrow = (ImageView) header.findViewById(R.id.lanvotec_pull_refreshview_arrow);
		progress = (ProgressBar) header.findViewById(R.id.lanvotec_pull_refreshview_progress);
		label = (TextView) header.findViewById(R.id.lanvotec_pull_refreshview_text);
		// Measuring with zero specs (UNSPECIFIED) gives the header's natural height before any
		// layout pass.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		finishRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing head and tells the listener. */
	public void startRefresh() {
		refreshing = true;
		setHead(0, View.GONE, View.VISIBLE, R.string.ui_refreshing, 0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** Hides the head again. */
	public void finishRefresh() {
		refreshing = false;
		setHead(-headerHeight, View.VISIBLE, View.GONE, R.string.ui_pull_to_refresh, 0);
	}

	private void setHead(int top, int arrowVisibility, int progressVisibility, int text, float rotation) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
		if (arrow != null) {
			arrow.setVisibility(arrowVisibility);
			arrow.setRotation(rotation);
		}
		if (progress != null) {
			progress.setVisibility(progressVisibility);
		}
		if (label != null) {
			label.setText(text);
		}
	}

	private boolean atTop() {
		// The header is child 0, so the content is expected as the second child.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list counts as at top; otherwise the first row must be visible and not
			// scrolled above the list's top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content == null || content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
		}
		// Only a downward move beyond the touch slop is taken over, so taps and small moves still
		// reach the content.
		return ev.getAction() == MotionEvent.ACTION_MOVE && atTop()
				&& ev.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		// Half the finger distance: a 200 px drag gives 100; with an 80 px header the top padding
		// becomes 20, the arrow turns 180 degrees and the release text shows.
		float pulled = (ev.getY() - startY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			boolean past = pulled > headerHeight;
			setHead((int) Math.max(pulled, 0) - headerHeight, View.VISIBLE, View.GONE,
					past ? R.string.ui_release_to_refresh : R.string.ui_pull_to_refresh, past ? 180 : 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The same halved distance decides: more than the header height refreshes, anything
			// less collapses the header.
			if (pulled > headerHeight) {
				startRefresh();
			} else {
				finishRefresh();
			}
			break;
		}
		return true;
	}
}
