package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.dialog.PageListener;

/**
 * One row of a TargetListAdapter: it holds its model, builds or fills the row view, and reports
 * the user's actions on the model to its PageListener.
 */
public abstract class ListItem {
	protected PageListener listener;
	protected Object model;
	private TargetListAdapter adapter;
	private int position;

	public ListItem(PageListener listener, Object model) {
		this.listener = listener;
		this.model = model;
	}

	/** Builds the row when convertView is null, else fills convertView, and returns it. */
	public abstract View getView(Context context, View convertView, ViewGroup parent);

	/** The id findItemById looks for; null when the row has none. */
	public String getId() {
		return null;
	}

	public Object getItem() {
		return model;
	}

	public boolean isEnabled() {
		return true;
	}

	public void setAdapter(TargetListAdapter adapter) {
		this.adapter = adapter;
	}

	public TargetListAdapter getAdapter() {
		return adapter;
	}

	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The row's state changed (what and arg are the subclass's codes): the shown row is filled
	 * again in place, or the whole list is redrawn when the row is not on screen.
	 */
	public void updateItem(int what, int arg, View rowView) {
		if (rowView != null) {
			getView(rowView.getContext(), rowView, (ViewGroup) rowView.getParent());
		} else if (adapter != null) {
			adapter.notifyChanged();
		}
	}

	/** Reports an action on this row's model to the page. */
	protected void fireAction(int action, Object data) {
		if (listener != null) {
			listener.onItemAction(this, action, data);
		}
	}
}
