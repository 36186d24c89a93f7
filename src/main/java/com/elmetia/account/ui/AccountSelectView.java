/*
 * Shows a dialog page listing the saved accounts from the "userModels" param and signs in as the
 * tapped one, using that account's stored platform login code. The constructor takes its own copy
 * of the list, and onViewCreated fills an ArrayAdapter with one label per account in the same
 * order, so a list position indexes both. A tap runs signInAs, whose listener first drops any
 * account the server refuses from the copy, the adapter and SsoManager, then hands the result to
 * LoginManager with the listener that LoginView shares. The other-account button opens LoginView
 * with the same params.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginState;
import com.elmetia.login.SsoManager;
import com.elmetia.model.SsoState;
import com.elmetia.model.User;
import com.elmetia.account.api.AccountApi;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the saved accounts (param "userModels", ArrayList of SsoState) and signs in as the chosen
 * one; "use another account" opens the LoginView with the same params.
 */
public class AccountSelectView extends BasePage implements AdapterView.OnItemClickListener {

	/**
	 * Handed to LoginManager.finishLogin on success; a fresh LoginState stands in when
	 * "login_settings" is absent.
	 */
	private final LoginState state;
	/**
	 * Kept index-aligned with the adapter's labels so a tapped position finds its SsoState.
	 */
	private final ArrayList<SsoState> accounts;
	private ArrayAdapter<String> adapter;
	private TextView error;

	@SuppressWarnings("unchecked")
	public AccountSelectView(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		LoginState s = (LoginState) getParam("login_settings");
		state = s != null ? s : new LoginState();
		ArrayList<SsoState> list = (ArrayList<SsoState>) getParam("userModels");
		// A new list is built, so removing a refused account here leaves the list in params, which
		// LoginView also receives, as it was.
		accounts = list != null ? new ArrayList<SsoState>(list) : new ArrayList<SsoState>();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_account_select;
	}

	@Override
	protected View createView(Context context) {
		DialogFactory.DialogConfig config = new DialogFactory.DialogConfig();
		config.title = context.getString(R.string.login_choose_account);
		return DialogFactory.createDialogView(context, this, config);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		error = (TextView) view.findViewById(R.id.login_error);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		for (SsoState account : accounts) {
			User u = account.user;
			// The label falls back from nickname to username to e-mail; an empty nickname with
			// username "player1" shows "player1".
			adapter.add(!TextUtils.isEmpty(u.nickname) ? u.nickname : !TextUtils.isEmpty(u.username) ? u.username : u.email);
		}
		ListView list = (ListView) view.findViewById(R.id.login_account_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public int[] getEventIds() {
		return new int[] { R.id.login_other_account };
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_other_account) {
			// LoginView gets the same params, so it reads the same "login_settings".
			showPage(getContext(), new LoginView(getContext(), null, params));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		signInAs(position);
	}

	/** Signs in with the saved account's platform code; a code the server refuses (150101, 150104) drops the account. */
	void signInAs(final int position) {
		final SsoState account = accounts.get(position);
		// Building the listener here clears the error line and shows loading before the request
		// goes out.
		final KTAccountManager.KTLoginListener done = LoginView.finishOrShowError(this, state, error);
		AccountApi.loginWithPlatformCode(account.user.platformLoginCode, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				// Success, or a failure that is not a KTError, gives code 0, so no account is
				// dropped.
				int code = e instanceof KTError ? ((KTError) e).code : 0;
				// remove returns false for an account already gone, so a second refusal for it
				// does not remove another adapter row.
				if ((code == 150101 || code == 150104) && accounts.remove(account)) {
					SsoManager.removeAccount(getContext(), account.user.userId);
					// Removing the label at the same position keeps the adapter in step with
					// accounts.
					adapter.remove(adapter.getItem(position));
				}
				// Runs on every outcome, so the page still stops loading and shows the error after
				// an account is dropped.
				LoginManager.handleLoginResult(success, data, e, done);
			}
		});
	}
}
