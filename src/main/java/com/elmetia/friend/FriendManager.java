package com.elmetia.friend;

/**
 * Friend-module state of the open window: set closing while the window closes, cleared when it
 * is released.
 */
public final class FriendManager {
	private static boolean closing;

	public static void setClosing(boolean value) {
		closing = value;
	}

	public static void reset() {
		closing = false;
	}
}
