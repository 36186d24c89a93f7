package com.elmetia.user.page;

import android.content.Context;
import android.content.Intent;

import com.elmetia.login.LoginManager;
import com.elmetia.res.R;

/**
 * The signed-in user's own page (the profile tab, the message box's user action).
 */
public class UserPage extends ModelPage {

	public UserPage(Context context, Intent intent) {
		super(context, intent, modelParams(LoginManager.getLoginUser()));
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.window_profile_title);
	}
}
