/*
 * Models a user read from JSON and written back by toJson under the same keys. fromJSON on
 * toJson's output restores most fields, but official and new_registered are not written. mergeFrom
 * folds a newer, partial user into this one, and toKTUser converts it for the public API. For the
 * logged-in user only, getAvatar loads the avatar bitmap in the background through the thumbnail
 * cache, then posts a "kt.avatar.changed" event carrying it. copy and clone return a shallow copy.
 */
package com.elmetia.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.core.ImageSettings;
import com.elmetia.core.Identifiable;
import com.elmetia.imagecache.ImageCacheManager;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTUser;
import com.elmetia.tools.UrlUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户模型对象
 * 
 */
public class User implements Identifiable, JsonModel,Cloneable {

    public String username;
    public String email;
    public String headUrl;
    /**
     * fromJSON keeps this in 0 to 2 by turning 3 and above into 0, and the constructor also starts
     * it at 0.
     */
    public int gender;

    public String nickname;
    public String city;

    public int friendCount;// 好友总数
    public int replyCount;
    public int topicCount;
    public int topicFollowCount;
    public String loginUserId;

    /**
     * Read as an int; hasPassword treats any value above zero as set.
     */
    public int password;
    public String phoneNumber;
    public String phoneRegionCode;
    public String remark;

    public int beLikedCount;
    public int favoriteCount;
    public long lastLikeDate;
    public long lastLikeDateMillis;
    public String userId;

    /**
     * Holds only entries with non-empty values. fromJSON clears and refills it, and snsCount
     * follows its size.
     */
    public Hashtable<String, String> snsMap = new Hashtable<String, String>();
    public int snsCount;
    public String snsType = null;
    public boolean needPresentNickname;

    public String userToken;
    public boolean newRegistered;
    public String platformLoginCode;

    public boolean chatActive;
    public boolean official;

    /**
     * Cached avatar of the current user. avatarLoading stops a second load from starting while one
     * is pending.
     */
    private Bitmap avatarBitmap;
    private boolean avatarLoading;
    
    public User(){
        gender = 0;
    }

    public static final User parse(JSONObject json) {
        User u = new User();
        u.fromJSON(json, null);
        return u;
    }

    public String getId() {
        return userId;
    }

    public String getSnsValue(String key) {
        return snsMap != null ? snsMap.get(key) : null;
    }

    /**
     * merge user from given user, non-empty data will overwrite the current
     * data.
     * 
     * @param newUser
     */
    public void mergeFrom(User newUser) {
        // Merging topicCount 0 into 5 keeps 5, so a merge can never reset a count, or gender, back
        // to 0. A null newUser changes nothing.
        if (newUser != null) {
            // set the data if not empty string or not less-equal than zero
            headUrl = pickString(newUser.headUrl, headUrl);
            nickname = pickString(newUser.nickname, nickname);
            beLikedCount = pickInt(newUser.beLikedCount, beLikedCount);
            favoriteCount = pickInt(newUser.favoriteCount, favoriteCount);
            topicCount = pickInt(newUser.topicCount, topicCount);
            city = pickString(newUser.city, city);
            replyCount = pickInt(newUser.replyCount, replyCount);
            email = pickString(newUser.email, email);
            friendCount = pickInt(newUser.friendCount, friendCount);
            gender = pickInt(newUser.gender, gender);
            password = pickInt(newUser.password, password);
            snsCount = pickInt(newUser.snsCount, snsCount);
            username = pickString(newUser.username, username);
            topicFollowCount = pickInt(newUser.topicFollowCount,
                    topicFollowCount);
            userId = pickString(newUser.userId, userId);

            // These four are copied unconditionally, so false or null in newUser overwrite the
            // current values. userToken, loginUserId, the phone fields, official, snsMap and the
            // last-like dates are never merged.
            needPresentNickname = newUser.needPresentNickname;
            newRegistered = newUser.newRegistered;
            chatActive = newUser.chatActive;
            platformLoginCode = newUser.platformLoginCode;
        }
    }

