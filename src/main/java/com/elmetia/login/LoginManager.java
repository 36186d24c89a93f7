/*
 * Keeps the process-wide logged-in User in static state and drives every way of logging in: phone,
 * credentials, e-mail or account, SNS and game-user paths call AccountApi, and each network
 * callback funnels into handleLoginResult. handleLoginResult saves the last-used identifiers and
 * calls setLoginUser, the one place that replaces loginUser, persists it as Base64 JSON, and posts
 * login, logout and avatar notifications. requestLogin posts to a main-thread handler that builds
 * the login dialog. LoginDismissObserver holds the dialog's result until a "kt.login.dismiss"
 * event arrives. restoreLogin reloads the persisted user, so call it before anything reads
 * getLoginUser after a restart.
 */
package com.elmetia.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapRequest;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.analytics.AnalyticsTracker;
import com.elmetia.account.api.AccountApi;
import com.elmetia.account.ui.AccountSelectView;
import com.elmetia.account.ui.LoginView;
import com.elmetia.core.AppContext;
import com.elmetia.core.ElmeTiaAPIInternal;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.core.ImageSettings;
import com.elmetia.page.BasePage;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.LoginArgs;
import com.elmetia.model.SsoState;
import com.elmetia.model.User;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.tools.Tools;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Manage login activities
 */
public class LoginManager {

	/**
	 * The cached logged-in user; null means logged out, and isLoggedIn tests only this field.
	 */
	private static User loginUser = null;	// login cache
	/**
	 * When true, each login path first writes an SsoLoginUser record, and showLoginDialog always
	 * opens LoginView instead of the account picker.
	 */
	private static boolean featureEnabled = false;
	/**
	 * A single listener slot; a later setLoginStatusListener call replaces the earlier one.
	 */
	private static KTAccountManager.OnLoginStatusChangedListener loginStatusListener;
	/**
	 * Set to the last dialog built by showLoginDialog and used there to refuse a second dialog
	 * while one is showing.
	 */
	static LoginDialog loginDialog;
	private static String sessionKey;

