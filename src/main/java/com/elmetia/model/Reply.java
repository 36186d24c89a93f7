/*
 * Holds one topic reply read from JSON, parsing its creator User and, when present, its parent
 * Topic as nested models. Counts, flags and image URLs are copied straight from the object, and
 * create_time is converted from seconds to milliseconds.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reply implements Identifiable, JsonModel {

    public long replyId;
    public long topicId;
    public long createTime;
    public int likeCount;
    public int dislikeCount;
    public String content;
    public int liked;
    public int reported;
    public User creator; 
    public ArrayList<String> images;

    
    public Topic topic ;
    
    public static final Reply parse(JSONObject json) {
        Reply reply = new Reply();
        // fromJSON does not use rootTag, so null is passed.
        reply.fromJSON(json,null);
        return reply;
    }
    
    @Override
    public String getId() {
        return String.valueOf(replyId);
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        do {
            if (json == null) {
                break;
            }

            replyId = json.optLong("reply_id");
            topicId = json.optLong("topic_id");
            content = json.optString("content");
            JSONObject userJson = json.optJSONObject("creator");
            // A missing creator keeps the earlier User, which is null on a fresh reply.
            if (userJson != null) {
                creator = User.parse(userJson);
            }
            // Seconds to milliseconds: for example, 90 becomes 90000.
            createTime = json.optLong("create_time")*1000;
            likeCount = json.optInt("like_count");
            dislikeCount = json.optInt("dislike_count");

            JSONArray imageArray = json.optJSONArray("images");
            int imageArrayCount = imageArray == null ? 0 : imageArray.length();
            
            // Always replaced, so a reply without an images array ends with an empty list rather
            // than null.
            images = new ArrayList<String>();

            for (int i = 0; i < imageArrayCount; i++) {
                String url = imageArray.optJSONObject(i).optString("url");
                images.add(url);
            }
            JSONObject topicJson = json.optJSONObject("topic");
            if(topicJson != null){
                this.topic = Topic.parse(topicJson);
            }
            
            // Kept as raw ints, unlike Topic, which turns the same keys into booleans.
            liked = json.optInt("is_liked");
            reported = json.optInt("is_reported");

        } while (false);
    }

}
