package com.elmetia.core;

import com.elmetia.model.BaseInfo;

/**
 * The one store of new-message flags, a bit each: 1 message box, 2 profile, 4 friends, 256 chat.
 * BaseInfo.newMessageFlag mirrors bit 1.
 */
public class MessageStatus {

    private static int flags;

    public static synchronized boolean hasNew(int flagBit) {
        return (flags & flagBit) != 0;
    }

    public static synchronized void setFlag(int flagBit, boolean on) {
        flags = on ? flags | flagBit : flags & ~flagBit;
        BaseInfo.newMessageFlag = (flags & 1) != 0 ? 1 : 0;
    }
}
