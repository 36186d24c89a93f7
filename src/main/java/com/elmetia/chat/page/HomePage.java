/*
 * Chat home page shown in a dialog-style view. A tap on either of its two entries pushes the
 * session list or the blocked-user list onto the navigator. A logout-success notification,
 * observed from construction on, pushes a RegisterFinishPage unless one is already on top.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

/** The chat home of a signed-in user: leads to the sessions and to the blocked users; sign-out shows RegisterFinishPage. */
public class HomePage extends BasePage {

    public HomePage(Context context, Intent intent) {
        super(context, intent);
        // Registered before any view exists, so a logout that happens while a page above this one
        // is showing still reaches onEvent.
        NotificationCenter.addObserver(this, "kt.chat.user.logout.success");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_page_home;
    }

    @Override
    protected View createView(Context context) {
        DialogConfig config = new DialogConfig();
        config.title = context.getString(R.string.kt_home_page_title);
        return DialogFactory.createDialogView(context, this, config);
    }

    @Override
    protected int[] getEventIds() {
        // The two view ids that onClick tells apart; any other id falls through onClick without
        // effect.
        return new int[] { R.id.chat_home_sessions, R.id.chat_home_blocked };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_home_sessions) {
            // Both child pages get a null Intent and take the same context as this page.
            showPage(getContext(), new SessionListPage(getContext(), null));
        } else if (v.getId() == R.id.chat_home_blocked) {
            showPage(getContext(), new BlockedListPage(getContext(), null));
        }
    }

    @Override
    protected void onEvent(Event event) {
        // the sessions page, when open above, has shown it already
        if (event.isEvent("kt.chat.user.logout.success") && getNavigator() != null
                && !(getNavigator().getCurrentPage() instanceof RegisterFinishPage)) {
            // The instanceof guard keeps a second RegisterFinishPage from stacking on the first.
            // With no navigator, the page is not hosted, so nothing is shown.
            showPage(getContext(), new RegisterFinishPage(getContext()));
        }
    }
}
