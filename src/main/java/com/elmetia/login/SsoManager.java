/*
 * Keeps saved accounts as a list in one encrypted file under the app's files folder, in a
 * subfolder chosen by region. Each public change reads the whole list with loadAccounts, edits it
 * in memory and writes it back with saveAccounts while holding the class lock, so two changes
 * cannot interleave. The lock is reentrant, so the nested synchronized blocks in load and save do
 * not block. New and updated accounts go to index 0, which keeps the list most recent first.
 */
package com.elmetia.login;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.CryptoUtil;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyDerivation;
import com.elmetia.core.SettingsHolder;
import com.elmetia.model.SsoState;
import com.elmetia.model.User;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoManager {

	private static final String TAG = "KTSSOManager";

	/**
	 * The key is derived from a fixed seed on every call, so serialize and deserialize always use
	 * the same key.
	 */
	private static String getSecretKey() {
		return KeyDerivation.derive("SSO_KEY_SEED_PLACEHOLDER");
	}

	private static String getStoragePath(Context context) {
		// The app's own files folder: shared storage would let other apps read the accounts.
		String storageDir = SettingsHolder.getRegion() == 0 ? "/.elmetia/.sso/.china/" : "/.elmetia/.sso/.international/";
		// Returns null when the folder neither exists nor can be created; every caller then treats
		// storage as unavailable and does nothing.
		String baseDir = context.getFilesDir() + storageDir;

		File f = new File(baseDir);
		if (f.exists() || f.mkdirs()) {
			return baseDir;
		}

		return null;
	}

	private static String serializeAccounts(ArrayList<SsoState> accounts) {
		// A null or empty list gives null. saveAccounts never passes one here, because it deletes
		// the file instead.
		if (accounts == null || accounts.isEmpty()) {
			return null;
		}

		try {
			long tt = System.currentTimeMillis();
			JSONObject jObj = new JSONObject();

			JSONArray jArray = new JSONArray();
			for (SsoState ssoAccount : accounts) {
				jArray.put(ssoAccount.toJSON());
			}

			jObj.put("accounts", jArray);
			jObj.put("version", "1.0");
			String text = jObj.toString();

			KTLog.d(TAG, "sso.serialize:time=" + (System.currentTimeMillis() - tt));

			//encrypt
			long tt2 = System.currentTimeMillis();
			// Encrypts the whole JSON text, {"accounts":[...],"version":"1.0"}; any failure is
			// logged and gives null.
			String ret = CryptoUtil.encrypt(text, getSecretKey());
			KTLog.d(TAG, "sso.encrypt: time =" + (System.currentTimeMillis() - tt2));

			return ret;
		} catch (Exception e) {
			KTLog.d(TAG, "", e);
		}

		return null;
	}

	public static ArrayList<SsoState> loadAccounts(Context context, boolean permissibleOnly) {
		synchronized (SsoManager.class) {

			String storagePath = getStoragePath(context);
			if (TextUtils.isEmpty(storagePath)) {
				return null;
			}

			long tt = System.currentTimeMillis();
			String filePath = storagePath + ".ktsso";

			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}

			try {
				FileInputStream fis = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(fis);

				String result;
				try {
					result = dis.readUTF();
				} finally {
					dis.close();
					fis.close();
				}

				// If deserializeAccounts returns null, the size call throws and the catch turns
				// that into a null result.
				ArrayList<SsoState> accountList = deserializeAccounts(result);
				if (permissibleOnly) {
					// Drops accounts inside their disable window in place; i-- keeps the index on
					// the element that slid into the removed slot. For example, with [A, B, C] and
					// B disabled, B is removed at i=1, i drops to 0 and returns to 1, and C is
					// checked.
					for (int i = 0; i < accountList.size(); i++) {
						SsoState account = accountList.get(i);
						if (account.isWithinDisableWindow()) {
							accountList.remove(i);
							i--;
						}
					}
				}

				KTLog.d(TAG, "sso.load,time=" + (System.currentTimeMillis() - tt));

				// An empty list is returned as null, so callers see either null or a non-empty
				// list.
				return accountList.isEmpty() ? null : accountList;
			} catch (Exception e) {
				KTLog.d(TAG, "", e);
				return null;
			}
		}
	}

	private static ArrayList<SsoState> deserializeAccounts(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		try {
			//decrypt
			long tt = System.currentTimeMillis();
			String content = CryptoUtil.decrypt(text, getSecretKey());
			KTLog.d(TAG, "sso.decrypt: time =" + (System.currentTimeMillis() - tt));

			long tt1 = System.currentTimeMillis();
			JSONObject jObj = new JSONObject(content);
			String version = jObj.optString("version");

			// Only version "1.0" is read. Any other or absent version gives null, as does a
			// decrypt or parse failure, while an empty accounts array gives an empty list.
			if ("1.0".equals(version)) {
				JSONArray jArray = jObj.optJSONArray("accounts");

				ArrayList<SsoState> accounts = new ArrayList<SsoState>();

				if (jArray != null && jArray.length() > 0) {
					int length = jArray.length();
					for (int i = 0; i < length; i++) {
						SsoState account = new SsoState();
						account.fromJSON(jArray.optJSONObject(i), null);
						accounts.add(account);
					}
				}

				KTLog.d(TAG, "sso.deserialize: time =" + (System.currentTimeMillis() - tt1));
				return accounts;
			}
		} catch (Exception e) {
			KTLog.d(TAG, "", e);
		}

		return null;
	}

	public static void addAccount(Context context, User userInfo) {
		boolean isMerge = false;
		int foundPos = -1;
		// An invalid user is ignored before the file is touched.
		if (!isValidAccount(userInfo)) {
			return;
		}
		synchronized (SsoManager.class) {
			ArrayList<SsoState> accounts = SsoManager.loadAccounts(context, false);
			if (accounts == null) {
				accounts = new ArrayList<SsoState>();
			}

			// foundPos counts up to the matching index. If no account matches, it ends on the last
			// index, so it is reset to -1. For [A, B, C] and a user matching B, foundPos stops at
			// 1.
			for (SsoState acc : accounts) {
				foundPos++;
				if (acc.user.userId.equals(userInfo.userId)) {
					isMerge = true;
					break;
				}
			}
			if (!isMerge) {
				foundPos = -1;
			}

			if (foundPos == -1) {
				SsoState ssoAccount = new SsoState();
				ssoAccount.user = userInfo;
				accounts.add(0, ssoAccount);
			} else {
				// The existing entry keeps its other state, gets the new user and a reset verify
				// count, and moves to the front, so [A, B, C] becomes [B, A, C].
				SsoState account = accounts.remove(foundPos);
				account.user = userInfo;
				account.resetVerifyCount();
				accounts.add(0, account);
			}

			saveAccounts(context, accounts);
		}
	}

	public static void putAccount(Context context, SsoState ssoAccount) {
		boolean isMerge = false;
		int foundPos = -1;

		if (ssoAccount == null) {
			return;
		}

		if (ssoAccount.user == null || !isValidAccount(ssoAccount.user)) {
			return;
		}

		synchronized (SsoManager.class) {
			ArrayList<SsoState> accounts = SsoManager.loadAccounts(context, false);
			if (accounts == null) {
				accounts = new ArrayList<SsoState>();
			}

			for (SsoState acc : accounts) {
				foundPos++;
				if (acc.user.userId.equals(ssoAccount.user.userId)) {
					isMerge = true;
					break;
				}
			}
			if (!isMerge) {
				foundPos = -1;
			}

			if (foundPos == -1) {
				// Unlike addAccount, the caller's whole SsoState replaces the stored one, not only
				// its user.
				accounts.add(0, ssoAccount);
			} else {
				accounts.remove(foundPos);
				accounts.add(0, ssoAccount);
			}

			saveAccounts(context, accounts);
		}
	}

	public static void removeAccount(Context context, String userId) {
		int foundPos = -1;
		boolean found = false;
		SsoState removedAccount = null;
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		synchronized (SsoManager.class) {
			ArrayList<SsoState> accounts = SsoManager.loadAccounts(context, false);
			if (accounts == null || accounts.isEmpty()) {
				return;
			}

			for (SsoState acc : accounts) {
				foundPos++;
				if (userId.equals(acc.user.userId)) {
					found = true;
					break;
				}
			}

			// The file is rewritten before the kt.sso.deleted event is posted with the removed
			// account as its data. An unknown id writes and posts nothing.
			if (found) {
				removedAccount = accounts.remove(foundPos);
				saveAccounts(context, accounts);

				Event e = new Event("kt.sso.deleted");
				e.data = removedAccount;
				NotificationCenter.postNotification(e);
			}
		}
	}

	private static void saveAccounts(Context context, ArrayList<SsoState> accounts) {
		synchronized (SsoManager.class) {
			String storagePath = getStoragePath(context);
			if (TextUtils.isEmpty(storagePath)) {
				return;
			}

			String filePath = storagePath + ".ktsso";

			KTLog.d(TAG, "saveAccounts:file=" + filePath);
			// A null or empty list deletes the file instead, so removing the last account leaves
			// no file behind.
			if (accounts != null && !accounts.isEmpty()) {
				String content = serializeAccounts(accounts);

				try {
					// Encoded in memory first, so content that writeUTF refuses leaves the old file whole.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bos);
					// If serializeAccounts returned null, writeUTF throws, the catch logs it, and
					// the file is left as it was.
					dos.writeUTF(content);
					dos.flush();

					FileOutputStream fos = new FileOutputStream(filePath);
					try {
						bos.writeTo(fos);
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					KTLog.d(TAG, "", e);
				}
			} else {
				File file = new File(filePath);
				if (file.exists() && !file.delete()) {
					KTLog.d(TAG, "Delete SSO Account Failed!");
				}
			}
		}

	}

	private static boolean isValidAccount(User userInfo) {
		if (userInfo != null) {
			boolean hasGameUser = !TextUtils.isEmpty(userInfo.loginUserId);
			boolean canPlatformLogin = !TextUtils.isEmpty(userInfo.platformLoginCode);

			// A user is valid only with a non-empty platformLoginCode and an empty loginUserId; a
			// null user is invalid.
			return canPlatformLogin && !hasGameUser;
		}
		return false;
	}
}
