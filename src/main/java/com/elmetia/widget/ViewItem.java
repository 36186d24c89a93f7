package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * An entry of a DialogWidget stack: its view and the hooks the stack calls as the entry comes on
 * top (onShow, onResume), is covered (onPause, onHide) and leaves the stack (onClose, onDetach).
 */
public abstract class ViewItem {
	DialogWidget navigator;

	public abstract View getContentView();

	/** The stack this entry is in, or null. */
	public DialogWidget getNavigator() {
		return navigator;
	}

	/** {width, height} of the entry's view in the stack, or null to fill it. */
	public int[] getCustomSize() {
		return null;
	}

	public void onShow(Context context) {
	}

	public void onHide(Context context) {
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}

	public void onClose(Context context) {
	}

	public void onDetach(Context context) {
	}
}
