package com.elmetia.core;

/**
 * Static switches of the SDK's parts: community, message box and chat on; home,
 * topic and friend tabs off; the rest off.
 */
public class Features {
    public static boolean communityEnabled = true;
    public static boolean messageBoxEnabled = true;
    public static boolean chatEnabled = true;
    public static boolean homeEnabled = false;
    public static boolean topicEnabled = false;
    public static boolean friendEnabled = false;
    /** SNS friends invite instead of posting. */
    public static boolean snsInviteEnabled = false;
    /** Apply the game's window flags and layout to the chat dialog's activity. */
    public static boolean adjustWindow = false;
    /** The message box is the whole UI: its title action clears all. */
    public static boolean inboxOnly = false;
    public static boolean backButtonEnabled = false;
    public static boolean refreshDisabled = false;
    /** The message box opens on its own, without a target module. */
    public static boolean standalone = false;
}
