package com.elmetia.login;

import android.content.Context;

import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.DialogUtils;
import com.elmetia.core.dialog.BaseLoadingDialog;
import com.elmetia.widget.DialogWidget;

/**
 * The login dialog hosting the login pages. However it closes, it clears LoginManager.loginDialog and
 * posts "kt.login.dismiss", which hands requestLogin's listener the result.
 */
public class LoginDialog extends BaseLoadingDialog {

	private DialogWidget widget;

	public LoginDialog(Context context, DialogWidget widget) {
		super(context);
		this.widget = widget;
	}

	@Override
	public void close(Context context) {
		DialogUtils.dismiss(this);
	}

	/** Back pops a page; on the first page it closes the dialog. */
	@Override
	public void onBackPressed() {
		if (widget.getPageCount() > 1) {
			widget.onBackPressed(getContext());
		} else {
			close(getContext());
		}
	}

	@Override
	public void dismiss() {
		boolean showing = isShowing();
		super.dismiss();
		if (LoginManager.loginDialog == this) {
			LoginManager.loginDialog = null;
		}
		if (showing) {
			widget.release(getContext());
			NotificationCenter.postNotification("kt.login.dismiss");
		}
	}
}
