package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

import com.elmetia.imagecache.ImageCacheManager;
import com.lanvotec.util.KTLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;

/**
 * Loads one bitmap from a URL: through the thumb cache when the cache is enabled, else straight
 * from the network (sized to Foundation's max sizes). The listener is called on the main thread.
 */
public class BitmapRequest {

	private boolean cacheEnabled;

	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	public void load(final String url, final BitmapLoadListener listener) {
		if (cacheEnabled) {
			ImageCacheManager.getThumbCache().loadBitmap(url, listener);
			return;
		}
		ImageCache.runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onLoadStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					bm = BitmapUtil.decode(null, download(url), 0, 0);
				} catch (Exception e) {
					KTLog.d("KTBitmapRequest", "load failed: " + url, e);
				}
				ImageCache.deliver(Collections.singletonList(listener), bm);
			}
		}.start();
	}

	/** The body of url; IOException on a failed connection or a non-2xx answer. */
	static byte[] download(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode() + " for " + url);
		}
		InputStream in = conn.getInputStream();
		try {
			return BitmapUtil.readAll(in);
		} finally {
			in.close();
		}
	}
}
