package com.lanvotec.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanvotec.foundation.resources.ResourceIds;

import java.util.UUID;

/**
 * Device and app helpers.
 */
public class SysUtils {

	private static final String KEY_DEVICE_ID = "lanvotec_device_id";

	/**
	 * The ANDROID_ID, unless it is empty or listed in lanvotec_invalid_deviceids (ids shared by
	 * many devices); then an id generated once and kept in the preferences.
	 */
	public static String generateDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id) && !isInvalidDeviceId(ctx, id)) {
			return id;
		}
		id = PreferenceUtils.getPreferences(ctx).getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			PreferenceUtils.putString(ctx, KEY_DEVICE_ID, id);
		}
		return id;
	}

	private static boolean isInvalidDeviceId(Context ctx, String id) {
		int res = ResourceIds.ArrayRes.invalidDeviceIds;
		if (res == 0) {
			res = ctx.getResources().getIdentifier("lanvotec_invalid_deviceids", "array", ctx.getPackageName());
		}
		if (res != 0) {
			for (String invalid : ctx.getResources().getStringArray(res)) {
				if (id.equalsIgnoreCase(invalid.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The app's launcher icon as a bitmap; null when it has none. */
	public static Bitmap loadAppIcon(Activity activity) {
		Drawable icon = activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo());
		if (icon == null) {
			return null;
		}
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		int w = Math.max(1, icon.getIntrinsicWidth()), h = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		return bm;
	}
}
