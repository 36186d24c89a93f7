package com.lanvotec.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {

	/**
	 * Dismisses a showing dialog, unless its activity is already finishing or gone (dismissing
	 * then would throw "view not attached").
	 */
	public static void dismiss(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		Context ctx = dialog.getContext();
		while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		if (ctx instanceof Activity && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed())) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			KTLog.e("KTDialogUtils", "dismiss failed", e);
		}
	}
}
