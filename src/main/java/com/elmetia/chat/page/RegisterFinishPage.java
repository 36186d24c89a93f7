/*
 * Shows the registration-complete message with a login button. Tapping the button whose id is
 * listed in getEventIds redirects to login through PageUtils. A login/register finish event opens
 * HomePage through the ActionLogger singleton, which the constructor also sets as this page's
 * logger.
 */
package com.elmetia.chat.page;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.page.BasePage;
import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.DialogFactory.DialogConfig;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.res.R;

public class RegisterFinishPage extends BasePage {

    public RegisterFinishPage(Context context){
        super(context);
        NotificationCenter.addObserver(this, "kt.loginregister.finish");
        // The page's logger is the same singleton onEvent uses, so pages opened either way go
        // through one logger.
        setActionLogger(ActionLogger.getInstance());
    }

    @Override
    public int[] getEventIds() {
        // Lists kt_login, the only id onClick acts on.
        return new int[] { R.id.kt_login };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kt_page_registration_finish;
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
        // The text view is looked up on the inflated view passed in, and its text is set from a
        // string resource on every view creation.
        final TextView textView = (TextView) view.findViewById(R.id.kt_register_finish_page_text);
        textView.setText(R.string.kt_register_finish);
        refresh();
    }

    @Override
    protected void onEvent(Event event) {
        if (event.isEvent("kt.loginregister.finish")) {
            HomePage mainpage = new HomePage(AppContext.getContext(), null);
            ActionLogger.getInstance().open(AppContext.getContext(), mainpage,
                    null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        if (v.getId() == R.id.kt_login) {
            PageUtils.redirectToLogin(this);
        }
    }
}
