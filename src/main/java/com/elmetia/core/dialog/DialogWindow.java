/*
 * Dialog that hosts a MainWindow. Constructing it hands the dialog to the window, and the window's
 * view becomes its content. Back presses go to the window, and close() dismisses the dialog, drops
 * the owner and posts a closed notification.
 */
package com.elmetia.core.dialog;

import android.content.Context;
import android.os.Bundle;

import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.DialogUtils;

public class DialogWindow extends BaseLoadingDialog {
	private MainWindow owner;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public DialogWindow(Context context, MainWindow mainWindow) {
		super(context);
		this.owner = mainWindow;
		// setListener calls addView on this dialog, so the content is set here, before any loading
		// call.
		this.owner.setListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetia.core.dialog.LoadingView#close(android.content.Context)
	 */
	@Override
	public void close(Context context) {
		DialogUtils.dismiss(this);
		owner = null;
		NotificationCenter.postNotification("elmetia.window.closed");
	}

	/**
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		owner.onBackPressed(getContext());
	}

	/**
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
