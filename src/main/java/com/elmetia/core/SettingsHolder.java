package com.elmetia.core;

/**
 * Server region: 0 China (domestic), anything else International.
 */
public class SettingsHolder {

    private static int region;

    public static int getRegion() {
        return region;
    }
}
