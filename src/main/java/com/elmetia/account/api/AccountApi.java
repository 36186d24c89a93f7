package com.elmetia.account.api;

import android.util.Base64;

import com.elmetia.model.ResultMessage;
import com.elmetia.model.User;
import com.elmetia.net.ApiRequests;
import com.lanvotec.net.KTNetRequestListener;

import java.io.RandomAccessFile;

/**
 * The account calls of the community server. Each returns the request number; the listener gets
 * a User unless noted, or a KTError.
 */
public class AccountApi {

    /** Phone sign-in after verification; the account is created on the first one. */
    public static int loginWithPhone(String verifyKey, String countryCode, String phone, KTNetRequestListener l) {
        return login("account/login/phone", l, "verify_key", verifyKey, "country_code", countryCode, "phone", phone);
    }

    /** As loginWithPhone; credentials is the account's password (set by the first sign-in). */
    public static int loginWithPhoneCredentials(String verifyKey, String countryCode, String phone,
            String credentials, KTNetRequestListener l) {
        return login("account/login/phone", l, "verify_key", verifyKey, "country_code", countryCode, "phone", phone,
                "credentials", credentials);
    }

    public static int loginWithSns(String snsType, String snsUserId, KTNetRequestListener l) {
        return login("account/login/sns", l, "sns_type", snsType, "sns_user_id", snsUserId);
    }

    /** As loginWithSns, and sets the nickname. */
    public static int loginWithSnsNickname(String nickname, String snsUserId, String snsType, KTNetRequestListener l) {
        return login("account/login/sns", l, "sns_type", snsType, "sns_user_id", snsUserId, "nickname", nickname);
    }

    public static int loginGameUser(String gameUserId, KTNetRequestListener l) {
        return login("account/login/game", l, "game_user_id", gameUserId);
    }

    public static int loginWithVerification(String number, String countryCode, int type, KTNetRequestListener l) {
        return login("account/login/phone", l, "country_code", countryCode, "phone", number, "type", String.valueOf(type));
    }

    public static int loginWithEmail(String email, String password, KTNetRequestListener l) {
        return login("account/login/email", l, "email", email, "password", password);
    }

    /** number: the user name, e-mail or phone number of the account. */
    public static int loginWithAccount(String number, String password, KTNetRequestListener l) {
        return login("account/login/account", l, "number", number, "password", password);
    }

    /** Binds the SNS account to the signed-in user. */
    public static int bindSns(String snsType, String token, KTNetRequestListener l) {
        return ApiRequests.send("account/bind/sns", true, true, User.class, l, "sns_type", snsType, "sns_token", token);
    }

    /** The server sends a reset to the e-mail; the listener gets only the result. */
    public static int resetPassword(String email, KTNetRequestListener l) {
        return ApiRequests.send("account/password/reset", false, true, null, l, "email", email);
    }

    /** Saves the user's nickname, gender and city. */
    public static int modifyProfile(User user, KTNetRequestListener l) {
        return modifyProfileWithAvatar(user, null, null, l);
    }

    /** As modifyProfile, with a new avatar: the JPEG bytes, else the file at avatarPath, else none. */
    public static int modifyProfileWithAvatar(User user, String avatarPath, byte[] jpeg, KTNetRequestListener l) {
        String avatar = null;
        try {
            if (jpeg == null && avatarPath != null) {
                RandomAccessFile file = new RandomAccessFile(avatarPath, "r");
                jpeg = new byte[(int) file.length()];
                file.readFully(jpeg);
                file.close();
            }
        } catch (java.io.IOException e) {
            jpeg = null;
        }
        if (jpeg != null) {
            avatar = Base64.encodeToString(jpeg, Base64.NO_WRAP);
        }
        return ApiRequests.send("account/profile/modify", true, true, User.class, l, "nickname", user.nickname,
                "gender", String.valueOf(user.gender), "city", user.city, "avatar", avatar);
    }

    /** The server's word on the signed-in account: a ResultMessage. */
    public static int checkAccount(KTNetRequestListener l) {
        return ApiRequests.send("account/check", true, false, ResultMessage.class, l);
    }

    public static int getUserInfo(KTNetRequestListener l) {
        return ApiRequests.send("account/info", true, false, User.class, l);
    }

    public static int loginWithPlatformCode(String code, KTNetRequestListener l) {
        return login("account/login/sso", l, "platform_login_code", code);
    }

    private static int login(String path, KTNetRequestListener l, String... params) {
        return ApiRequests.send(path, false, true, User.class, l, params);
    }
}