	/** login with phone number
	 * */
	public static final int loginWithPhone(LoginArgs loginArgs, String countryCode, String phoneNumber, final KTAccountManager.KTLoginListener listener) {
		// log
		if(LoginManager.isFeatureEnabled()) {
			// Records the attempt before the request is sent; loginWithCredentials writes the same
			// fields with the same loginType 5.
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 5;
			log.countryCode = countryCode;
			log.phone = phoneNumber;
			log.verifyKey = loginArgs.verifyKey;
			log.save(AppContext.getContext());
		}
		// login
		return AccountApi.loginWithPhone(loginArgs.verifyKey, countryCode,phoneNumber, new KTNetRequestListener(){
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				// Success or failure is settled by handleLoginResult, which also stores the user
				// before the listener is called.
				handleLoginResult(success, data, e, listener);
			}
		});
	}

	/** login with phone number
	 * */
	public static final int loginWithCredentials(LoginArgs loginArgs, String countryCode, String phoneNumber, String credentials, final KTAccountManager.KTLoginListener listener) {
		// log
		if(LoginManager.isFeatureEnabled()) {
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 5;
			log.countryCode = countryCode;
			log.phone = phoneNumber;
			log.verifyKey = loginArgs.verifyKey;
			log.save(AppContext.getContext());
		}
		// login
		return AccountApi.loginWithPhoneCredentials(loginArgs.verifyKey, countryCode, phoneNumber, credentials, new KTNetRequestListener(){
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				// Shares the phone path's result handling, so a credentials login updates
				// loginUser and the last-login preferences in the same way.
				handleLoginResult(success, data, e, listener);
			}
		});
	}

	/**
	 * login by SNS account
	 * @param snsType
	 * @param user
	 * @param listener
	 * @return
	 */
	public static final int loginWithSns(String snsType, final KTSNSUser user, final KTAccountManager.KTLoginListener listener) {
		// log
		if(LoginManager.isFeatureEnabled()) {
			// The record holds only the SNS type and SNS user id; the nickname is added only in
			// loginWithSnsProfile.
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 3;
			log.snsType = snsType;
			log.snsUserId = user.getUserId();
			log.save(AppContext.getContext());
		}

		// login
		final String userId = user.getUserId();
		// The SNS user id is captured once so the callback can attach it to any error.
		return AccountApi.loginWithSns(snsType, userId, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				// Stamping the SNS user id into err.context before handleLoginResult means the
				// listener receives the error already tagged.
				if (e != null) {
					KTError err = (KTError) e;
					err.context = userId;
				}
				LoginManager.handleLoginResult(success, data, e, listener);
				if (success) {
					// handleLoginResult has just made data the live loginUser, so syncSnsProfile
					// edits a copy; the cached user changes only when the server's profile reply
					// is applied.
					User tempUser = ((User)data).copy();
					syncSnsProfile(tempUser, user, false);
				}
			}
		});
	}

	/**
	 *
	 * @param snsType
	 * @param snsUser
	 * @param nickname
	 * @param listener
	 * @return
	 */
	public static final int loginWithSnsProfile(String snsType, final KTSNSUser snsUser, String nickname, final boolean sync, final KTAccountManager.KTLoginListener listener) {
		// log
		if(LoginManager.isFeatureEnabled()) {
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 3;
			log.snsType = snsType;
			log.snsUserId = snsUser.getUserId();
			log.nickname = nickname;
			log.save(AppContext.getContext());
		}
		// Sends the chosen nickname together with the SNS identity in one request.
		return AccountApi.loginWithSnsNickname(nickname,snsUser.getUserId(),snsType, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				// The copy is taken before handleLoginResult installs data as loginUser, so later
				// sync edits never touch the cached object.
				User tempUser = success ? ((User)data).copy() : null;
				LoginManager.handleLoginResult(success, data, e, listener);
				// Profile sync runs only when the caller asked for it, and here it always includes
				// the nickname (includeNickname is true).
				if (success && sync) {
					LoginManager.syncSnsProfile(tempUser, snsUser, true);
				}
			}
		});
	}

	/**
	 * Reports the result through a game-user listener that also receives the requested userId.
	 */
	public static final int loginGameUser(final String userId, final KTAccountManager.KTGameUserLoginListener listener) {
		// log
		if(LoginManager.isFeatureEnabled()) {
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 4;
			log.gameUserId = userId;
			log.save(AppContext.getContext());
		}

		// login
		KTAccountManager.KTLoginListener tempListener = new KTAccountManager.KTLoginListener() {
			// Adapts the plain login callback by adding the userId captured at call time.
			@Override
			public void onLoginResult(boolean success, KTUser user, KTError error) {
				if (listener != null) {
					listener.onLoginResult(success, userId, user, error);
				}
			}
		};
		// Uses handleLoginResult as well, so loginUser, preferences and the "kt.register" event
		// are updated before "kt.register.dispatch" is posted.
		return AccountApi.loginGameUser(userId, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				LoginManager.handleLoginResult(success, data, e, tempListener);
				if (success) {
					User user = (User)data;
					// Posts only for accounts the server marks as newly registered.
					if (user.newRegistered) {
						NotificationCenter.postNotification("kt.register.dispatch");
					}
				}
			}
		});
	}

	/**
	 * Login with verification.
	 */
	public static final int loginWithVerification(String number, String countryCode, int type, final KTAccountManager.KTLoginListener listener) {
		// Unlike the other login paths, writes no SsoLoginUser record even when the feature is
		// enabled.
		return AccountApi.loginWithVerification(number, countryCode, type, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				LoginManager.handleLoginResult(success, data, e, listener);
			}
		});
	}

	/**
	 * Login with e-mail.
	 * @param email
	 * @param password
	 * @param listener
	 * @return
	 */
	public static final int loginWithEmail(String email, String password, final KTAccountManager.KTLoginListener listener) {
		// log
		if (isFeatureEnabled()) {
			// The email and password are stored in the record as given.
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 2;
			log.username = email;
			log.password = password;
			log.save(AppContext.getContext());
		}

		return AccountApi.loginWithEmail(email, password, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				LoginManager.handleLoginResult(success, data, e, listener);
			}
		});
	}

	/**
	 * Used to manage login flow.
	 * @param loginState
	 * @param source
	 */
	public static void finishLogin(Context context, LoginState loginState, BasePage source) {
		// Same as the four-argument form with succeeded set to true.
		finishLogin(context, loginState, source, true);
	}

	/**
	 * Used to manage login flow.
	 * @param loginState
	 * @param source
	 * @param succeeded
	 */
	public static void finishLogin(Context context, LoginState loginState, BasePage source, boolean succeeded) {
		// Posted whether or not the login succeeded; a failed login does nothing else here.
		NotificationCenter.postNotification("kt.loginregister.finish");
		if (succeeded) {
			// A first attempt with a dialog (requestLogin sets retryCount to 1) only closes the
			// dialog; the result then reaches the caller through LoginDismissObserver instead of
			// loginListener.
			if (loginState.retryCount == 1 && loginState.dialog != null) {
				loginState.dialog.close(context);
			}
			else {
				// finish whole nested page
				source.finishAll(context);

				// notify
				if (loginState.loginListener != null) {
					// getLoginUser is expected to be non-null here because a successful login has
					// already called setLoginUser.
					KTUser loginUserItem = getLoginUser().toKTUser();
					loginState.loginListener.onLoginResult(true, loginUserItem, null);
				}
			}
		}
	}

	public static final User getLoginUser() {
		return loginUser;
	}

	/**
	 * Restores from preferences without saving again (save is false); an unreadable or missing
	 * entry results in logged out.
	 */
	public static final void restoreLogin(Context context) {
		User user = loadLoginUser(context);
		// Still posts login notifications when the restored user's id differs from the cached one.
		setLoginUser(user, false);
	}

	/**
	 * Shows the login dialog unless the user is already logged in or the feature is disabled.
	 * @param	stage	The stage where this user's checking action initiated.
	 * @param	listener	Event listener, notified with the login result.
	 */
	public static void requestLogin(boolean finishOnSuccess, int stage, KTAccountManager.KTLoginListener listener) {
		// The feature counts as disabled only when BaseInfo has been loaded and says unavailable;
		// before loading, the dialog path continues.
		if (BaseInfo.isLoaded() && !BaseInfo.isAvailable()) {
			if (listener != null) {
				listener.onLoginResult(false, null, new KTError("ElmeTia Feature is disabled in portal side",
						"ElmeTia Feature is disabled in portal side","ElmeTia Feature is disabled in portal side"));
			}
			return;
		}
		// An existing session is reported as success at once, and no dialog is shown.
		if (isLoggedIn()) {
			if (listener != null) {
				listener.onLoginResult(true, getLoginUser().toKTUser(), null);
			}
			return;
		}

		// Wraps the caller's listener so the result is held until the dialog's dismiss event.
		LoginDismissObserver observer = new LoginDismissObserver(listener);
		LoginState state = new LoginState();
		state.finishOnSuccess = finishOnSuccess;
		state.showDialog = false;
		state.cancelable = true;
		state.loginListener = observer;
		state.stage = stage;
		state.retryCount = 1;
		// The dialog is built on the main looper, so requestLogin may be called from any thread;
		// message 0 carries the LoginState.
		Handler handler = createMessageHandler();
		handler.sendMessage(handler.obtainMessage(0, state));
	}

	/**
	 * Shared completion for every login request. On success it stores the user and notifies; on
	 * failure it may log out and then passes the KTError through.
	 */
	public static final void handleLoginResult(boolean success, Object data, Object error,final KTAccountManager.KTLoginListener listener) {
		if(success) {
			User user = (User)data;
			SharedPreferences.Editor prefs = PreferenceUtils.getEditor(AppContext.getContext());
			// Each identifier is written only when non-empty, so a later email login keeps the
			// previously saved phone number and country code.
			if (!TextUtils.isEmpty(user.username)) {
				prefs.putString("kt_last_login_username", user.username);
			}
			if (!TextUtils.isEmpty(user.phoneRegionCode)) {
				prefs.putString("kt_last_login_countrycode", user.phoneRegionCode);
			}
			if (!TextUtils.isEmpty(user.phoneNumber)) {
				prefs.putString("kt_last_login_phonenumber", user.phoneNumber);
			}
			// Committed before setLoginUser, so observers of the login notification already see
			// the updated last-login values.
			PreferenceUtils.commit(prefs);
			// Also persists the user, because setLoginUser(User) saves by default.
			setLoginUser(user);
			if(success && user.newRegistered) {
				notifyRegister();
			}
			if (listener != null) {
				listener.onLoginResult(true, user.toKTUser(), null);
			}
		} else {
			KTError err = (KTError)error;
			// Only error codes 150101 and 150104 clear the cached user; every other failure leaves
			// the current login in place.
			switch (err.code) {
				case 150101:
				case 150104:
					// sso login fail. Logout.
					setLoginUser(null);
					break;
				default:
					break;
			}
			// Failure always reports a null user; error must be a non-null KTError, or the switch
			// above throws.
			if (listener != null) {
				listener.onLoginResult(false, null, err);
			}
		}
	}


	/**
	 * Create a Login Dialog
	 */
	static void showLoginDialog(final LoginState state) {
		// Re-entry guard: a second request while a dialog is visible is dropped, and its
		// LoginDismissObserver stays registered until the next dismiss event.
		if (loginDialog != null && loginDialog.isShowing()) {
			return;
		}

		// get accounts
		final ArrayList<SsoState> accounts = SsoManager.loadAccounts(AppContext.getContext(),true);
		Context context = AppContext.getContext();

		// dialog
		final DialogWidget dialogWidget = new DialogWidget(context);
		BasePage contentPage = null;

		HashMap<String, Object> openParams = new HashMap<String, Object>();
		openParams.put("login_settings", state);
		// The account picker is used only when saved SSO accounts exist, no login token is held
		// and the feature is disabled; any other case opens the plain login view.
		if ((accounts == null || accounts.size() == 0) || !TextUtils.isEmpty(Tools.getLoginToken()) || LoginManager.isFeatureEnabled()) {
			contentPage = new LoginView(context, null, openParams);
		} else {
			openParams.put("userModels", accounts);
			contentPage = new AccountSelectView(context, null, openParams);
		}

		dialogWidget.push(context, contentPage, null,null);

		// dialog window
		final LoginDialog loginDialog = new LoginDialog(context, dialogWidget);
		// Full-screen flags are set on the window before it is shown.
		loginDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Published in both the static field and the state, so the re-entry guard and finishLogin
		// can close this dialog.
		LoginManager.loginDialog = loginDialog;
		state.dialog = loginDialog;
		state.handler = contentPage;

		// The application context must actually be an Activity, or this cast throws
		// ClassCastException.
		ViewGroup loginDialogView = (ViewGroup)((Activity)context).getLayoutInflater()
				.inflate(R.layout.login_dialog, null);
		loginDialog.addView(loginDialogView);

		View closeButton = loginDialogView.findViewById(R.id.close_button);
		// close button
		if (state.cancelable) {
			// Captures the local dialog, not the static field, so the button closes this instance
			// even if the field is later replaced.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginDialog.close(context);
				}
			});
		}
		else {
			// A non-cancelable login hides the close button entirely, leaving no in-dialog way to
			// dismiss.
			closeButton.setVisibility(View.GONE);
		}

		// adapt dialog size
		Resources res = context.getResources();
		int defaultWidth = res.getDimensionPixelSize(R.dimen.dialog_default_width);
		// Both ratio resources are integers boxed as Float so the division is in floating point;
		// for example 4 and 3 give 1.333, not 1.
		Float r1 = Float.valueOf(res.getInteger(R.integer.dialog_width_ratio));
		Float r2 = Float.valueOf(res.getInteger(R.integer.dialog_height_ratio));
		float scale = r1 / r2;
		// PageUtils returns the width and height as a two-element array.
		int[] wh = PageUtils.computeDialogSize(context, defaultWidth, scale);
		int w = wh[0];
		int h = wh[1];
		ViewGroup.LayoutParams lp = loginDialogView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		loginDialogView.setLayoutParams(lp);

		// show!
		loginDialog.show();
		// The content page is attached only after show() has been called on the dialog.
		ViewGroup contentContainer = (ViewGroup)loginDialogView.findViewById(R.id.content_container);
		contentContainer.addView(dialogWidget.getContentView());

		// statistics
		AnalyticsTracker.trackLoginDialogShown(context);
	}

	/**
	 * Returns false only when serialization or SsoManager.addAccount throws; clearing with a null
	 * user always returns true.
	 */
	public static final boolean saveLoginUser(Context context, User user) {
		boolean exception = false;
		if (user != null) {
			try {
				// login as a user
				byte[] bytes = user.toJson().toString().getBytes("utf-8");
				// Stored as Base64 of the UTF-8 JSON text; loadLoginUser reverses exactly these
				// steps.
				String value = Base64.encodeToString(bytes, Base64.DEFAULT);
				PreferenceUtils.putString(context, "kt_login_user", value);

				// manage account
				SsoManager.addAccount(context, user);
			} catch (Exception e) {
				exception = true;
			}
		}
		else {
			// A null user removes only the stored login; saved SSO accounts are left as they are.
			PreferenceUtils.remove(context, "kt_login_user");
		}
		// On an exception the preference may already have been written even though addAccount
		// failed.
		return !exception;
	}

	/**
	 * Set the login user directly
	 * @param user
	 */
	public static void setLoginUser(User user) {
		// Persists by default; restoreLogin uses the two-argument form to avoid writing back what
		// it just read.
		setLoginUser(user, true);
	}


	/***	The only way to direct update loginUser	***/
	public static final void setLoginUser(User user, boolean save) {
		// Change login user
		KTLog.v("LanvotecAccount", "setLoginUser:" + user);
		// Starts as an identity check so null to user, or user to null, counts as a change.
		boolean loginStateChanged = loginUser != user;
		if (loginUser != null && user != null)
		{
			// Two non-null users count as the same login when their userId values match, even if
			// they are different objects, such as a fresh server copy.
			loginStateChanged = !loginUser.userId.equals(user.userId);
		}
		boolean avatarChanged = false;
		if (loginStateChanged)
		{
			// Avatar change is checked only when the login changed. For example, an update with
			// the same userId but a new headUrl posts no "kt.avatar.changed"; updateAvatar posts
			// that event itself.
			if (loginUser == null || user == null
					|| (loginUser.headUrl != null && !loginUser.headUrl.equals(user.headUrl))
					|| (user.headUrl != null && !user.headUrl.equals(loginUser.headUrl))) {
				avatarChanged = true;
			}
		}
		// The cache is replaced before saving and notifying, so listeners that call getLoginUser
		// see the new user.
		loginUser = user;

		// Save a cache
		Context context = AppContext.getContext();
		// Saving is skipped quietly when no context is available yet.
		if (save && context != null) {
			saveLoginUser(context, user);
		}

		// post notifications
		if (loginStateChanged) {
			// One of "kt.login" or "kt.logout" is posted, then "kt.loginstatus.changed", both
			// carrying the new user (null on logout).
			String name = user == null ? "kt.logout" : "kt.login";
			Event event = new Event(name);
			event.data = user;
			NotificationCenter.postNotification(event);
			
			event = new Event("kt.loginstatus.changed");
			event.data = user;
			NotificationCenter.postNotification(event);
			// The status listener is called later on the main thread, not within this call.
			notifyLoginStatus(user == null ? null : user.toKTUser());
		}
		// The avatar event carries no data; receivers read the current user themselves.
		if (avatarChanged) {
			Event event = new Event("kt.avatar.changed");
			NotificationCenter.postNotification(event);
		}
	}


	public static void setLoginStatusListener(KTAccountManager.OnLoginStatusChangedListener listener) {
		loginStatusListener = listener;
	}

	public static void notifyLoginStatus(final KTUser user) {
		if (loginStatusListener != null) {
			// Posts one empty message to a main-looper handler so the listener always runs on the
			// main thread, even when login finished on a network thread.
			Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (user == null) {
						loginStatusListener.onLoginStatusChanged(false, null);
					} else {
						loginStatusListener.onLoginStatusChanged(true, user);
					}
					return false;
				}
			});
			handler.sendEmptyMessage(0);
		}
	}

	public static final void updateAvatar(String avatarUrl) {
		User user = getLoginUser();
		if (user != null) {
			// Changes the cached object in place without saving it; the new URL is persisted only
			// when saveLoginUser runs later.
			user.headUrl = avatarUrl;
			user.clearAvatar();
			Event event = new Event("kt.avatar.changed");
			NotificationCenter.postNotification(event);
		}
	}

	public static final void resetPassword(final String email,final ElmeTiaAPIInternal.OnResetPasswordListener listener) {
		// The email is echoed back to the listener in both outcomes; a null listener makes the
		// request fire-and-forget.
		AccountApi.resetPassword(email, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				if (null != listener) {
					if (success) {
						listener.onResetPasswordResult(true, email,null);
					} else {
						KTError ktError = (KTError) e;
						listener.onResetPasswordResult(false, email, ktError);
					}
				}
			}
		});
	}

	public static final void loginWithSnsPlatform(final String platform, final KTAccountManager.KTLoginListener listener) {
		Context context = AppContext.getContext();
		KTSNS.authorize(context, platform, new KTPluginExecutor.Callback() {
			@Override
			public void onExecutionSuccess(Object data) {
				KTSNSAccount account = (KTSNSAccount) data;
				// If authorization reports success with null data, the cast below passes null, and
				// notifySnsError reports the generic "SNS Plugin Error".
				if (account != null) {
					// Authorization only yields the SNS identity; the server login then follows
					// loginWithSns, including the profile sync on success.
					LoginManager.loginWithSns(platform, account.toSNSUser(), listener);
				} else {
					// login failed
					LoginManager.notifySnsError((KTPluginError) data, listener);
				}
			}
			@Override
			public void onExecutionFailure(KTPluginError err) {
				LoginManager.notifySnsError(err, listener);
			}
		});
	}

	public static final void setNickname(final String nickname, final KTAccountManager.OnSetNicknameListener listener) {
		// Calls back synchronously with the unauthorized error when nobody is logged in.
		if (!isLoggedIn()) {
			if (listener != null) {
				KTError error = createUnauthorizedError();
				listener.onSetNicknameResult(false, nickname, null, error);
			}
			return;
		}

		// The request is built from a copy, and the cached login user is not changed here; only
		// the listener receives the server's updated user.
		User targetUser = getLoginUser().copy();
		targetUser.nickname = nickname;
		AccountApi.modifyProfile(targetUser,
				new KTNetRequestListener() {
					@Override
					public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
						if (listener == null) {
							return;
						}
						if (success) {
							User user = (User)data;
							listener.onSetNicknameResult(true, nickname, user.toKTUser(),null);
						} else {
							KTError err = (KTError)e;
							listener.onSetNicknameResult(false,nickname,null,err);
						}
					}
				});
	}

	public static final void loginWithSnsPlatformSync(final String platform, final String nickname, final boolean syncProfile, final KTAccountManager.KTLoginListener listener) {
		Context context = AppContext.getContext();
		KTSNS.authorize(context, platform, new KTPluginExecutor.Callback() {
			@Override
			public void onExecutionSuccess(Object data) {
				KTSNSAccount account = (KTSNSAccount) data;
				if (account != null) {
					// Passes the nickname and sync flag on to loginWithSnsProfile; a null account
					// follows the same generic-error path as loginWithSnsPlatform.
					LoginManager.loginWithSnsProfile(platform,account.toSNSUser(), nickname,syncProfile, listener);
				} else {
					// login failed
					LoginManager.notifySnsError((KTPluginError) data, listener);
				}
			}
			@Override
			public void onExecutionFailure(KTPluginError err) {
				LoginManager.notifySnsError(err, listener);
			}
		});
	}

	/**
	 * Login with user name, e-mail or phone number.
	 * @param account
	 * @param password
	 * @param listener
	 * @return
	 */
	public static final int loginWithAccount(String account, String password, final KTAccountManager.KTLoginListener listener) {
		// log
		if (isFeatureEnabled()) {
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 2;
			log.username = account;
			log.password = password;
			log.save(AppContext.getContext());
		}

		// Writes the same record shape as loginWithEmail, with the account string in username.
		return AccountApi.loginWithAccount(account, password, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				LoginManager.handleLoginResult(success, data, e, listener);
			}
		});
	}

	public static final void setFeatureEnabled(boolean b) {
		featureEnabled = b;
	}

	/**
	 * Each of these getters returns null until handleLoginResult has stored a non-empty value for
	 * its key.
	 */
	public static final String getLastLoginUsername() {
		Context context = AppContext.getContext();
		SharedPreferences prefs = PreferenceUtils.getPreferences(context);
		return prefs.getString("kt_last_login_username", null);
	}

	public static final String getLastCountryCode() {
		Context context = AppContext.getContext();
		SharedPreferences prefs = PreferenceUtils.getPreferences(context);
		return prefs.getString("kt_last_login_countrycode", null);
	}

	public static final String getLastPhoneNumber() {
		Context context = AppContext.getContext();
		SharedPreferences prefs = PreferenceUtils.getPreferences(context);
		return prefs.getString("kt_last_login_phonenumber", null);
	}

	public static final void logout() {
		// Clearing the cached user happens first, so logout notifications are posted before SNS
		// sessions are ended.
		setLoginUser(null);
		
		KTSNS.logoutAll(AppContext.getContext());
	}

	public static final boolean isLoggedIn() {
		return loginUser != null;
	}

	public static final boolean isFeatureEnabled() {
		return featureEnabled;
	}

	public static final void refreshUserInfo() {
		// Writes a record with only loginType 1 set and no identity fields, and only while the
		// feature is enabled.
		if (featureEnabled) {
			Context context = AppContext.getContext();
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 1;
			log.save(context);
		}
	}

	/**
	 * Binding SNS account to current user, acquire a SSO type.
	 * @param snsType
	 * @param snsUserId
	 * @return
	 */
	public static final int bindSnsUser(final String snsType, final String snsUserId, final KTAccountManager.KTLoginListener listener) {
		// log
		if(LoginManager.isFeatureEnabled()) {
			SsoLoginUser log = new SsoLoginUser();
			log.loginType = 3;
			log.snsType = snsType;
			log.snsUserId = snsUserId;
			log.save(AppContext.getContext());
		}

		// Binds the SNS identity to the current account, but the reply still goes through
		// handleLoginResult, so a successful reply replaces loginUser.
		return AccountApi.bindSns(snsType, snsUserId, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
				// The error is tagged with the SNS user id before the listener receives it.
				if (e != null) {
					KTError err = (KTError) e;
					err.context = snsUserId;
				}
				LoginManager.handleLoginResult(success, data, e, listener);
			}
		});
	}

	/**
	 * Saves whatever is cached; when logged out this removes the stored entry.
	 */
	public static final boolean saveLoginUser(Context context) {
		return saveLoginUser(context, getLoginUser());
	}

	private static final User loadLoginUser(Context context) {
		User user = null;
		// A missing or empty entry yields null without logging anything.
		String jsonUser = PreferenceUtils.getPreferences(context).getString("kt_login_user", null);
		if (!TextUtils.isEmpty(jsonUser)) {
			// login as a user
			try {
				// Exact reverse of saveLoginUser: Base64, then UTF-8, then JSON, then User.parse.
				String jsonString = new String(Base64.decode(jsonUser, Base64.DEFAULT), "utf-8");
				user = User.parse(new JSONObject(jsonString));
			}
			catch (Exception e) {
				// Corrupt data is logged and treated as logged out; the bad preference is left in
				// place.
				KTLog.e("KTLoginManager", "loadUserInfo failed", e);
			}
		}
		return user;
	}

	public static final KTError createUnauthorizedError() {
		KTError error = new KTError(
				"UnauthorizeError,please login",
				"UnauthorizeError,please login",
				"UnauthorizeError,please login"
		);
		// Callers such as setNickname get this error synchronously with code 11101.
		error.code = 11101;
		return error;
	}


	/**
	 * Creates a main-thread handler that shows the login dialog for message 0.
	 * @return
	 */
	private static Handler createMessageHandler() {
		// Each requestLogin call creates a fresh main-looper handler; only message 0 does
		// anything, and other codes are ignored.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0: { // showDialog(state)
						LoginState state = (LoginState) msg.obj;
						showLoginDialog(state);
						break;
					}
					default:
						break;
				}
				return false;
			}
		});
		return handler;
	}


	private static void notifyRegister() {
		Event event = new Event("kt.register");
		// The event carries the user that handleLoginResult has just installed.
		event.data = getLoginUser();
		NotificationCenter.postNotification(event);
	}

	private static final void notifySnsError(final KTPluginError err, final KTAccountManager.KTLoginListener listener) {
		if (listener != null) {
			// Plugin error fields are copied, including its code; a null plugin error becomes a
			// generic error with the default code.
			if (err != null) {
				KTError ktError = new KTError(err.description, err.failureReason, err.recoverySuggestion);
				ktError.code = err.code;
				listener.onLoginResult(false, null, ktError);
			} else {
				KTError ktError = new KTError("SNS Plugin Error","SNS Plugin Error","SNS Plugin Error");
				listener.onLoginResult(false, null, ktError);
			}
		}
	}

	private static void syncSnsProfile(final User targetUser, final KTSNSUser snsUser, final boolean includeNickname) {
		// Fetches the SNS profile, copies it into targetUser and uploads it. Only the server's
		// reply updates the cached login user.
		KTSNS.requestUserInfo(AppContext.getContext(), snsUser.getSnsType(), new KTPluginExecutor.Callback() {
			@Override
			public void onExecutionSuccess(Object data) {
				// Shared by the avatar and nickname-only uploads. On success it applies the
				// server's four profile fields to whichever user is logged in when the reply
				// arrives.
				final KTNetRequestListener listener = new KTNetRequestListener() {
					@Override
					public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object e) {
						if (!success) {
							KTError err = (KTError) e;
							KTLog.d("KTLoginManager", "setValueAndEventNickName.netUserAccountModifyprofile failed, errorCode = " + err.code);
							return;
						}

						// success
						// sync settings from server
						User serverAccount = (User)data;
						// Nothing is applied if the user logged out before the reply came back.
						User currentUser = getLoginUser();
						if (serverAccount == null || currentUser == null) {
							return;
						}
						currentUser.headUrl = serverAccount.headUrl;
						currentUser.city = serverAccount.city;
						currentUser.gender = serverAccount.gender;
						currentUser.nickname = serverAccount.nickname;
						// The updated fields are saved before the four change events are posted,
						// so receivers that reload from storage see the new values.
						LoginManager.saveLoginUser(AppContext.getContext());

						NotificationCenter.postNotification("kt.avatar.changed");
						NotificationCenter.postNotification("kt.gender.changed");
						NotificationCenter.postNotification("kt.city.changed");
						NotificationCenter.postNotification("kt.nickname.changed");
					}
				};
				KTSNSUser user = (KTSNSUser) data;
				// Copies city, gender and nickname from SNS even in the avatar path, so the upload
				// carries all of them.
				targetUser.city = user.getCity();
				targetUser.gender = user.getGender();
				KTLog.v("KTLoginManager","syncSNS:sns.nickname=" + user.getNickname());
				targetUser.nickname = user.getNickname();
				KTLog.v("KTLoginManager","syncSNS:user.nickname=" + targetUser.nickname);

				// Prefers the large avatar and uses the normal one only when the large URL is
				// empty.
				String avatarUrl = user.getLargeAvatarUrl();
				if (TextUtils.isEmpty(avatarUrl)) {
					avatarUrl = user.getAvatarUrl();
				}
				// The SNS avatar is uploaded only when the account has no avatar of its own; an
				// existing headUrl is never replaced here.
				if (!TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(targetUser.headUrl)) {
					// if avatar is not set, download from sns
					BitmapRequest remoteBitmapReq = new BitmapRequest();
					remoteBitmapReq.setCacheEnabled(true);
					remoteBitmapReq.load(avatarUrl, new BitmapLoadListener() {
						@Override
						public void onLoadFailed() {
						}

						@Override
						public void onLoadFinished(Bitmap bitmap) {
							// When the bitmap is null the profile is still uploaded, with no image
							// data; a failed load uploads nothing.
							byte[] mediaData = null;
							if (bitmap != null) {
								mediaData = BitmapUtil.bitmapToJpeg(bitmap, ImageSettings.jpegQuality);
							}

							AccountApi.modifyProfileWithAvatar(targetUser, null, mediaData, listener);
						}
					});
					// The avatar path ends here, so the nickname-only upload below never runs as
					// well.
					return;
				} else if (!targetUser.needPresentNickname && !includeNickname) {
					// nickname sync is neither required nor requested
					return;
				}

				// Reached when a nickname is needed or requested; an empty SNS nickname cancels
				// the upload.
				if (!TextUtils.isEmpty(user.getNickname())) {
					// modify nickname only.
					AccountApi.modifyProfileWithAvatar(targetUser, null, null, listener);
				}
			}

			@Override
			public void onExecutionFailure(KTPluginError err) {
			}
		});
	}

	public static final void loginWithSnsAccount(final String platform, final KTAccountManager.KTLoginListener listener) {
		Context context = AppContext.getContext();
		KTSNS.authorize(context, platform, new KTPluginExecutor.Callback() {
			@Override
			public void onExecutionSuccess(Object data) {
				KTSNSAccount account = (KTSNSAccount) data;
				if (account != null) {
					// Only the SNS user id is sent, via bindSnsUser, so no profile sync follows as
					// it does in loginWithSns.
					LoginManager.bindSnsUser(platform, account.getUserId(), listener);
				} else {
					// login failed
					LoginManager.notifySnsError((KTPluginError) data, listener);
				}
			}
			@Override
			public void onExecutionFailure(KTPluginError err) {
				LoginManager.notifySnsError(err, listener);
			}
		});
	}

	public static final void setSessionKey(String sessionKey) {
		LoginManager.sessionKey = sessionKey;
	}


	/**
	 * Holds the latest login result and delivers it at most once, on the first notification
	 * received after construction.
	 */
	static class LoginDismissObserver implements KTAccountManager.KTLoginListener, Observer {
		private KTAccountManager.KTLoginListener callback;
		private KTUser user;
		private boolean success;
		private KTError error;

		LoginDismissObserver(KTAccountManager.KTLoginListener listener) {
			super();
			this.callback = listener;
			// Registered at construction, so every LoginDismissObserver stays subscribed until
			// some notification reaches update.
			NotificationCenter.addObserver(this, "kt.login.dismiss");
		}

		@Override
		public void onLoginResult(boolean success, KTUser user, KTError error) {
			// Only stores the values; the wrapped callback is not called until the dismiss event.
			this.user = user;
			this.success = success;
			this.error = error;
		}

		@Override
		public void update(Observable observable, Object data) {
			// Unsubscribes on the first notification of any name; a non-dismiss event discards the
			// observer without calling back.
			NotificationCenter.removeObserver(this);

			Event evt = (Event)data;
			if (evt.isEvent("kt.login.dismiss") && callback != null) {
				// If the result was not recorded as a success, the live session decides. For
				// example, a login finished through another path still reports true with the
				// current user.
				if (!success) {
					// No result reported, but the user may be logged in anyway
					success = isLoggedIn();
					if (success) {
						user = getLoginUser().toKTUser();
					}
				}
				// Dismissed without logging in
				if (!success && error == null) {
					error = new KTError("Cancelled", "Cancelled", "Cancelled");
				}
				callback.onLoginResult(success, user, error);
			}
			// Clears every field, callback included, so a repeated delivery cannot reach the
			// caller twice.
			success = false;
			error = null;
			user = null;
			callback = null;
		}
	}

}