    private static String pickString(String newValue, String oldValue) {
        return TextUtils.isEmpty(newValue) ? oldValue : newValue;
    }

    private static int pickInt(int newValue, int oldValue) {
        return newValue <= 0 ? oldValue : newValue;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A null field, such as a missing userToken, drops its key, because JSONObject.put
            // removes the key for a null value. fromJSON then reads it back as an empty string.
            json.put("user_token", userToken);
            json.put("user_id", userId);
            json.put("nickname", nickname);
            json.put("username", username);
            json.put("gender", gender);
            json.put("email", email);
            json.put("head_url", headUrl);
            json.put("city", city);
            json.put("reply_count", replyCount);
            json.put("topic_count", topicCount);
            json.put("topic_follow_count", topicFollowCount);
            json.put("be_liked_count", beLikedCount);
            json.put("favorite_count", favoriteCount);
            json.put("password", password);
            // Seconds, as fromJSON stores them in this field.
            json.put("last_like_date", lastLikeDate);
            json.put("login_user_id", loginUserId);
            // As friends.count, where fromJSON reads it.
            json.put("friends", new JSONObject().put("count", friendCount));
            json.put("require_nickname", needPresentNickname ? 1 : 0);
            json.put("phone_number", phoneNumber);
            json.put("phone_regioncode", phoneRegionCode);
            json.put("platform_login_code", platformLoginCode);
            // Flags are written as 1 or 0 because fromJSON treats values above zero as true.
            json.put("chat_active", chatActive ? 1 : 0);

            JSONObject snsJson = new JSONObject();
            // Copies every snsMap entry into a nested sns_list object, the shape that fromJSON
            // iterates.
            Enumeration<String> keys = snsMap.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                snsJson.put(key, snsMap.get(key));
            }
            json.put("sns_list", snsJson);
            json.put("sns_type", snsType);
        } catch (JSONException e) {
              KTLog.e("UserModel", "toJson failed", e);
        }

        return json;
    }

    /**
     * Returns a new list, so callers can change it without touching snsMap. The order is the
     * Hashtable's own.
     */
    public ArrayList<String> getSnsKeys() {
        Set<String> keys = snsMap.keySet();
        ArrayList<String> result = new ArrayList<String>();
        if (keys != null) {
            for (String k : keys) {
                result.add(k);
            }
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * super.clone copies fields shallowly, so the copy shares snsMap, and the clear in its
     * fromJSON also empties the original's map. Object.clone does not throw here because User
     * implements Cloneable, so the result is non-null.
     */
    public User copy() {
        User cloneUser = null;
        try {
            cloneUser = (User) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneUser;
    }

    public KTUser toKTUser() {
        KTUser u = new KTUser();
        u.setCity(city);
        u.setGender(gender);
        u.setHeaderUrl(headUrl);
        u.setNickname(nickname);
        u.setUserId(userId);
        u.setGameUserId(loginUserId);
        u.setNeedPresentNickname(needPresentNickname);
        return u;
    }

    /**
     * False whenever no one is logged in. Otherwise it compares the login user's id with this
     * userId using equals.
     */
    public boolean isCurrentUser() {
        return LoginManager.isLoggedIn() ? LoginManager.getLoginUser().userId.equals(userId)
                : false;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        do {
            if (json == null) {
                break;
            }
           
            userId = json.optString("user_id");
            official = json.optInt("official") > 0;
            nickname = json.optString("nickname");
            // Trimmed so that names padded with spaces are stored without them.
            if (!TextUtils.isEmpty(nickname)) {
                nickname = nickname.trim();
            }
            username = json.optString("username");
            gender = json.optInt("gender");
            // For example, 5 becomes 0, while negative values are kept as sent.
            if(gender >= 3)
                gender = 0;
            email = json.optString("email");
            headUrl = json.optString("head_url");
            needPresentNickname = json.optInt("require_nickname") > 0;
            city = json.optString("city");

            replyCount = json.optInt("reply_count");
            topicCount = json.optInt("topic_count");
            topicFollowCount = json.optInt("topic_follow_count");
            beLikedCount = json.optInt("be_liked_count");
            favoriteCount = json.optInt("favorite_count");
            lastLikeDate = json.optLong("last_like_date");//服务器是秒
        	lastLikeDateMillis = lastLikeDate * 1000;
            userToken = json.optString("user_token");// user_token
            password = json.optInt("password");
            loginUserId = json.optString("login_user_id");
            phoneNumber = json.optString("phone_number");
            phoneRegionCode = json.optString("phone_regioncode");
            newRegistered = json.optInt("new_registered") > 0;
            platformLoginCode = json.optString("platform_login_code");
            
            chatActive = json.optInt("chat_active") > 0;

            JSONObject friendsJson = (JSONObject) json.opt("friends");
            // A missing friends object keeps the earlier friendCount, unlike most fields here,
            // which fall back to 0 or "".
            if (friendsJson != null) {
                friendCount = friendsJson.optInt("count");
            }

            snsMap.clear();

            snsType = json.optString("sns_type");
            JSONObject snsJson = json.optJSONObject("sns_list");
            // For example, sns_list {"a":"x","b":""} adds only "a", giving snsCount 1.
            if (snsJson != null && snsJson.length() > 0) {

                for (Iterator<String> it = snsJson.keys(); it.hasNext();) {
                    String key = it.next();
                    String val = snsJson.optString(key);
                    if (!TextUtils.isEmpty(val)) {
                        snsMap.put(key, val);
                    }
                }
            }

            snsCount = snsMap.size();
        } while (false);
    }

    /**
     * Returns null for anyone but the logged-in user, and for that user also while the bitmap is
     * still loading. Callers receive the bitmap later through the kt.avatar.changed event, or can
     * call again.
     */
    public Bitmap getAvatar() {
        // 只获取当前用户头像
        if (!isCurrentUser()) {
            return null;
        }
        // 如果已经有头像,直接返回
        if (avatarBitmap != null) {
            return avatarBitmap;
        }
        // 否则触发Bitmap的加载行为
        loadAvatar();
        return null;
    }

    /**
     * The next getAvatar call starts a fresh load.
     */
    public void clearAvatar() {
        avatarBitmap = null;
    }

    private void loadAvatar() {
        // 多线程的同步
        synchronized (this) {
            // The lock and the flag together let only one load run at a time. Without a headUrl
            // nothing loads, and getAvatar keeps returning null.
            if (!avatarLoading && !TextUtils.isEmpty(headUrl)) {
                avatarLoading = true;
                // Requests the avatar scaled to ImageSettings.avatarSize in both dimensions.
                ImageCacheManager.getThumbCache().loadBitmap(
                        UrlUtils.resolveUrl(headUrl, ImageSettings.avatarSize,
                                ImageSettings.avatarSize),
                        new BitmapLoadListener() {
                            @Override
                            public void onLoadFailed() {
                                // 获取失败: a later getAvatar tries again
                                avatarLoading = false;
                            }

                            @Override
                            public void onLoadFinished(Bitmap bitmap) {
                            	// A null bitmap posts no event and keeps the old cache, but the
                            	// flag is still cleared so a later call can retry.
                            	if(bitmap != null){
                           			avatarBitmap = bitmap;
                            		Event evt = new Event("kt.avatar.changed");
                            		evt.data = bitmap;
                            		NotificationCenter.postNotification(evt);
                            	}
                                avatarLoading = false;
                            }
                        });
            }
        }
    }

    public boolean hasPassword() {
        return password > 0;
    }

    @Override
    public String toString() {
        // Returns the toJson text, so the same keys and null rules apply.
        return this.toJson().toString();
    }
}
