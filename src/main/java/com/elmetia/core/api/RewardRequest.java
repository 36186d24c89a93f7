package com.elmetia.core.api;

import com.elmetia.model.GameReward;
import com.elmetia.model.RewardResult;
import com.elmetia.model.Topic;
import com.elmetia.net.ApiRequests;
import com.elmetia.net.response.RewardResponse;
import com.elmetia.protocol.response.MsgListResponse;
import com.lanvotec.net.KTNetRequestListener;

/**
 * The signed-in user's message box and rewards on the community server. Each call returns the
 * request number; a listener may be null.
 */
public class RewardRequest {

    public static int deleteMessage(String msgId, KTNetRequestListener l) {
        return ApiRequests.send("msg/delete", true, true, null, l, "msg_id", msgId);
    }

    /** The Topic a topic message points at, or the topic of that id. */
    public static int getTopic(String msgId, KTNetRequestListener l) {
        return ApiRequests.send("topic/get", false, false, Topic.class, l, "id", msgId);
    }

    /** ids: comma-joined message ids (blanks are skipped). */
    public static int markRead(String ids, KTNetRequestListener l) {
        return ApiRequests.send("msg/read", true, true, null, l, "msg_ids", ids);
    }

    /** A MsgListResponse of the messages older than cursor (0: the newest), pageSize at most. */
    public static int getMessages(int cursor, int pageSize, KTNetRequestListener l) {
        return ApiRequests.send("msg/list", true, false, MsgListResponse.class, l, "cursor", String.valueOf(cursor),
                "page_size", String.valueOf(pageSize));
    }

    public static int deleteAllMessages(KTNetRequestListener l) {
        return ApiRequests.send("msg/delete_all", true, true, null, l);
    }

    /** Turns a gift down; its rewards can no longer be taken. */
    public static int rejectMessage(String msgId, KTNetRequestListener l) {
        return ApiRequests.send("msg/reject", true, true, null, l, "msg_id", msgId);
    }

    /** Takes a reward message's rewards once: a RewardResult. */
    public static int claimReward(String msgId, String deviceId, KTNetRequestListener l) {
        return ApiRequests.send("msg/claim", true, true, RewardResult.class, l, "msg_id", msgId, "device_id", deviceId);
    }

    /** The data is {"last_msg_id": newest id, "new_count": messages newer than lastMsgId}. */
    public static int queryLastMsgId(String lastMsgId, KTNetRequestListener l) {
        return ApiRequests.send("msg/last_id", true, false, null, l, "last_msg_id", lastMsgId);
    }

    /** Takes a reward (or a gift message's rewards) once: a RewardResponse. */
    public static int requestReward(String rewardId, KTNetRequestListener l) {
        return ApiRequests.send("reward/request", true, true, RewardResponse.class, l, "reward_id", rewardId);
    }

    /** The share reward, once per user, is put in the message box: a GameReward. */
    public static int claimShareReward(String rewardId, KTNetRequestListener l) {
        return ApiRequests.send("reward/share", true, true, GameReward.class, l, "reward_id", rewardId);
    }
}
