/*
 * Stores one set of sign-in details as Base64-encoded UTF-8 JSON under a single preferences key.
 * save writes the current fields, and load builds a new instance from that key. Both methods log
 * and swallow any exception, so load returns null both when nothing is stored and when the stored
 * text cannot be decoded or parsed.
 */
package com.elmetia.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;

import org.json.JSONObject;

public class SsoLoginUser {

	public int loginType;
	public String username;
	public String password;
	public String snsType;
	public String snsUserId;
	public String gameUserId;
	public String nickname;
	public String phone;
	public String countryCode;
	public String verifyKey;

	public static final SsoLoginUser load(Context context) {
		try {
			String key = "kt_sso_login_user";
			String s = PreferenceUtils.getPreferences(context).getString(key, null);
			if (!TextUtils.isEmpty(s)) {

				s = new String(Base64.decode(s, Base64.DEFAULT), "utf-8");
				JSONObject json = new JSONObject(s);
				SsoLoginUser user = new SsoLoginUser();
				// optInt and optString do not throw on absent keys. A missing number reads as 0
				// and a missing text as an empty string, so a field save leaves out, such as
				// password, comes back as "" rather than null.
				user.loginType = json.optInt("loginType");
				user.username = json.optString("username");
				user.password = json.optString("password");
				user.snsType = json.optString("snsType");
				user.snsUserId = json.optString("snsUserId");
				user.gameUserId = json.optString("gameUserId");
				user.nickname = json.optString("nickname");
				user.phone = json.optString("phone");
				user.countryCode = json.optString("countryCode");
				user.verifyKey = json.optString("verifyKey");

				return user;
			}
		} catch (Exception e) {
			KTLog.e(SsoLoginUser.class.getSimpleName(), "", e);
		}

		return null;
	}

	public final void save(Context context) {
		try {
			JSONObject json = new JSONObject();
			// JSONObject.put with a null value removes the key, so null fields are absent from the
			// stored JSON and read back as empty strings.
			json.put("loginType", loginType);
			json.put("username", username);
			// The password is not kept: Base64 in the preferences would give it to anyone reading them.
			json.put("snsType", snsType);
			json.put("snsUserId", snsUserId);
			json.put("gameUserId", gameUserId);
			json.put("nickname", nickname);
			json.put("phone", phone);
			json.put("countryCode", countryCode);
			json.put("verifyKey", verifyKey);

			String s = json.toString();
			String key = "kt_sso_login_user";
			PreferenceUtils.putString(context, key, Base64.encodeToString(s.getBytes("utf-8"), Base64.DEFAULT));
		} catch (Exception e) {
			KTLog.e(SsoLoginUser.class.getSimpleName(), "", e);
		}
	}
}
