package com.elmetia.chat;

import com.elmetia.core.dialog.LoadingView;

/** How KTChatGroupManager builds the group chat dialog. */
public class KTChatGroupSettings {
    public boolean closeable;
    public boolean useTitleBar;
    public int skin;
    public LoadingView container;
}
