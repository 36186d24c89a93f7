/*
 * Reads the reward items that a claimed message gave from the "rewards" array of a JSON answer.
 */
package com.elmetia.model;

import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONObject;

/** The rewards a claimed message gave. */
public class RewardResult implements JsonModel {

    public ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        if (json != null) {
            // parseList turns a missing array into an empty list, so rewards stays non-null.
            rewards = KTRewardItem.parseList(json.optJSONArray("rewards"));
        }
    }
}
