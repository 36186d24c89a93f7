/*
 * Parses one chat message from JSON; null input gives null. The message type decides what the
 * receiver id becomes: a KTChatGroup for 2, otherwise a KTChatUser with only userId set.
 */
package com.elmetia.chat;

import org.json.JSONObject;

/** One chat message; the receiver is a KTChatUser for type 1 and a KTChatGroup for type 2. */
public class KTChatMessage {
    public String id;
    public KTChatUser sender;
    public KTChatTarget receiver;
    public int type;
    public String content;
    public long time;

    public static KTChatMessage parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        KTChatMessage msg = new KTChatMessage();
        msg.id = json.optString("id");
        msg.sender = KTChatUser.from(json.optJSONObject("sender"));
        // A missing "type" counts as 1.
        msg.type = json.optInt("type", 1);
        String receiverId = json.optString("receiver_id");
        // Any type other than 2 builds a user receiver.
        if (msg.type == 2) {
            msg.receiver = new KTChatGroup(receiverId);
        } else {
            KTChatUser user = new KTChatUser();
            user.userId = receiverId;
            msg.receiver = user;
        }
        msg.content = json.optString("content");
        msg.time = json.optLong("time");
        return msg;
    }
}
