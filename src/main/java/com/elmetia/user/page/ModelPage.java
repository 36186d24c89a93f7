package com.elmetia.user.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.chat.KTChatHelper;
import com.elmetia.chat.KTChatUser;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.model.User;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;

import java.util.Collections;
import java.util.HashMap;

/**
 * Shows the model it is handed (param "model"): a user's avatar, nickname, counts and city. A
 * pushed page has a back button; the root page of a tab has none. A bare user (an id alone, as the
 * blocked list hands it) is filled in from the server's profile (user/profiles).
 */
public class ModelPage extends BasePage {

	public ModelPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
	}

	static HashMap<String, Object> modelParams(Object model) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("model", model);
		return params;
	}

	protected String getTitle(Context context) {
		User user = (User) getParam("model");
		return user == null ? null : user.nickname;
	}

	@Override
	protected View createView(Context context) {
		DialogFactory.DialogConfig config = new DialogFactory.DialogConfig();
		config.title = getTitle(context);
		config.showBackButton = getNavigator() != null && getNavigator().getPageCount() > 1;
		return DialogFactory.createDialogView(context, this, config);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.window_model_page;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		NotificationCenter.addObserver(this, "kt.avatar.changed");
		fill(context, view);
		if (getParam("model") instanceof User && TextUtils.isEmpty(((User) getParam("model")).nickname)) {
			final User user = (User) getParam("model");
			final KTChatUser profile = new KTChatUser();
			profile.userId = user.userId;
			KTChatHelper.updateUserProfile(Collections.singletonList(profile), new Handler(Looper.getMainLooper(),
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							user.mergeFrom(profile);
							((TextView) getContentView().findViewById(R.id.title_text)).setText(getTitle(getContext()));
							fill(getContext(), getContentView());
							return true;
						}
					}));
		}
	}

	@Override
	protected void onEvent(Event event) {
		if (getContentView() != null) {
			fill(getContext(), getContentView());
		}
	}

	/** Fills the page's views from the model. */
	protected void fill(Context context, View view) {
		User user = (User) getParam("model");
		if (user != null) {
			setTexts(view, user, user.nickname, context.getString(R.string.window_user_stats, user.topicCount,
					user.friendCount), user.city);
		}
	}

	/** The avatar (the current user's, else the default one) and the three texts. */
	protected void setTexts(View view, User user, String name, String info, String text) {
		Bitmap avatar = user == null ? null : user.getAvatar();
		ImageView avatarView = (ImageView) view.findViewById(R.id.window_avatar);
		if (avatar != null) {
			avatarView.setImageBitmap(avatar);
		} else {
			avatarView.setImageResource(R.drawable.lanvotec_selector_default_avatar);
		}
		((TextView) view.findViewById(R.id.window_name)).setText(name);
		((TextView) view.findViewById(R.id.window_info)).setText(info);
		((TextView) view.findViewById(R.id.window_text)).setText(text);
	}
}
