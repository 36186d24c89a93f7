/*
 * Chat support: a set of played voice-message ids saved as one comma-joined preference, a profile
 * refresh for chat users that reports through a Handler, and the new-message badge bit taken from
 * KTChat's unread counts. updateUserProfile hands back the same list at once; the profiles are
 * merged into its KTChatUser objects only when the response arrives, and the handler's message 3
 * marks that point.
 */
package com.elmetia.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.UrlUtils;
import com.elmetia.net.ApiRequests;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;

public class KTChatHelper {

    /** Ids of the voice messages already played; saved on close of the group chat. */
    public static final HashSet<String> playedAudioIds = new HashSet<String>();

    public static void savePlayedAudioIds() {
        // Stored under one preference key as ids joined by commas; an empty set is saved as an
        // empty string.
        PreferenceUtils.putString(AppContext.getContext(), "kt_chat_readed_audio_ids", TextUtils.join(",", playedAudioIds));
    }

    /**
     * Refreshes the profiles of the KTChatUser entries from user/profiles, in place; then sends the
     * handler what=3, or what=4 with the KTError. Returns the same list.
     */
    @SuppressWarnings("unchecked")
    public static List<KTChatTarget> updateUserProfile(final List<? extends KTChatTarget> targets, final Handler handler) {
        StringBuilder ids = new StringBuilder();
        for (KTChatTarget target : targets) {
            if (target instanceof KTChatUser) {
                // Only users are asked for, as comma-separated ids such as "u1,u2".
                ids.append(ids.length() > 0 ? "," : "").append(target.getId());
            }
        }
        // A list with no user sends no request and reports what=3 at once.
        if (ids.length() == 0) {
            handler.sendEmptyMessage(3);
            // The cast hands back the caller's list itself.
            return (List<KTChatTarget>) targets;
        }
        KTNetRequest request = ApiRequests.createRequest(UrlUtils.buildUrl("user/profiles"), false, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object error) {
                if (!success) {
                    // On failure nothing is merged; the error rides as the message's obj.
                    handler.obtainMessage(4, error).sendToTarget();
                    return;
                }
                JSONArray users = ((JSONObject) data).optJSONArray("users");
                // A response without "users" merges nothing but still reports what=3.
                for (int i = 0; users != null && i < users.length(); i++) {
                    KTChatUser profile = KTChatUser.from(users.optJSONObject(i));
                    for (KTChatTarget target : targets) {
                        // Each profile is merged into every entry with its id, so duplicates in
                        // the list are all updated.
                        if (target instanceof KTChatUser && target.getId().equals(profile.userId)) {
                            ((KTChatUser) target).mergeFrom(profile);
                        }
                    }
                }
                handler.sendEmptyMessage(3);
            }
        });
        request.addParameter("user_ids", ids.toString());
        request.setHttpMethod(0);
        ApiRequests.dispatch(request);
        // Returns before the request completes.
        return (List<KTChatTarget>) targets;
    }

    /** Sets the chat new-message bit (256) from the unread counts of the last session list. */
    public static void updateNewStatus(Context context) {
        // Sets the bit when any count is above zero and clears it otherwise.
        BadgeManager.setFlag(256, KTChat.unreadTotal() > 0);
    }
}
