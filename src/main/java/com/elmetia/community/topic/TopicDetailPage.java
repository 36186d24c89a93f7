/*
 * Shows the Topic passed in the params under "model". fill hands setTexts the creator, the
 * creator's nickname, a stats line and the content; with no topic the view is left unfilled.
 */
package com.elmetia.community.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.user.page.ModelPage;

import java.util.HashMap;

/**
 * Shows the topic it is handed (param "model"): its creator, counts and content.
 */
public class TopicDetailPage extends ModelPage {

	public TopicDetailPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getString(R.string.window_topic_title);
	}

	@Override
	protected void fill(Context context, View view) {
		Topic topic = (Topic) getParam("model");
		if (topic != null) {
			// The nickname is null when the creator is absent, which avoids a null dereference.
			// The stats string gets likeCount then replyCount, in that order.
			setTexts(view, topic.creator, topic.creator == null ? null : topic.creator.nickname,
					context.getString(R.string.window_topic_stats, topic.likeCount, topic.replyCount), topic.content);
		}
	}
}
