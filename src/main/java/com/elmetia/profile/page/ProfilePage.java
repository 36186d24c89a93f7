package com.elmetia.profile.page;

import android.os.Handler;
import android.os.Looper;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.LifeCycleObserver;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.login.LoginManager;
import com.elmetia.page.BasePage;
import com.elmetia.user.page.UserPage;
import com.elmetia.widget.DialogWidget;

/**
 * The profile tab's controller: the signed-in user's page, or the login page when signed out.
 * When the login changes while the tab shows, it shows the page that fits again.
 */
public class ProfilePage extends LifeCycleObserver {
	private BasePage current;

	public ProfilePage(DialogWidget dialog) {
		super(dialog);
		NotificationCenter.addObserver(this, "kt.loginstatus.changed");
	}

	@Override
	protected void onStart() {
		current = LoginManager.isLoggedIn() ? new UserPage(AppContext.getContext(), null)
				: PageUtils.createLoginPage(null);
		showAt(current, null, null, 0);
	}

	@Override
	protected void onEvent(Event event) {
		// posted, so a login page that closes the stack on success has done so first
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (current == null || current.isFinishing()
						|| (current instanceof UserPage) != LoginManager.isLoggedIn()) {
					start();
				}
			}
		});
	}
}
