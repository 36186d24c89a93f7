package com.elmetia.net.response;

import com.elmetia.model.JsonModel;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The answer to a reward request: {"reward_id": id, "rewards": [items]}.
 */
public class RewardResponse implements JsonModel {

    public String rewardId;
    private ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();

    /** True when the answer grants the reward asked for. */
    public boolean containsReward(String id) {
        return id != null && id.equals(rewardId);
    }

    public ArrayList<KTRewardItem> getRewards() {
        return rewards;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json != null) {
            rewardId = json.optString("reward_id");
            rewards = KTRewardItem.parseList(json.optJSONArray("rewards"));
        }
    }
}
