package com.elmetia.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a plain alert dialog.
 */
public class DialogHelper {

	/**
	 * Shows title (may be null) and message with a positive button that runs onPositive (may be
	 * null). With confirm true it is a confirmation: a negative button is added and a tap outside
	 * does not dismiss it; with false it is an information with the positive button alone.
	 */
	public static AlertDialog showDialog(Context context, String title, String message, int positiveRes,
			int negativeRes, DialogInterface.OnClickListener onPositive, boolean confirm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveRes, onPositive);
		if (confirm && negativeRes != 0) {
			builder.setNegativeButton(negativeRes, null);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(!confirm);
		dialog.show();
		return dialog;
	}
}
