/*
 * Picks one image source when the view is ready: the bytes passed in params come first, then the
 * intent's file path, then its URL. Only the URL case is asynchronous, and the loading indicator
 * stays shown until the cache listener answers. createView must run before onViewCreated, because
 * it creates the imageView that every branch fills. Taps on the black frame go through onClick to
 * goBack.
 */
package com.elmetia.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.imagecache.ImageCacheManager;
import com.elmetia.page.BasePage;

import java.util.HashMap;

/**
 * Full-screen image viewer: the image is the "image_data" bytes, else the file of the intent's
 * "image_path", else the "image_url" through the large image cache. A tap closes it.
 */
public class ImageDataPage extends BasePage {
	private ImageView imageView;

	public ImageDataPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
	}

	@Override
	protected View createView(Context context) {
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The page itself is the frame's click listener, so a tap anywhere on the black area or
		// the image reaches onClick below.
		frame.setOnClickListener(this);
		return frame;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		// The cast assumes that params holds a byte array under this key, or nothing at all.
		byte[] data = (byte[]) params.get("image_data");
		String path = getIntent().getStringExtra("image_path");
		String url = getIntent().getStringExtra("image_url");
		// The screen's width and height are passed to optimizeBitmap in the file case.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (data != null) {
			// decodeByteArray returns null for bytes it cannot decode, which leaves the view
			// empty.
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		} else if (path != null) {
			imageView.setImageBitmap(BitmapUtil.optimizeBitmap(path, dm.widthPixels, dm.heightPixels));
		} else if (url != null) {
			showLoading();
			ImageCacheManager.getLargeCache().loadBitmap(url, new BitmapLoadListener() {
				@Override
				public void onLoadFinished(Bitmap bitmap) {
					hideLoading();
					// The cache may answer after the page has closed, and hideLoading still runs
					// then; the check only keeps the bitmap off a finishing page.
					if (!isFinishing()) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		goBack(getContext());
	}
}
