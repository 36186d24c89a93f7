/*
 * Holds the settings and progress of a login as public mutable fields with no behaviour. The three
 * flags start true, and every other field starts at its Java default of null, 0 or false.
 */
package com.elmetia.login;

import com.elmetia.core.dialog.LoadingView;
import com.elmetia.open.KTAccountManager;
import com.elmetia.page.BasePage;

public class LoginState {
	public boolean finishOnSuccess = true;
	public boolean showDialog = true;
	public boolean cancelable = true;
	public Object payload;
	public LoadingView dialog;
	public BasePage handler;
	public KTAccountManager.KTLoginListener loginListener;
	public int stage;
	public int retryCount;
	public boolean pending;
}
