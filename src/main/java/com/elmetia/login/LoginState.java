package com.elmetia.login;

import com.elmetia.core.dialog.LoadingView;
import com.elmetia.open.KTAccountManager;
import com.elmetia.page.BasePage;

public class LoginState {
	public boolean autoLogin = true;
	public boolean showDialog = true;
	public boolean cancelable = true;
	public Object payload;
	public LoadingView session;
	public BasePage handler;
	public KTAccountManager.KTLoginListener loginListener;
	public int stage;
	public int retryCount;
	public boolean pending;
}
