/*
 * Keeps bitmaps as PNG files in a directory on external storage, one file per key derived from the
 * URL. A shared in-memory list mirrors the set of cached keys. The static block sets a default
 * root, which scans existing files into the list. cacheImage writes a file and adds its key, and
 * once 1000 keys are reached it deletes the first 200 or more listed keys on a background thread.
 * loadCachedImage and getCachedImagePath check the file itself and correct the list when it
 * disagrees with the disk; every access to the list synchronizes on the list.
 */
package com.lanvotec.imagecache;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 图片缓存
 * Downloaded bitmaps can be cached through this class
 */
public class ImageCache {

	/**
	 * Checked before a new key is added; reaching it starts a trim of at least 200 keys.
	 */
	private static int maxCacheCount = 1000; // 最大缓存数量

	private static String rootPath ;// 根路径，如果为null，就说明没调用过setRootDirectory方法

	private static String cacheDirectory ;// 缓存文件夹路径

	/**
	 * Also serves as the lock. It is cleared and refilled in place, never replaced, so every
	 * thread locks the same object.
	 */
	private static final ArrayList<String> cachedKeys = new ArrayList<String>();// 缓存键列表

	static {
		// Runs on class load, so a root exists and the index has been scanned before any other
		// method is used; a later setRootDirectory call replaces both.
		ImageCache.setRootDirectory("elmetia/images");
	}

	/**
	 * 加载一个缓存图片
	 * 
	 * @param url
	 *            图片路径（云端或本地）
	 * @param maxWidth
	 *            返回图片允许的最大宽度
	 * @param maxHeight
	 *            返回图片允许的最大高度
	 * @return 如果找到了缓存图片，会根据maxWidth和maxHeight返回一个优化过的Bitmap，
	 *         否则返回null
	 */
	public static Bitmap loadCachedImage(String url, int maxWidth, int maxHeight) {
		Bitmap cached = null;
		KTLog.v("KTImageCache", "loadCachedImage,url->" + url + ",maxW->"
				+ maxWidth + ",maxH->" + maxHeight);
		if (rootPath != null) {
			// Every method here derives the key with the same function, so one URL maps to one
			// file name.
			String key = BitmapUtil.generateKey(url);
			KTLog.v("KTImageCache", "loadCachedImage,fileName->" + key);
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				try {
					// The path is external storage root + cacheDirectory + "/" + key + ".cache";
					// e.g. "/elmetia/images/image_cache/" followed by "/" and the key.
					File f = new File(Environment.getExternalStorageDirectory()
							+ cacheDirectory + "/" + key + ".cache");

					// A missing file drops its stale key, and an existing file not yet listed is
					// added, keeping the list in step with the disk for later getCachedImagePath
					// calls.
					if (!f.exists()) {
						synchronized (cachedKeys) {
							cachedKeys.remove(key);
						}
					} else {
						synchronized (cachedKeys) {
							if (!cachedKeys.contains(key)) {
								cachedKeys.add(key);
							}
						}

						// Any exception while building the file or decoding gives null, the same
						// result as a cache miss.
						cached = BitmapUtil.optimizeBitmap(f.toString(),
								maxWidth, maxHeight);
					}

				} catch (Exception e) {
					cached = null;
				}
			}
		}

