/*
 * Holds a share reward read from JSON: an icon URL, a duration, and a list of reward models each
 * built by KTRewardItem.createFromJSON. parse runs a fresh instance through fromJSON, which
 * ignores rootTag.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareReward implements Identifiable, JsonModel {

	public String iconUrl;//奖励图标
	public long duration;//分享奖励有效持续时间
	public ArrayList<JsonModel> rewards ;//奖励内容

	public static ShareReward parse(JSONObject json){
	    ShareReward shareReward = new ShareReward();
	    shareReward.fromJSON(json, null);
	    return shareReward;
	}
	
    @Override
    public String getId() {
        return null;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
    	do {
            if (json == null) {
                break;
            }
    	    iconUrl = json.optString("icon_url");
    	    // Stored exactly as sent, with no unit conversion here.
    	    duration = json.optLong("duration");
    	    JSONArray rewardArray = json.optJSONArray("contents");
    	    
    		// Missing contents gives an empty list. A null object leaves all fields unchanged, so
    		// rewards stays null.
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
