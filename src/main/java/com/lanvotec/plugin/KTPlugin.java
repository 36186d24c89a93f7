package com.lanvotec.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One installed social-network plugin. KTSNS finds plugins by name and hands each action to the
 * plugin, which does the work and reports through the callback.
 */
public abstract class KTPlugin {

	public abstract String getName(Context context);

	/** Higher priorities come first in the share menu. */
	public abstract int getPriority(Context context);

	/** Region is "China" or "International". */
	public abstract boolean isRegionSupported(String region);

	/** Actions such as "postStatus" and "requestFriends". */
	public abstract boolean isActionSupported(Context context, String action);

	public abstract Object getProperty(Context context, String key);

	public abstract String[] shareableTargets(Context context);

	/** target may be null for the plugin itself. */
	public abstract String localizedName(Context context, String target);

	public abstract Drawable localizedIcon(Context context, String size, String target);

	/** Succeeds with a KTSNSAccount. */
	public abstract void authorize(Context context, KTPluginExecutor.Callback callback);

	/** Succeeds with a KTSNSUser. */
	public abstract void requestUserInfo(Context context, KTPluginExecutor.Callback callback);

	/** image is null, a String url or file path, or a Bitmap, as the plugin's "image.path.type" asks. */
	public abstract void postStatus(Context context, String target, String title, String link, Object image,
			String message, KTPluginExecutor.Callback callback);

	public abstract void logout(Context context);
}
