package com.elmetia.core;

/**
 * Bit flags of what the host allows (e.g. 16384: show the plugin-error entry).
 */
public class Capabilities {

    public static long flags;

    /** True when every bit of flag is set. */
    public static boolean has(long flag) {
        return (flags & flag) == flag;
    }
}
