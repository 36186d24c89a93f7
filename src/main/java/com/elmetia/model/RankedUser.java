/*
 * Holds one leaderboard entry read from JSON, with rank and score kept as strings, and converts it
 * into a KTUser for the public API.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.util.JsonUtils;
import com.elmetia.core.Identifiable;
import com.elmetia.open.KTUser;

import org.json.JSONObject;

/**
 * 排行榜玩家信息
 * 
 */
public class RankedUser implements Identifiable, JsonModel {
    public String friendRank;
    public String rank;
    public String score;
    public String userId;
    public String nickName;
    public String headUrl;
    public String loginUserId;
    public int gender;
    private int isFriend;

    /**
     * Uses friend_rank as the identity, which becomes "" after a parse where that key is missing.
     */
    @Override
    public String getId() {
        return friendRank;
    }

    public KTUser toKTUser() {
        KTUser user = new KTUser();
        user.setUserId(userId);
        user.setNickname(nickName);
        user.setHeaderUrl(headUrl);
        user.setScore(score);
        // Falls back to friendRank when rank is empty. For example, rank "" with friendRank "3"
        // gives 3, and both empty give 0. Any non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        String rankValue = rank;
        if (TextUtils.isEmpty(rank)) {
            rankValue = friendRank;
        }
        user.setRank(TextUtils.isEmpty(rankValue) ? 0 : Long.parseLong(rankValue));
        user.setGameUserId(loginUserId);
        user.setGender(gender);
        return user;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        // If getRootObject returns null, every field keeps its earlier value.
        json = JsonUtils.getRootObject(rootTag, json);
        if (json != null) {
            friendRank = json.optString("friend_rank");
            rank = json.optString("rank");
            score = json.optString("score");
            userId = json.optString("user_id");
            nickName = json.optString("nick_name");
            headUrl = json.optString("head_url");
            loginUserId = json.optString("login_user_id");
            gender = json.optInt("gender");
            isFriend = json.optInt("is_friend");
        }
    }
}
