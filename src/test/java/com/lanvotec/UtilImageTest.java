/*
 * Exercises image loading and caching against a local HTTP server. For any path ending in ".png"
 * the server returns the same red 400×200 PNG, for every other path a 404, and it counts requests
 * in hits. setUp mounts external storage and sets the disk-cache root. tearDown releases the
 * ImageCacheManager caches and stops the server. Results reach the listeners through the main
 * looper, so await idles it while polling. The tests cover the thumb cache's sizing, memory hits
 * and disk write-through, a failed load, ImageViewLoader on a view, on a list row and after
 * release, the signed-in user's avatar, and disk-cache trimming.
 */
package com.lanvotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.image.ImageViewLoader;
import com.elmetia.imagecache.ImageCacheManager;
import com.elmetia.login.LoginManager;
import com.elmetia.model.User;
import com.lanvotec.imagecache.ImageCache;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilImageTest {
	private HttpServer server;
	/**
	 * The handler runs on the HTTP server's own thread, so the counter is atomic.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private String base;

	@Before
	public void setUp() throws Exception {
		// With external storage mounted, the disk cache has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageCache.setRootDirectory("elmetia/images");
		AppContext.setContext(RuntimeEnvironment.getApplication());
		Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			boolean found = ex.getRequestURI().getPath().endsWith(".png");
			// In HttpServer a response length of -1 means no body, so a 404 sends headers only.
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		ImageCacheManager.release();
		server.stop(0);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Fails after 10 s. Each round idles the main looper, then sleeps 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static class Result extends BitmapLoadListener {
		boolean started, failed, finished;
		Bitmap bitmap;
		@Override public void onLoadStart() { started = true; }
		@Override public void onLoadFailed() { failed = true; }
		@Override public void onLoadFinished(Bitmap bm) { bitmap = bm; finished = true; }
	}

	@Test
	public void thumbCacheLoadsOverHttpSizesKeepsAndWritesThrough() throws Exception {
		String url = base + "a.png";
		com.lanvotec.util.bitmap.ImageCache thumb = ImageCacheManager.getThumbCache();
		Result r = new Result();
		thumb.loadBitmap(url, r);
		await(() -> r.finished);
		assertTrue(r.started);
		// Expects the 400×200 source scaled to 180 wide, keeping its 2:1 ratio, which gives 90
		// high.
		assertEquals(180, r.bitmap.getWidth());
		assertEquals(90, r.bitmap.getHeight());
		assertSame(r.bitmap, thumb.getBitmap(url));
		assertFalse(ImageCache.getCachedImagePath(url).isEmpty());
		// The disk copy keeps full size: read back with limits 0, 0, it is still 400 wide.
		assertEquals(400, ImageCache.loadCachedImage(url, 0, 0).getWidth());

		Result again = new Result();
		// This second load is expected to be served from memory with no wait: the bitmap is
		// already set, and the server counted only one request.
		thumb.loadBitmap(url, again);
		assertSame(r.bitmap, again.bitmap);
		assertEquals(1, hits.get());

		// After release, the old cache holds nothing and getThumbCache returns a new instance.
		ImageCacheManager.release();
		assertNull(thumb.getBitmap(url));
		assertNotSame(thumb, ImageCacheManager.getThumbCache());
	}

	@Test
	public void failedLoadReportsFailureAndNullBitmap() throws Exception {
		Result r = new Result();
		// "missing" does not end in ".png", so the server answers 404. finished still becomes
		// true, alongside failed.
		ImageCacheManager.getThumbCache().loadBitmap(base + "missing", r);
		await(() -> r.finished);
		assertTrue(r.failed);
		assertNull(r.bitmap);
		assertEquals("", ImageCache.getCachedImagePath(base + "missing"));
	}

	@Test
	public void imageViewLoaderShowsPlaceholderThenBitmapAndStopsAfterRelease() throws Exception {
		String url = base + "b.png";
		com.lanvotec.util.bitmap.ImageCache thumb = ImageCacheManager.getThumbCache();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageViewLoader(view, thumb).load(url, view);
		// The loader shows a placeholder at once. It is captured so the wait can tell when the
		// real bitmap replaces it.
		Bitmap placeholder = ((BitmapDrawable) view.getDrawable()).getBitmap();
		await(() -> thumb.getBitmap(url) != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != placeholder);
		assertSame(thumb.getBitmap(url), ((BitmapDrawable) view.getDrawable()).getBitmap());

		// In a list the row is refreshed through its adapter, which then shows the cached bitmap.
		ListItem row = new ListItem(null, "model") {
			// Returns the view it is given, so the row draws nothing of its own.
			@Override public View getView(android.content.Context c, View v, android.view.ViewGroup p) { return v; }
		};
		ArrayList<ListItem> rows = new ArrayList<>();
		rows.add(row);
		TargetListAdapter adapter = new TargetListAdapter(RuntimeEnvironment.getApplication(), null, rows);
		AtomicInteger changes = new AtomicInteger();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override public void onChanged() { changes.incrementAndGet(); }
		});
		String url2 = base + "c.png";
		ImageView rowView = new ImageView(RuntimeEnvironment.getApplication());
		// A loader whose target is the row is expected to notify the adapter once, not draw into
		// rowView. A second load of the now cached url2 returns true and sets the bitmap directly.
		ImageViewLoader rowLoader = new ImageViewLoader(row, thumb);
		rowLoader.load(url2, rowView);
		await(() -> changes.get() == 1);
		assertTrue(rowLoader.load(url2, rowView));
		assertSame(thumb.getBitmap(url2), ((BitmapDrawable) rowView.getDrawable()).getBitmap());

		// A released loader leaves its view as it was.
		String url3 = base + "d.png";
		ImageView late = new ImageView(RuntimeEnvironment.getApplication());
		ImageViewLoader released = new ImageViewLoader(late, thumb);
		released.load(url3, late);
		Bitmap shown = ((BitmapDrawable) late.getDrawable()).getBitmap();
		// Released before the download ends. The separate listener waits for the same URL, and
		// afterwards the view must still show the placeholder.
		released.release();
		Result r = new Result();
		thumb.loadBitmap(url3, r);
		await(() -> r.finished);
		assertSame(shown, ((BitmapDrawable) late.getDrawable()).getBitmap());
	}

	@Test
	public void signedInUsersAvatarLoadsAndIsPostedThenRoundedAndSaved() throws Exception {
		User me = new User();
		me.userId = "u1";
		me.headUrl = base + "me.png";
		LoginManager.setLoginUser(me, false);
		ArrayList<Object> posted = new ArrayList<>();
		Observer o = (obs, e) -> posted.add(((Event) e).data);
		NotificationCenter.addObserver(o, "kt.avatar.changed");
		// Expected null the first time, while the avatar downloads; the bitmap then arrives as the
		// data of "kt.avatar.changed".
		assertNull(me.getAvatar());
		await(() -> !posted.isEmpty());
		NotificationCenter.removeObserver(o);
		assertSame(posted.get(0), me.getAvatar());
		// Signs out so the avatar user does not leak into later tests.
		LoginManager.setLoginUser(null, false);
		Bitmap round = BitmapUtil.createCircleBitmapWithBorder((Bitmap) posted.get(0), 2, Color.WHITE);
		assertEquals(90, round.getWidth());
		// The circle leaves the corner pixel fully transparent (0) and keeps the red centre.
		assertEquals(0, round.getPixel(0, 0));
		assertEquals(Color.RED, round.getPixel(45, 45));
		byte[] jpeg = BitmapUtil.bitmapToJpeg(round, 90);
		assertEquals(90, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
	}

	@Test
	public void diskCacheTrimsOldestKeysWhenFull() throws Exception {
		// Creates 1000 empty ".cache" files in the directory the cache will use once its root is
		// "trim".
		File dir = new File(Environment.getExternalStorageDirectory(), "trim/image_cache");
		assertTrue(dir.mkdirs());
		for (int i = 0; i < 1000; i++) {
			assertTrue(new File(dir, "old" + i + ".cache").createNewFile());
		}
		ImageCache.setRootDirectory("trim");
		String url = base + "new.png";
		ImageCache.cacheImage(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), false);
		// After the write the count must settle at 801, with the new image among them (checked
		// next).
		await(() -> dir.list((d, n) -> n.endsWith(".cache")).length == 801);
		assertFalse(ImageCache.getCachedImagePath(url).isEmpty());
	}
}
