package com.elmetia.chat;

/** One side of a conversation: a user (chat type 1) or a group (chat type 2). */
public interface KTChatTarget {
    String getId();

    String displayName();
}
