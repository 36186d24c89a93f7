/*
 * Drives the login flows in LoginManager, SsoManager and the page helpers end to end against the
 * server started in ServerTestBase. Most calls answer asynchronously, so the tests wait with
 * waitFor on the inherited results list. The shared listener fills that list with the KTUser on
 * success or the KTError on failure, and signIn gets a user signed in and then empties it. Some
 * tests also put notification names or callback values into results, so the order of entries is
 * part of what they check.
 */
package com.elmetia.login;

import static com.elmetia.testutil.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.ui.AccountSelectView;
import com.elmetia.account.ui.LoginView;
import com.elmetia.core.dialog.MessageDialog;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.LoginArgs;
import com.elmetia.model.SsoState;
import com.elmetia.model.User;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;
import com.elmetia.stub.sns.LocalSnsPlugin;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Observer;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class LoginTest extends ServerTestBase {
	/**
	 * Success and failure land in the same list, so one index is cast to KTUser or KTError
	 * depending on the outcome the test expects.
	 */
	final KTAccountManager.KTLoginListener listener = (ok, user, err) -> results.add(ok ? user : err);

	void signIn(String account) throws InterruptedException {
		LoginManager.loginWithAccount(account, "pw", listener);
		waitFor(() -> results.size() > 0);
		// Clearing here lets the caller count results from zero after the sign-in.
		results.clear();
	}

	@Test
	public void requestLoginShowsTheDialogAndTheFormSignsIn() throws Exception {
		BaseInfo.parseBaseInfo("{enabled:'off'}");
		// With the feature switched off in the base info, the refusal arrives during the call
		// itself, since results is read below without waiting.
		LoginManager.requestLogin(true, 0, listener);
		// Parsing an empty document switches the feature back on for the rest of the test.
		BaseInfo.parseBaseInfo("{}");
		assertEquals("ElmeTia Feature is disabled in portal side", ((KTError) results.remove(0)).description);
		server.createUser("ann", "pw", "Ann");
		LoginManager.requestLogin(true, 0, listener);
		waitFor(() -> LoginManager.loginDialog != null);
		LoginDialog dialog = LoginManager.loginDialog;
		((TextView) dialog.findViewById(R.id.login_account)).setText("ann");
		((TextView) dialog.findViewById(R.id.login_password)).setText("pw");
		// Submitting the filled form signs in, closes the dialog and clears
		// LoginManager.loginDialog.
		dialog.findViewById(R.id.login_submit).performClick();
		waitFor(() -> results.size() == 1);
		assertEquals("Ann", ((KTUser) results.get(0)).getNickname());
		assertFalse(dialog.isShowing());
		assertNull(LoginManager.loginDialog);
		assertEquals("ann", LoginManager.getLastLoginUsername());

		// Asked again while signed in, the request reports at once without a dialog, giving a
		// second result with no wait.
		LoginManager.requestLogin(true, 0, listener);
		assertEquals(2, results.size());
	}

	@Test
	public void aWrongPasswordIsShownAndClosingTheDialogCancels() throws Exception {
		server.createUser("ann", "pw", "Ann");
		// Here the feature is switched on directly, not through the base info.
		LoginManager.setFeatureEnabled(true);
		LoginManager.requestLogin(false, 0, listener); // still cancelable
		waitFor(() -> LoginManager.loginDialog != null);
		LoginDialog dialog = LoginManager.loginDialog;
		((TextView) dialog.findViewById(R.id.login_account)).setText("ann");
		((TextView) dialog.findViewById(R.id.login_password)).setText("nope");
		dialog.findViewById(R.id.login_submit).performClick();
		TextView error = (TextView) dialog.findViewById(R.id.login_error);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Wrong account or password", error.getText().toString());
		// Even the failed attempt saves the login record: type 2, with the username but an empty
		// password.
		SsoLoginUser log = SsoLoginUser.load(activity);
		assertEquals(2, log.loginType);
		assertEquals("ann", log.username);
		assertEquals("", log.password);

		// The close button cancels the pending request, which reaches the listener as a KTError.
		dialog.findViewById(R.id.close_button).performClick();
		waitFor(() -> results.size() == 1);
		assertEquals("Cancelled", ((KTError) results.get(0)).description);
	}

	@Test
	public void snsSignInRegistersAndSyncsTheNetworkProfile() throws Exception {
		ArrayList<String> events = new ArrayList<String>();
		Observer o = (obs, e) -> events.add(((Event) e).name);
		NotificationCenter.addObserver(o, "kt.register");
		LoginManager.setFeatureEnabled(true);
		LoginManager.loginWithSnsPlatform(LocalSnsPlugin.NAME, listener);
		// The wait also covers the nickname, so it holds until the network profile has been copied
		// onto the signed-in user.
		waitFor(() -> results.size() == 1 && "Local Player".equals(LoginManager.getLoginUser().nickname));
		NotificationCenter.removeObserver(o);
		// Exactly one register notification is posted for the new account.
		assertEquals(Arrays.asList("kt.register"), events);
		assertEquals("local-user-1", SsoLoginUser.load(activity).snsUserId);
	}

	@Test
	public void phoneSignInSavesTheNumberAndANewGameUserIsDispatched() throws Exception {
		// Notification names go into results too, so the list mixes the user, the game-user id and
		// event names in arrival order.
		Observer o = (obs, e) -> results.add(((Event) e).name);
		NotificationCenter.addObserver(o, "kt.register.dispatch");
		LoginManager.loginWithPhone(new LoginArgs(), "86", "13800", listener);
		waitFor(() -> results.size() == 1);
		assertEquals("86", LoginManager.getLastCountryCode());
		assertEquals("13800", LoginManager.getLastPhoneNumber());
		LoginManager.loginGameUser("g1", (ok, id, user, err) -> results.add(id));
		waitFor(() -> results.size() == 3);
		NotificationCenter.removeObserver(o);
		// Index 0 is the phone sign-in result; the game-user callback arrives before the dispatch
		// notification.
		assertEquals(Arrays.asList("g1", "kt.register.dispatch"), results.subList(1, 3));
	}

	@Test
	public void accountNicknameRestoreAndLogout() throws Exception {
		server.createUser("neo@example.com", "pw", "Neo");
		// The refusal is only flushed by idling the main looper below; with a null callback
		// nothing is recorded.
		LoginManager.setLoginUser(platformUser("5", "Tok"), false); // no token: refused at once
		LoginManager.setNickname("Trinity", null);
		shadowOf(Looper.getMainLooper()).idle();
		LoginManager.setLoginUser(null, false);
		ArrayList<String> status = new ArrayList<String>(); // the game's listener
		// Records "out" for a sign-out and the nickname for a sign-in; the four entries checked
		// below come from signIn, the null user, restoreLogin and logout, and the second restore
		// adds none.
		LoginManager.setLoginStatusListener((in, user) -> status.add(in ? user.getNickname() : "out"));
		signIn("neo@example.com");
		String[] nick = new String[1];
		LoginManager.setNickname("Trinity", (ok, name, user, err) -> nick[0] = user.getNickname());
		waitFor(() -> nick[0] != null);
		assertEquals("Trinity", nick[0]);

		LoginManager.setLoginUser(null, false);
		// Restoring brings back the saved user, whose nickname is still Neo after the rename.
		LoginManager.restoreLogin(activity);
		assertEquals("Neo", LoginManager.getLoginUser().nickname);
		LoginManager.logout();
		LoginManager.restoreLogin(activity);
		assertFalse(LoginManager.isLoggedIn());
		waitFor(() -> status.size() == 4);
		LoginManager.setLoginStatusListener(null);
		assertEquals(Arrays.asList("Neo", "out", "Neo", "out"), status);
	}

	/**
	 * Users built here carry a platform login code but no user token.
	 */
	static User platformUser(String id, String name) {
		User u = new User();
		u.userId = id;
		u.nickname = name;
		u.platformLoginCode = "code-" + id;
		return u;
	}

	@Test
	public void savedAccountsAreEncryptedAndOnlyPermittedOnesLoad() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SsoManager.addAccount(activity, platformUser("1", "Ann"));
		User game = platformUser("2", "Game");
		game.loginUserId = "g-2";
		SsoManager.addAccount(activity, game);
		SsoState old = new SsoState();
		old.user = platformUser("3", "Old");
		// Disabled a millisecond ago, so this state is already past its disable time when the
		// accounts load.
		old.disableTime = System.currentTimeMillis() - 1;
		SsoManager.putAccount(activity, old);

		// in the app's own folder even with shared storage there
		String file = new String(Files.readAllBytes(new File(activity.getFilesDir(), ".elmetia/.sso/.china/.ktsso").toPath()), "ISO-8859-1");
		assertFalse(file.contains("nickname"));
		// Three accounts were written, but the unfiltered load returns two and the permitted load
		// only Ann.
		assertEquals(2, SsoManager.loadAccounts(activity, false).size());
		ArrayList<SsoState> permitted = SsoManager.loadAccounts(activity, true);
		assertEquals(1, permitted.size());
		assertEquals("Ann", permitted.get(0).user.nickname);

		// The deletion notification carries the removed SsoState as its data.
		Observer o = (obs, e) -> results.add(((Event) e).data);
		NotificationCenter.addObserver(o, "kt.sso.deleted");
		SsoManager.removeAccount(activity, "1");
		NotificationCenter.removeObserver(o);
		assertEquals("Ann", ((SsoState) results.get(0)).user.nickname);
	}

	@Test
	public void pageChecksSendSignedOutUsersToLoginAndAskTheAccount() throws Exception {
		DialogWidget widget = pageInWidget(new BasePage(activity) { }).getNavigator();
		// A signed-out check fails and pushes the login view onto the page's navigator.
		assertFalse(PageUtils.checkLogin((BasePage) widget.getCurrentPage()));
		assertTrue(widget.getCurrentPage() instanceof LoginView);

		PageUtils.handleTokenExpired((BasePage) widget.getCurrentPage(), 2, null);
		waitFor(() -> toasted(activity.getString(R.string.token_expired)));

		server.createUser("ann", "pw", "Ann");
		signIn("ann");
		BasePage page = (BasePage) widget.getCurrentPage();
		assertTrue(PageUtils.checkLogin(page));
		// When a user is already signed in, requestLogin shows a MessageDialog naming the account
		// instead of the login form.
		PageUtils.requestLogin(activity, page);
		waitFor(() -> widget.getCurrentPage() instanceof MessageDialog);
		TextView text = (TextView) widget.getCurrentPage().getContentView().findViewById(R.id.message_text);
		assertTrue(text.getText().toString().startsWith("Signed in as Ann"));
	}

	@Test
	public void thePickerSignsInAsASavedAccountAndDropsOneTheServerRefuses() throws Exception {
		server.createUser("ann", "pw", "Ann");
		signIn("ann");
		LoginManager.logout();
		BasePage page = pageInWidget(PageUtils.createLoginPage(null));
		// After the sign-in and logout, createLoginPage(null) gives the account picker for the
		// saved account.
		assertTrue(page instanceof AccountSelectView);
		((ListView) page.getContentView().findViewById(R.id.login_account_list)).performItemClick(null, 0, 0);
		waitFor(() -> LoginManager.isLoggedIn());
		assertEquals("Ann", LoginManager.getLoginUser().nickname);

		SsoState stale = new SsoState();
		stale.user = platformUser("9", "Stale");
		// Saved without a token, this account is the one the server refuses when it is picked.
		SsoManager.putAccount(activity, stale);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only permitted accounts become the picker's rows; the stale one comes first, since
		// clicking row 0 ends signed out.
		params.put("userModels", SsoManager.loadAccounts(activity, true));
		page = pageInWidget(new AccountSelectView(activity, null, params));
		((ListView) page.getContentView().findViewById(R.id.login_account_list)).performItemClick(null, 0, 0);
		waitFor(() -> !LoginManager.isLoggedIn());
		assertEquals(View.VISIBLE, page.getContentView().findViewById(R.id.login_error).getVisibility());
		// After the refusal, Ann is first in the saved list again.
		assertEquals("Ann", SsoManager.loadAccounts(activity, false).get(0).user.nickname);
	}
}
