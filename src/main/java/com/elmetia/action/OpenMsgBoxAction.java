/*
 * Shows a MsgBoxListPage, built with AppContext's context, when this dialog observer starts, and
 * logs "action-open-msgbox" on pause before the base class handles the pause.
 */
package com.elmetia.action;

import com.elmetia.core.AppContext;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.LifeCycleObserver;
import com.elmetia.widget.DialogWidget;

public class OpenMsgBoxAction extends LifeCycleObserver {

    public OpenMsgBoxAction(DialogWidget dialog) {
        super(dialog);
    }

    @Override
    protected void onStart() {
        show(new MsgBoxListPage(AppContext.getContext(), null), null, null);
    }

    @Override
    public void onPause() {
        ActionLogger.log("action-open-msgbox");
        super.onPause();
    }

}
