// Stand-in for the channel's overlay window SDK (com.abc.abc.WindowView): remembers its activity and whether
// the overlay was added; it shows nothing.
package com.abc.abc;

import android.content.Context;

public class WindowView {
	private final Context context;
	private boolean added;

	public WindowView(Context context) {
		this.context = context;
	}

	public void AddWindow() {
		added = context != null;
	}

	public boolean isAdded() {
		return added;
	}
}
