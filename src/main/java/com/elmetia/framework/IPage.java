package com.elmetia.framework;

import android.content.Context;

import com.elmetia.page.BasePage;

/**
 * What the current page offers the window: showing a dialog page over it.
 */
public interface IPage {
	public void showDialog(Context context, BasePage dialog);
}
