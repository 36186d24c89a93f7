/*
 * Shows a titled page after sign-in and, when a login success event arrives, opens HomePage
 * through the shared ActionLogger. The observer is registered in the constructor, so the event is
 * handled whether or not the view has been built, while view creation only runs the empty setup
 * hook and refreshes.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.page.BasePage;
import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.res.R;
import com.elmetia.tools.TextFormatter;

public class LoginSuccessPage extends BasePage {

    public LoginSuccessPage(Context context, Intent intent) {
        super(context, intent);
        NotificationCenter.addObserver(this, "kt.chat.user.login.success");
    }

    @Override
    public int[] getEventIds() {
        // No event ids are declared for this page; null is returned instead of an array.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kt_page_login_success;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    protected View createView(Context context) {
        DialogConfig config = new DialogConfig();
        config.title = context.getString(R.string.kt_home_page_title);
        return DialogFactory.createDialogView(context, this, config);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        // setup runs before refresh, so any hook work is done before the page first draws; the
        // hook is empty.
        setup();
        refresh();
    }

    private void setup() {
        setupHook();
    }

    private void setupHook() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onEvent(Event event) {
        if (event.isEvent("kt.chat.user.login.success")) {
            // A new HomePage is built on each success event and opened through the ActionLogger
            // singleton rather than a logger fetched from this page.
            HomePage mainpage = new HomePage(AppContext.getContext(), null);
            ActionLogger.getInstance().open(AppContext.getContext(), mainpage,
                    null, null);
        } else if (event.isEvent("kt.chat.user.login.failed")) {
            TextFormatter.showToast(R.string.kt_chat_user_unblock_failed);
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }
}
