/*
 * Turns the items of a popup's menu into list or grid rows. For each row it chooses a layout,
 * marks the selected index and darkens the row while pressed. On click it writes the index into
 * the shared config and dismisses the owning popup with the item. The config is shared with
 * PopupMenu, so a selectedIndex written here is what any later rows render.
 */
package com.elmetia.widget.popup;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.foundation.resources.ResourceIds;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private MenuConfig config;
	private PopupMenu popup;

	public MenuAdapter(Context context, MenuConfig config, PopupMenu popup) {
		this.context = context;
		this.config = config;
		this.popup = popup;
	}

	@Override
	public int getCount() {
		return config.menu.size();
	}

	@Override
	public Object getItem(int position) {
		return config.menu.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup vg) {
		final boolean isActionItem;
		
		{
			int layoutId = config.style.itemLayoutId;
			// Only the final row can be an action item, and only when a last-item layout is set;
			// clicking it makes the popup report a dismissal rather than a selection.
			isActionItem = position == getCount() - 1 && config.style.lastItemLayoutId != 0;
			if (isActionItem) {
				layoutId = config.style.lastItemLayoutId;
			}
			
			// With a selected background, every row is inflated fresh instead of recycled, so a
			// reused view never carries another row's background.
			if (config.style.selectedBackground != null) {
				v = LayoutInflater.from(context).inflate(layoutId, null);
			} else {
				if (v==null) {
					v = LayoutInflater.from(context).inflate(layoutId, null);
				}
			}
			if (config.style.selectedBackground != null && position == config.selectedIndex) {
				v.setBackgroundDrawable(config.style.selectedBackground);
			}
		}
		
		v.setSelected(position==config.selectedIndex);
		
		final MenuItem item = config.menu.getItem(position);
		final CharSequence title = item.getTitle();
		Drawable icon = item.getIcon();
		{
			// setup click listeners on the item button, falling back to the item view
			View button = v.findViewById(ResourceIds.IdRes.menuDialogItemButton);
			if (button == null) {
				button = v;
			}
			
			AbsListView parent = (AbsListView) vg;
			if (parent != null) {
				// Clearing the list's own item click listener leaves the row button listener below
				// as the only click path.
				parent.setOnItemClickListener(null);
			}
	
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					config.selectedIndex = position;
					// The index is stored in the shared config before dismissal, so the listener
					// sees the new selection in config.selectedIndex.
					popup.dismissWith(item, isActionItem);
				}
			});
			
			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Drawable d = v.getBackground();
					if (d!=null) {
						final int action = event.getAction() ;
						// Darkens the background while the row is pressed.
						ColorMatrix matrix = new ColorMatrix();
						// Scaling red, green and blue by 0.8 and alpha by 1 shows the background
						// at 80% brightness with its transparency unchanged.
						matrix.setScale(0.8f, 0.8f, 0.8f, 1f);
						switch (action) {
			            case MotionEvent.ACTION_DOWN:
			            	d.setColorFilter(new ColorMatrixColorFilter(matrix));
							v.invalidate();
							break;
			            case MotionEvent.ACTION_UP:
			            case MotionEvent.ACTION_CANCEL:
			    		case MotionEvent.ACTION_OUTSIDE:
			            	d.setColorFilter(null);
							v.invalidate();
			            	break;
						}
					}
					// Returning false lets the click listener still receive the touch sequence.
					return false;
				}
			});
		}

		// set title
		if (title != null) {
			int titleViewId = config.style.itemTitleViewId;
			// A zero title id falls back to the shared item text id; the TextView branch runs only
			// if that fallback is also zero.
			if (titleViewId == 0) {
				titleViewId = ResourceIds.IdRes.menuDialogItemText;
			}
			if (titleViewId != 0) {
				TextView text = (TextView) v.findViewById(titleViewId);
				text.setSelected(position==config.selectedIndex);
				text.setText(title);
			} else if (v instanceof TextView) {
				TextView text = (TextView) v;
				text.setSelected(position==config.selectedIndex);
				text.setText(title);
			}
		}

		// set icon
		if (icon != null) {
			int iconViewId = config.style.itemIconViewId;
			if (iconViewId == 0) {
				iconViewId = ResourceIds.IdRes.menuDialogItemIcon;
			}
			if (iconViewId != 0) {
				ImageView image = (ImageView) v.findViewById(iconViewId);
				image.setVisibility(View.VISIBLE);
				// Disabled items draw their icon at alpha 128 of 255, about half opacity.
				image.setAlpha(item.isEnabled() ? 255 : 128);
				image.setImageDrawable(icon);
			} else if (v instanceof ImageView) {
				ImageView image = (ImageView) v;
				image.setVisibility(View.VISIBLE);
				image.setAlpha(item.isEnabled() ? 255 : 128);
				image.setImageDrawable(icon);
			}
		}
		// With the same fallback to the shared item icon id as above.
		if (config.selectedIndex != -1 && config.selectedDrawable != null) {
			int iconViewId = config.style.itemIconViewId == 0 ? ResourceIds.IdRes.menuDialogItemIcon
					: config.style.itemIconViewId;
			ImageView image = (ImageView) v.findViewById(iconViewId);
			image.setVisibility(View.VISIBLE);
			if (config.selectedIndex == position) {
				image.setImageDrawable(config.selectedDrawable);
			} else {
				image.setImageDrawable(null);
			}
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return config.menu.getItem(position).isEnabled();
	}

}
