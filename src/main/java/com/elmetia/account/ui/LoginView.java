/*
 * A sign-in dialog page with account and password fields, the account prefilled with the last
 * username. Submitting checks that both fields are filled, picks e-mail or account login by
 * whether the name contains "@", and passes a listener from finishOrShowError, which
 * AccountSelectView also uses. That listener hides loading and then either ends the flow with the
 * page's LoginState or shows the error text under the fields.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginState;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;

import java.util.HashMap;

/**
 * The plainest sign-in form: account (or e-mail) and password, signed in through LoginManager; a
 * failure is shown under the fields. Param "login_settings" is the LoginState of the flow.
 */
public class LoginView extends BasePage {

	/**
	 * From "login_settings", or a fresh LoginState when the param is absent; passed to finishLogin
	 * on success.
	 */
	private final LoginState state;
	private EditText account;
	private EditText password;
	private TextView error;

	public LoginView(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		LoginState s = (LoginState) getParam("login_settings");
		state = s != null ? s : new LoginState();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_view;
	}

	@Override
	protected View createView(Context context) {
		DialogFactory.DialogConfig config = new DialogFactory.DialogConfig();
		config.title = context.getString(R.string.login_title);
		return DialogFactory.createDialogView(context, this, config);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		account = (EditText) view.findViewById(R.id.login_account);
		password = (EditText) view.findViewById(R.id.login_password);
		error = (TextView) view.findViewById(R.id.login_error);
		// Only a non-empty last username is written, so the field otherwise keeps its layout
		// default.
		String last = LoginManager.getLastLoginUsername();
		if (!TextUtils.isEmpty(last)) {
			account.setText(last);
		}
	}

	@Override
	public int[] getEventIds() {
		return new int[] { R.id.login_submit };
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.login_submit) {
			return;
		}
		// The name is trimmed and the password is not, so spaces in a password are sent as typed.
		String name = account.getText().toString().trim();
		String pass = password.getText().toString();
		// An empty field shows a local message and sends no request.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
			showError(error, getContext().getString(R.string.login_error_empty));
		} else if (name.contains("@")) {
			LoginManager.loginWithEmail(name, pass, finishOrShowError(this, state, error));
		} else {
			LoginManager.loginWithAccount(name, pass, finishOrShowError(this, state, error));
		}
	}

	/** Shows loading; the listener then ends the login flow on success or shows the error. */
	static KTAccountManager.KTLoginListener finishOrShowError(final BasePage page, final LoginState state, final TextView errorView) {
		// Hides an earlier failure while the new request runs.
		showError(errorView, null);
		page.showLoading();
		return new KTAccountManager.KTLoginListener() {
			@Override
			public void onLoginResult(boolean success, KTUser user, KTError err) {
				// A page already closing gets no hideLoading and no finishLogin.
				if (page.isFinishing()) {
					return;
				}
				page.hideLoading();
				if (success) {
					LoginManager.finishLogin(page.getContext(), state, page);
				} else {
					// A null err passes null text, which hides the error line.
					showError(errorView, err != null ? err.description : null);
				}
			}
		};
	}

	/**
	 * Text and visibility change together: null or empty hides the view as GONE, so it takes no
	 * space; any other text shows it.
	 */
	static void showError(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
