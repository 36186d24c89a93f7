package com.elmetia.friend.page;

import android.os.Handler;
import android.os.Looper;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.LifeCycleObserver;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.login.LoginManager;
import com.elmetia.res.R;
import com.elmetia.topic.page.TopicPage;
import com.elmetia.widget.DialogWidget;

/**
 * The friends tab's controller: the signed-in user's friends (`friend/list`), or the login page.
 * When the login changes, it shows the page that fits again.
 */
public class FriendPage extends LifeCycleObserver {

	public FriendPage(DialogWidget dialog) {
		super(dialog);
		NotificationCenter.addObserver(this, "kt.loginstatus.changed");
	}

	@Override
	protected void onEvent(Event event) {
		// posted, so a login page that closes the stack on success has done so first
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				start();
			}
		});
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
