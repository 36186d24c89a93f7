/*
 * Lifecycle observer for a dialog widget that picks the first page: HomePage when LoginManager
 * reports a login, otherwise RegisterFinishPage. It listens for login success and failure events
 * and restarts on either, so onStart runs the choice again with the new state. Pausing clears the
 * cache before the base pause handling runs.
 */
package com.elmetia.chat.page;

import java.util.Observable;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.LifeCycleObserver;
import com.elmetia.login.LoginManager;
import com.elmetia.tools.CacheCleaner;
import com.elmetia.widget.DialogWidget;

public class StartupPage extends LifeCycleObserver {

    public StartupPage(DialogWidget dialog) {
        super(dialog);
        // The chat service's answers to sign-in restart the tab.
        NotificationCenter.addObserver(this, "kt.chat.user.login.success");
        NotificationCenter.addObserver(this, "kt.chat.user.login.failed");
    }

    @Override
    protected void onStart() {
        if (LoginManager.isLoggedIn()) {
            HomePage homepage = new HomePage(AppContext.getContext(), null);
            show(homepage, null, null);
        } else {
            RegisterFinishPage registerPage = new RegisterFinishPage(AppContext.getContext());
            show(registerPage, null, null);
        }
    }

    @Override
    public void onPause() {
        CacheCleaner.clear();
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications arrive through Observable.update, and data that is not an Event is
        // ignored.
        if (data instanceof Event) {
            Event event = (Event) data;
            // Both login success and login failure restart the flow, and onStart then
            // picks the page from the current login state.
            if(event.isEvent("kt.chat.user.login.success") || event.isEvent("kt.chat.user.login.failed")){
                start();
            }
        }

    }

}
