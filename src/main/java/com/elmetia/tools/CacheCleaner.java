package com.elmetia.tools;

import com.elmetia.imagecache.ImageCacheManager;

/** Frees memory when a page goes to the background. */
public class CacheCleaner {

    /** Drops the large-image cache (the biggest bitmaps); it is rebuilt on demand. */
    public static void clear() {
        ImageCacheManager.getInstance().releaseLargeCache();
    }
}
