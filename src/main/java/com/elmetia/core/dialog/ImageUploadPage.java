/*
 * Decodes the picked image once, while the view is built, and keeps the bitmap in a field that
 * both the preview and the "Use" handler read. "Use" is enabled only when decoding gave a bitmap.
 * The cancel button is kept in no field, so its click falls through onClick straight to goBack.
 * goBack is overridden so that every close going through it clears PickerState's busy flag before
 * the base class closes the page.
 */
package com.elmetia.core.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.ImageSettings;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.tools.PickerState;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Preview of a picked image (the intent's "image_path", a path or a content Uri). "Use" posts
 * "kt.image.picked" with the image as JPEG bytes; both buttons close the page and end the pick.
 */
public class ImageUploadPage extends BasePage {
	private ContentResolver resolver;
	private Bitmap bitmap;
	private View useButton;

	public ImageUploadPage(Context context, ContentResolver resolver, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		this.resolver = resolver;
	}

	@Override
	protected View createView(Context context) {
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Decoding happens before the button is enabled, so a failed decode leaves "Use" disabled.
		bitmap = decode(context);
		image.setImageBitmap(bitmap);
		frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout buttons = new LinearLayout(context);
		useButton = button(context, buttons, R.string.ui_image_use);
		useButton.setEnabled(bitmap != null);
		button(context, buttons, R.string.ui_image_cancel);
		frame.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		return frame;
	}

	private View button(Context context, LinearLayout parent, int text) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(this);
		parent.addView(b);
		return b;
	}

	private Bitmap decode(Context context) {
		// getExtras is null when the intent carries no extras. The raw value is read so that a
		// String path and a Uri can be told apart below.
		Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("image_path");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (value instanceof String) {
			return BitmapUtil.optimizeBitmap((String) value, dm.widthPixels, dm.heightPixels);
		}
		// A Uri can only be read with the resolver given to the constructor; without one, this
		// case yields null.
		if (value instanceof Uri && resolver != null) {
			try {
				InputStream in = resolver.openInputStream((Uri) value);
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed whether decoding returns normally or throws.
					in.close();
				}
			} catch (Exception e) {
				// Any failure while opening or decoding the Uri yields null, which keeps "Use"
				// disabled.
				return null;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The bitmap check repeats the button's enabled state. The event carries the JPEG bytes
		// compressed at ImageSettings.jpegQuality.
		if (v == useButton && bitmap != null) {
			Event event = new Event("kt.image.picked");
			event.data = BitmapUtil.bitmapToJpeg(bitmap, ImageSettings.jpegQuality);
			NotificationCenter.postNotification(event);
		}
		goBack(getContext());
	}

	@Override
	public void goBack(Context context) {
		// The flag is cleared here, not in onClick, so it also resets when the page is closed by
		// any other call to goBack.
		PickerState.setBusy(false);
		super.goBack(context);
	}
}
