package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list adapter over ListItems: each item builds its own row; items are found by id and their
 * rows refreshed in place.
 */
public class TargetListAdapter extends BaseAdapter {
	private Context context;
	private ListView listView;
	private ArrayList<ListItem> items;

	public TargetListAdapter(Context context, ListView listView, ArrayList<ListItem> items) {
		this.context = context;
		this.listView = listView;
		this.items = items != null ? items : new ArrayList<ListItem>();
		for (ListItem item : this.items) {
			item.setAdapter(this);
		}
	}

	/** The adapter behind a list, also when header or footer views wrap it; null if none. */
	public static TargetListAdapter fromListView(AdapterView<?> listView) {
		Adapter adapter = listView == null ? null : listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof TargetListAdapter ? (TargetListAdapter) adapter : null;
	}

	public ListItem findItemById(String id) {
		if (id != null) {
			for (ListItem item : items) {
				if (id.equals(item.getId())) {
					return item;
				}
			}
		}
		return null;
	}

	public void notifyChanged() {
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
	}

	public void removeItem(ListItem item) {
		items.remove(item);
	}

	/** Fills again the shown row of the item whose model is this one. */
	public void updateItem(Object model) {
		for (int i = 0; i < items.size(); i++) {
			ListItem item = items.get(i);
			if (item.getItem() == model) {
				View row = null;
				if (listView != null) {
					int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
					row = listView.getChildAt(i - first);
				}
				item.updateItem(0, 0, row);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = items.get(position);
		item.setAdapter(this);
		item.setPosition(position);
		return item.getView(context, convertView, parent);
	}
}
