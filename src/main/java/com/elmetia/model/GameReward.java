/*
 * Reads a game's reward state from JSON after unwrapping it with JsonUtils.getRootObject under
 * rootTag. Each element of the reward contents is turned into a model by
 * KTRewardItem.createFromJSON, in order.
 */
package com.elmetia.model;

import com.lanvotec.util.JsonUtils;
import com.elmetia.core.Identifiable;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameReward implements Identifiable, JsonModel {

	public int gameId;//游戏ID
	public boolean hasReward;//是否有奖励
    public String msgId;
	public ArrayList<JsonModel> rewards ;//奖励内容

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
    	do {
            json = JsonUtils.getRootObject(rootTag, json);
            if (json == null) {
                break;
            }
    	    gameId = json.optInt("game_id");
    	    hasReward = json.optInt("has_reward") > 0;
    	    JSONObject rewardJson = json.optJSONObject("reward");
    		// Without a reward object, msgId and rewards keep their earlier values, which are null
    		// on a fresh instance. gameId and hasReward are already set by this point.
    		if(rewardJson == null)
    			break;
   			msgId = rewardJson.optString("msg_id");
    	    
   			JSONArray rewardArray = rewardJson.optJSONArray("contents");
    		// A missing contents array gives an empty, non-null list.
    		int rewardCount = rewardArray == null ? 0 : rewardArray.length();

    		rewards = new ArrayList<JsonModel>();
             for (int i = 0; i < rewardCount; i++) {
                 JSONObject jsonObj = rewardArray.optJSONObject(i);
                 JsonModel reward = KTRewardItem.createFromJSON(jsonObj);
                 rewards.add(reward);
             }
    	}while(false);
    }

}
