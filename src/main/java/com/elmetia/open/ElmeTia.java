package com.elmetia.open;

import com.elmetia.core.dialog.ActionLogger;
import com.lanvotec.notification.NotificationCenter;

/**
 * The SDK's public entry point.
 */
public class ElmeTia {

    /** Closes the SDK's UI: the chat dialog listens for "kt.dismiss", the window is closed. */
    public static void dismiss() {
        NotificationCenter.postNotification("kt.dismiss");
        ActionLogger.logAction(1000);
    }
}
