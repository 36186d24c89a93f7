package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps from URLs and keeps them in memory, sized to fit the cache's image size. A load
 * reads the disk cache (com.lanvotec.imagecache.ImageCache) first, else fetches the URL on a
 * loader thread and writes the decoded image through to the disk cache under the same URL before
 * the listeners hear of it. Listeners are called on the main thread; loads of one URL are shared.
 */
public class ImageCache implements BitmapCache {

	private CacheParams params = new CacheParams(20, 4);
	private int imageWidth, imageHeight;
	private LruCache<String, Bitmap> memory;
	private ThreadPoolExecutor loader;
	private final HashMap<String, List<BitmapLoadListener>> pending = new HashMap<String, List<BitmapLoadListener>>();

	/** Takes effect for a cache that has not loaded yet. */
	public void setCacheParams(CacheParams params) {
		this.params = params;
	}

	public void setImageSize(int w, int h) {
		imageWidth = w;
		imageHeight = h;
	}

	@Override
	public synchronized Bitmap getBitmap(String url) {
		return url == null || memory == null ? null : memory.get(url);
	}

	@Override
	public void loadBitmap(String url, BitmapLoadListener listener) {
		loadBitmap(url, 0, 0, listener);
	}

	@Override
	public void loadBitmap(final String url, int w, int h, final BitmapLoadListener listener) {
		final int tw = w > 0 ? w : imageWidth, th = h > 0 ? h : imageHeight;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onLoadStart();
			}
		});
		Bitmap bm = getBitmap(url);
		if (bm != null || TextUtils.isEmpty(url)) {
			deliver(Collections.singletonList(listener), bm);
			return;
		}
		synchronized (this) {
			List<BitmapLoadListener> waiting = pending.get(url);
			if (waiting != null) {
				waiting.add(listener);
				return;
			}
			final List<BitmapLoadListener> listeners = new ArrayList<BitmapLoadListener>();
			listeners.add(listener);
			pending.put(url, listeners);
			if (loader == null) {
				loader = new ThreadPoolExecutor(params.maxLoads, params.maxLoads, 30, TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>());
				loader.allowCoreThreadTimeOut(true);
			}
			loader.execute(new Runnable() {
				@Override
				public void run() {
					fetch(url, tw, th, listeners);
				}
			});
		}
	}

	private void fetch(String url, int w, int h, List<BitmapLoadListener> listeners) {
		Bitmap bm = com.lanvotec.imagecache.ImageCache.loadCachedImage(url, w, h);
		if (bm == null) {
			try {
				Bitmap full = BitmapUtil.decode(null, BitmapRequest.download(url), 0, 0);
				if (full != null) {
					// Already on a loader thread: written at once, so the file is there for the listeners.
					com.lanvotec.imagecache.ImageCache.cacheImage(url, full, false);
					bm = BitmapUtil.fit(full, w, h);
				}
			} catch (Exception e) {
				KTLog.d("KTBitmapCache", "load failed: " + url, e);
			}
		}
		synchronized (this) {
			if (pending.get(url) != listeners) {
				return; // released meanwhile
			}
			pending.remove(url);
			if (bm != null) {
				if (memory == null) {
					memory = new LruCache<String, Bitmap>(params.memCacheSize);
				}
				memory.put(url, bm);
			}
		}
		deliver(listeners, bm);
	}

	/** Empties the memory cache and drops the loads in flight (their listeners are not called). */
	public synchronized void release() {
		if (memory != null) {
			memory.evictAll();
			memory = null;
		}
		pending.clear();
		if (loader != null) {
			loader.shutdownNow();
			loader = null;
		}
	}

	static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** Tells each listener the result: onLoadFinished(bm), after onLoadFailed() when bm is null. */
	static void deliver(final List<BitmapLoadListener> listeners, final Bitmap bm) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (BitmapLoadListener l : listeners) {
					if (l == null) continue;
					if (bm == null) l.onLoadFailed();
					l.onLoadFinished(bm);
				}
			}
		});
	}
}
