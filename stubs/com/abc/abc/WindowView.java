// Stand-in for the channel's overlay window SDK (com.abc.abc.WindowView): it shows nothing.
package com.abc.abc;

import android.content.Context;

public class WindowView {

	public WindowView(Context context) {
	}

	public void AddWindow() {
	}
}
