package com.elmetia.open;

import com.elmetia.model.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One reward item handed to the game (e.g. 100 coins).
 */
public class KTRewardItem implements JsonModel {

    /** The reward (or message) this item was granted for. */
    public String rewardId;
    public String type;
    public String name;
    public int count;
    public String iconUrl;

    /** Never null: a null json gives an empty item. */
    public static KTRewardItem createFromJSON(JSONObject json) {
        KTRewardItem item = new KTRewardItem();
        item.fromJSON(json, null);
        return item;
    }

    /** The items of an array (an empty list when it is null). */
    public static ArrayList<KTRewardItem> parseList(JSONArray array) {
        ArrayList<KTRewardItem> list = new ArrayList<KTRewardItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(createFromJSON(array.optJSONObject(i)));
        }
        return list;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json != null) {
            rewardId = json.optString("reward_id");
            type = json.optString("type");
            name = json.optString("name");
            count = json.optInt("count");
            iconUrl = json.optString("icon_url");
        }
    }
}
