package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

public interface BitmapCache {

	/** The bitmap kept in memory for url; null on a miss. */
	Bitmap getBitmap(String url);

	/** Loads url sized to fit w x h (0 = the cache's size). */
	void loadBitmap(String url, int w, int h, BitmapLoadListener listener);

	void loadBitmap(String url, BitmapLoadListener listener);
}
