package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's single SharedPreferences file.
 */
public class PreferenceUtils {

	public static final String PREFS_NAME = "lanvotec_preferences";

	public static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context ctx) {
		return getPreferences(ctx).edit();
	}

	public static void commit(SharedPreferences.Editor editor) {
		if (editor != null) {
			editor.commit();
		}
	}

	public static void putString(Context ctx, String key, String value) {
		commit(getEditor(ctx).putString(key, value));
	}

	public static void remove(Context ctx, String key) {
		commit(getEditor(ctx).remove(key));
	}
}