		return cached;
	}

	/**
	 * 设置缓存根目录
	 * 
	 * @param directoryPath
	 *            缓存根目录路径（相对于外部存储）
	 */
	public static void setRootDirectory(final String directoryPath) {
		String path = directoryPath;
		// Makes the path start and end with "/", so "elmetia/images" becomes "/elmetia/images/" and
		// cacheDirectory becomes "/elmetia/images/image_cache/".
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		rootPath = path;
		cacheDirectory = rootPath + "image_cache/";
		// Refills the key list from the new directory, so keys from a previous root are dropped.
		loadCacheIndex();
	}

	/**
	 * 把一个Bitmap加入缓存
	 * 
	 * @param url
	 *            图片链接
	 * @param bm
	 *            位图数据
	 * @param async
	 *            是否在另一个线程中执行
	 */
	public static void cacheImage(final String url, final Bitmap bm,
			boolean async) {

		// With async true the caller returns before the file is written.
		if (async) {
			new Thread() {
				@Override
				public void run() {
					saveBitmapToFile(url, bm);
				}
			}.start();
		} else {
			saveBitmapToFile(url, bm);
		}
	}

	/**
	 * 查看某张图片是否已缓存
	 * 
	 * @param url
	 *            图片链接
	 * @return 返回值为对应的缓存文件路径，没缓存则为空字符串.
	 */
	public static String getCachedImagePath(final String url) {
		String ret = "";
		synchronized (cachedKeys) {
			String key = BitmapUtil.generateKey(url);
			// Only keys already in the list are checked on disk, so a file that is not indexed
			// returns an empty string; an unmounted storage also leaves the empty string.
			if (rootPath != null && cachedKeys != null) {
				// First level: search the in-memory key list
				if (cachedKeys.contains(key)) {
					// Second level: check the cache file on external storage
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						try {
							File f = new File(
									Environment.getExternalStorageDirectory()
											+ cacheDirectory + "/" + key
											+ ".cache");
							if (f.exists()) {
								ret = f.toString();
							} else {
								// A listed key whose file is gone is removed, so later calls skip
								// the disk check for it.
								cachedKeys.remove(key);
								ret = "";
							}
						} catch (Exception e) {
							KTLog.d("KTImageCache",
									"isImageCached failed", e);
							ret = "";
						}
					}
				}
			} else {
				ret = "";
			}
		}
		return ret;
	}

	private static void saveBitmapToFile(String url, final Bitmap bm) {
		if (rootPath != null) {
			try {

				KTLog.v("KTImageCache", "cacheImage,url->" + url);

				String key = BitmapUtil.generateKey(url);
				KTLog.v("KTImageCache", "cacheImage,fileName->" + key);
				// The key is reserved under the lock before writing, so two saves of one URL write
				// the file once and the second returns here.
				synchronized (cachedKeys) {
					if (!cachedKeys.contains(key)) {
						// trimCache works from a snapshot on another thread, so the list briefly
						// holds 1001 keys before the trim removes its share.
						if(cachedKeys.size() >= maxCacheCount){
							trimCache();
						}	
						cachedKeys.add(key);
					}else{
						return;
					}
				}
				

				File dir = new File(
						Environment.getExternalStorageDirectory()
								+ cacheDirectory);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// PNG is lossless, so the quality value of 100 has no effect; close runs in
				// finally so the stream is released even if compress throws, and any exception is
				// swallowed.
				FileOutputStream out = new FileOutputStream(dir + "/" + key
						+ ".cache");
				try {
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static void loadCacheIndex() {
		if (rootPath != null) {
			// Built aside and swapped in under the list's lock, which the other threads hold too.
			ArrayList<String> keys = new ArrayList<String>();
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File dir = new File(
						Environment.getExternalStorageDirectory()
								+ cacheDirectory);
				// A newly created directory gets an empty .nomedia file, which tells the Android
				// media scanner to skip it; only an existing directory is scanned for keys.
				if (!dir.exists()) {
					if (dir.mkdirs()) {
						try {
							FileOutputStream outTemp = new FileOutputStream(
									new File(dir, ".nomedia"));
							outTemp.close();
						} catch (Exception e) {
						}
					}
				} else {
					File[] fs = dir.listFiles();
					if (fs != null) {
						for (File f : fs) {
							String filename = f.getName();
							// Strips the suffix, for example "abc.cache" gives key "abc"; other
							// files are ignored.
							if (filename.endsWith(".cache")) {
								keys.add(filename.substring(0,
										filename.length() - ".cache".length()));
							}
						}
					}
				}
			}
			// If storage is not mounted, keys stays empty, so the list is cleared.
			synchronized (cachedKeys) {
				cachedKeys.clear();
				cachedKeys.addAll(keys);
			}
		}
	}

	private static void trimCache() {

		// The snapshot is copied under the lock, so the deletion thread iterates without holding
		// it.
		final ArrayList<String> keysCopy = new ArrayList<String>();
		synchronized (cachedKeys) {
			keysCopy.addAll(cachedKeys);
			
		}

		new Thread() {
			@Override
			public void run() {
				// At least 200 keys go, more if the list grew past the limit: 1000 keys gives 200
				// and 1250 gives 250, taken from the front of the snapshot.
				int removeCount =  Math.max(200,keysCopy.size() - maxCacheCount);

				ArrayList<String> needRemoveKeys = new ArrayList<String>();
				for (int i = 0; i < removeCount; i++) {
					String removeKey = keysCopy.get(i);
					String filePath = Environment
							.getExternalStorageDirectory()
							+ cacheDirectory
							+ "/"
							+ removeKey
							+ ".cache";
					File f = new File(filePath);
					if (f.exists()) {
						boolean deleted = f.delete();
						if (deleted && KTLog.isLogOn()) {
							if (deleted) {
								KTLog.v(
										"KTImageCache",
										"deleted cached file: "
												+ filePath);
							} else {
								KTLog.v(
										"KTImageCache",
										"delete cached file failed: "
												+ filePath);

							}
						}
					}
					needRemoveKeys.add(removeKey);

				}
				// Keys leave the shared list only after the deletion pass, whether or not each
				// file was deleted.
				synchronized (cachedKeys) {
					for (String keyToRemove : needRemoveKeys) {
						cachedKeys.remove(keyToRemove);

					}
				}
			}
		}.start();

	}

}
