package com.elmetia.tools;

/** State of the image picker: busy while a pick is handled, and its mode (1 upload). */
public class PickerState {

    private static boolean busy;
    private static int mode;

    public static void setBusy(boolean b) {
        busy = b;
    }

    public static void setMode(int m) {
        mode = m;
    }
}
