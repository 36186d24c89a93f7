/*
 * Models a forum topic read from JSON, with its creator, images, counts, flags and optional share
 * reward. The nested TopicUpdate carries a later snapshot of one topic's liked and favorited flags
 * and its replies, and applyTo copies these onto a Topic. Timestamps arrive in seconds and are
 * kept both raw and multiplied into milliseconds.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.elmetia.core.Identifiable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic implements Identifiable, JsonModel {

	public static class TopicUpdate implements Identifiable, JsonModel {
		public long topicId;
		boolean liked;
		boolean favorited;
		ArrayList<Reply> replies = null;

		TopicUpdate() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.elmetia.core.Identifiable#getId()
		 */
		@Override
		public String getId() {
			// get id from topic id
			return String.valueOf(this.topicId);
		}

		/**
		 * Does not compare topicId, so the caller must pass the matching topic. When the update
		 * had no replies array, its replies is null and the topic's list becomes null too.
		 */
		public void applyTo(Topic t) {
			t.favorited = this.favorited;
			t.liked = this.liked;
			t.replies = this.replies;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.elmetia.model.JsonModel#fromJSON(org.json.JSONObject,
		 * java.lang.String)
		 */
		@Override
		public void fromJSON(JSONObject json, String rootTag) {
			do {
				if (json == null) {
					break;
				}
				// topic_id:2,
				// is_liked:0,
				// is_favorited:0

				topicId = json.optLong("topic_id");
				liked = json.optInt("is_liked") > 0;
				favorited = json.optInt("is_favorited") > 0;

				JSONArray replyArray = json.optJSONArray("replies");
				if (replyArray == null) {
					break;
				}
				replies = new ArrayList<Reply>();
				for (int i = 0; i < replyArray.length(); i++) {
					// A null element still yields an empty Reply with ids of zero.
					Reply reply = Reply.parse(replyArray.optJSONObject(i));
					replies.add(reply);
				}
			} while (false);
		}
	}

	public long topicId;
	public long createTime;
	public long createTimeMillis;
	public long modifyTime;
	public long modifyTimeMillis;
	public String content;
	public ArrayList<String> images;
	public String url;
	/** 分享地址 */
	public String shareUrl;
	/** 发布者 */
	public User creator;

	public int replyCount;
	public int likeCount;
	public int favoriteCount;

	public boolean favorited;
	public boolean liked;
	public ArrayList<Reply> replies;
	/**
	 * 是否置顶
	 */
	public boolean topped;
	public boolean locked;
	public String platform;
	
	public ShareReward shareReward;

	/**
	 * Not touched by parsing; every new topic starts at 10.
	 */
	public int pageSize = 10;

	public static Topic parse(JSONObject json) {
		Topic topic = new Topic();
		topic.fromJSON(json, null);
		return topic;
	}

	@Override
	public String getId() {
		return String.valueOf(topicId);
	}

	boolean initialized = false;

	@Override
	public void fromJSON(JSONObject json, String rootTag) {
		do {
			if (json == null) {
				break;
			}
			platform = json.optString("platform");
			topicId = json.optLong("topic_id");
			// A zero or missing topic_id falls back to click_value, so entries that carry their id
			// under that key still get one.
			if (topicId == 0) {
			    topicId = json.optLong("click_value"); 
			}
			JSONObject userJson = json.optJSONObject("creator");
			if (userJson != null) {
				creator = User.parse(userJson);
			}
			content = json.optString("content");

			likeCount = json.optInt("like_count");
			
			createTime = json.optLong("create_time");
			// Seconds to milliseconds: for example, 60 becomes 60000, while createTime keeps the
			// raw seconds.
			createTimeMillis = createTime * 1000;
			modifyTime = json.optLong("modify_time");
			modifyTimeMillis = modifyTime * 1000;

			topped = json.optInt("topped") > 0;
			locked = json.optInt("locked") > 0;

			url = json.optString("url");
			shareUrl = json.optString("share_url");
			JSONArray imageArray = json.optJSONArray("images");
			// An images array takes priority. Otherwise a non-empty url becomes the single image.
			// With neither, images keeps its earlier value, which is null on a fresh topic.
			if (imageArray != null) {
				images = new ArrayList<String>();
				for (int i = 0; i < imageArray.length(); i++) {
				    String image = imageArray.optJSONObject(i).optString("url");
					images.add(image);
				}
            } else if (!TextUtils.isEmpty(url)) {
                images = new ArrayList<String>();
                images.add(url);
            }
			// 分享奖励信息
			JSONObject jsonObj = json.optJSONObject("share_reward");
			// A missing share_reward keeps the earlier ShareReward rather than clearing it.
			if (jsonObj != null) {
			    shareReward = ShareReward.parse(jsonObj);
			}
			replyCount = json.optInt("reply_count");
			favoriteCount = json.optInt("favorite_count");

			liked = json.optInt("is_liked") > 0;
			// reported is declared below fromJSON but is filled here like the other flags. Each
			// flag is true only for a value above zero.
			reported = json.optInt("is_reported") > 0;
			favorited = json.optInt("is_favorited") > 0;

		} while (false);
	}

	public boolean reported;

}
