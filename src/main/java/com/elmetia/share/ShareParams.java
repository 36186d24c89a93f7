package com.elmetia.share;

import com.lanvotec.plugin.KTPluginExecutor;

/**
 * What SnsShareHelper shares: the post's title and link, the analytics events, the reward to claim
 * after a successful post, and the caller's callback.
 */
public class ShareParams {
    /** Also list the targets of plugins that can request friends. */
    public boolean showFriends;
    public Object image;
    public String link;
    /** The message; when empty the app's download URL is posted. */
    public String title;
    public String shareStartEvent;
    public String shareSuccessEvent;
    public boolean shouldClaimReward;
    public String rewardId;
    public KTPluginExecutor.Callback callback;
}
