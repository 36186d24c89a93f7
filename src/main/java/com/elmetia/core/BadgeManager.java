package com.elmetia.core;

import com.lanvotec.notification.NotificationCenter;

/**
 * Sets a new-message flag and tells the badges ("kt.newmsgstatus.changed").
 */
public class BadgeManager {

    public static void setFlag(int flagBit, boolean on) {
        MessageStatus.setFlag(flagBit, on);
        NotificationCenter.postNotification("kt.newmsgstatus.changed");
    }
}
