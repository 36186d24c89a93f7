package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/**
 * Callbacks of a bitmap load, on the main thread. A failed load calls onLoadFailed, then
 * onLoadFinished(null).
 */
public abstract class BitmapLoadListener {

	public void onLoadStart() {
	}

	/** bitmap is null when the load failed. */
	public abstract void onLoadFinished(Bitmap bitmap);

	public void onLoadFailed() {
	}
}
