/*
 * A group as a chat target, built either from an id alone, as message receivers and ChatPage do,
 * or from a JSON group object. displayName falls back to the id when the group has no name; every
 * field but the id can be changed by setters.
 */
package com.elmetia.chat;

import android.text.TextUtils;

import org.json.JSONObject;

/** A chat group; name, icon and info come with chat/group/info. */
public class KTChatGroup implements KTChatTarget {
    private String id;
    private String groupName;
    private String groupIconPath;
    private String groupInfo;

    public KTChatGroup(String id) {
        this.id = id;
    }

    public static KTChatGroup parse(JSONObject json) {
        // optString gives "" for a missing key, so a group without "name" is shown by its id.
        KTChatGroup group = new KTChatGroup(json.optString("id"));
        group.groupName = json.optString("name");
        group.groupIconPath = json.optString("icon");
        group.groupInfo = json.optString("info");
        return group;
    }

    public String getId() { return id; }

    /**
     * An empty name with id "g7" shows "g7".
     */
    public String displayName() { return TextUtils.isEmpty(groupName) ? id : groupName; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getGroupIconPath() { return groupIconPath; }

    public void setGroupIconPath(String groupIconPath) { this.groupIconPath = groupIconPath; }

    public String getGroupInfo() { return groupInfo; }

    public void setGroupInfo(String groupInfo) { this.groupInfo = groupInfo; }
}
