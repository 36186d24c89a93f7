package com.lanvotec.util.bitmap;

/**
 * Sizes of an ImageCache: how many bitmaps it keeps in memory, and how many loads run at once.
 */
public class CacheParams {

	public final int memCacheSize;

	public final int maxLoads;

	public CacheParams(int memCacheSize, int maxLoads) {
		this.memCacheSize = Math.max(1, memCacheSize);
		this.maxLoads = Math.max(1, maxLoads);
	}
}
