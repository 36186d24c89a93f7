/*
 * Tracks one image load's in-flight and loaded flags plus the listener given to the bitmap cache.
 * canRetry permits a new request only when none is in flight and retryCount has not passed
 * maxRetries (3).
 */
package com.elmetia.image;

import com.lanvotec.util.bitmap.BitmapLoadListener;

public class ImageLoadState {

	private boolean	loaded;
	private boolean	loading;
	private int		retryCount;
	private int		maxRetries	= 3;
	private BitmapLoadListener	callback;

	public BitmapLoadListener getCallback() {
		return callback;
	}

	public void setCallback(BitmapLoadListener callback) {
		this.callback = callback;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean canRetry() {
		return !isLoading() && retryCount <= maxRetries;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	public void clearCallback() {
		callback = null;
	}
}
