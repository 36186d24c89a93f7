package com.elmetia.core;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.account.api.AccountApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.User;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.PreferenceUtils;

import org.json.JSONObject;

/**
 * Keeps the signed-in user's data and the message box's last id up to date.
 */
public class UserManager {

    static final String PREF_LAST_MSGID = "kt_query_last_msgid";
    private static UserManager instance;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /** Fetches the signed-in user from the server and merges it into the login user. */
    public void refreshUserInfo() {
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        AccountApi.getUserInfo(new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                User user = LoginManager.getLoginUser();
                if (!success || !(data instanceof User) || user == null) {
                    return;
                }
                String oldHead = user.headUrl;
                user.mergeFrom((User) data);
                Context context = AppContext.getContext();
                if (context != null) {
                    LoginManager.saveLoginUser(context, user);
                }
                if (!TextUtils.equals(oldHead, user.headUrl)) {
                    user.clearAvatar();
                    NotificationCenter.postNotification("kt.avatar.changed");
                }
            }
        });
    }

    /**
     * The answer of the last-message-id query ({"last_msg_id": id}, or the id itself), which the
     * message box asks as it loads: a newer id than the stored one is stored (the box is showing it,
     * so the new flag stays off).
     */
    public void onLastMsgIdResult(boolean success, Object data, Object error) {
        Context context = AppContext.getContext();
        if (!success || data == null || context == null) {
            return;
        }
        String id = data instanceof JSONObject ? ((JSONObject) data).optString("last_msg_id") : data.toString();
        if (TextUtils.isEmpty(id) || "0".equals(id)) {
            return;
        }
        String old = PreferenceUtils.getPreferences(context).getString(PREF_LAST_MSGID, "0");
        if (!id.equals(old)) {
            PreferenceUtils.putString(context, PREF_LAST_MSGID, id);
        }
    }
}
