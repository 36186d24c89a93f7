package com.elmetia.chat;

import android.text.TextUtils;

import com.elmetia.model.User;

import org.json.JSONObject;

/** A chat user: the community user seen as a conversation target. */
public class KTChatUser extends User implements KTChatTarget {

    public static KTChatUser from(JSONObject json) {
        KTChatUser user = new KTChatUser();
        user.fromJSON(json, null);
        return user;
    }

    @Override
    public String displayName() {
        return TextUtils.isEmpty(nickname) ? userId : nickname;
    }
}
