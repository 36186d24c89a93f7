/*
 * Lazily builds three static ImageCache instances, one per fixed square image size of 180, 480 and
 * 1280 pixels. Each is created on the first call to its getter and kept until it is released.
 * Because the caches are static, every caller shares them. releaseAll releases each cache that
 * exists, nulls it so the next getter call builds it again, and drops the singleton too.
 */
package com.elmetia.imagecache;

import com.lanvotec.util.bitmap.CacheParams;
import com.lanvotec.util.bitmap.ImageCache;
import com.elmetia.core.AppContext;
import com.elmetia.res.R;

public class ImageCacheManager {

	private static ImageCacheManager instance;
	/**
	 * Cache for small images (180x180).
	 */
	private static ImageCache thumbCache;
	/**
	 * Cache for medium-size images (480x480).
	 */
	private static ImageCache mediumCache;
	/**
	 * Cache for large images (1280x1280).
	 */
	private static ImageCache largeCache;

	private ImageCacheManager() {
	}

	/**
	 * Creates the instance on the first call. It holds no state of its own, since the caches live
	 * in static fields.
	 */
	public static ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public static ImageCache getThumbCache() {
		if (thumbCache == null) {
			int thumbCacheSize = 50;
			thumbCache = new ImageCache();

			thumbCache.setCacheParams(new CacheParams(thumbCacheSize, 30));
			thumbCache.setImageSize(180, 180);
		}
		return thumbCache;
	}

	public static ImageCache getMediumCache() {
		if (mediumCache == null) {
			mediumCache = new ImageCache();
			mediumCache.setCacheParams(new CacheParams(3, 6));
			int mediumImageSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.mediumImageSize);

			mediumCache.setImageSize(480, 480);
		}
		return mediumCache;
	}

	public static ImageCache getLargeCache() {
		if (largeCache == null) {
			largeCache = new ImageCache();
			largeCache.setCacheParams(new CacheParams(1, 2));
			int largeImageSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.largeImageSize);

			largeCache.setImageSize(1280, 1280);
		}
		return largeCache;
	}

	/**
	 * Goes through getInstance, which builds an instance if none exists; releaseAll then clears it
	 * again.
	 */
	public static void release() {
		getInstance().releaseAll();
	}

	/**
	 * Releases only the large cache and leaves the other two in place.
	 */
	public void releaseLargeCache() {
		if (largeCache != null) {
			largeCache.release();
			largeCache = null;
		}
	}

	public void releaseAll() {
		releaseLargeCache();
		if (mediumCache != null) {
			mediumCache.release();
			mediumCache = null;
		}
		if (thumbCache != null) {
			thumbCache.release();
			thumbCache = null;
		}
		ImageCacheManager.instance = null;
	}

}
