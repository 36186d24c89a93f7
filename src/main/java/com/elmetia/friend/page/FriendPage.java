package com.elmetia.friend.page;

import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.LifeCycleObserver;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.login.LoginManager;
import com.elmetia.res.R;
import com.elmetia.topic.page.TopicPage;
import com.elmetia.widget.DialogWidget;

/**
 * The friends tab's controller: the signed-in user's friends (`friend/list`), or the login page.
 */
public class FriendPage extends LifeCycleObserver {

	public FriendPage(DialogWidget dialog) {
		super(dialog);
	}

	@Override
	protected void onStart() {
		if (LoginManager.isLoggedIn()) {
			show(new TopicPage.ListPage(AppContext.getContext(), "friend/list", "users", R.string.window_friends_title), null, null);
		} else {
			show(PageUtils.createLoginPage(null), null, null);
		}
	}
}
