/*
 * Stand-in for the social-network plugins (the WeChat/Weibo/Facebook/Twitter SDKs behind KTSNS), which
 * cannot be had here. One local network: it authorises the device's one user, returns that profile, and
 * keeps the statuses posted to it in memory. A post it cannot do fails with code 11005.
 */
package com.elmetia.stub.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Authorisation is one flag, shared under the object's lock: authorize and any accepted post set
 * it, logout clears it, and requestUserInfo fails with 11008 while it is clear. image.path.type
 * stays "url", so postStatus accepts only a null or String image; a Bitmap fails with 11005, as
 * does an unknown target or a post with neither message nor link.
 */
public class LocalSnsPlugin extends KTPlugin {
	public static final String NAME = "LocalSNS";

	/** One status as the network stored it. */
	public static class Post {
		public final String target, title, link, message;
		public final Object image;

		Post(String target, String title, String link, Object image, String message) {
			this.target = target;
			this.title = title;
			this.link = link;
			this.image = image;
			this.message = message;
		}
	}

	private final KTSNSUser profile = new KTSNSUser(NAME, "local-user-1", "Local Player", "Local City", 1, null, null);
	private final List<String> targets = Arrays.asList("timeline", "message");
	private final HashMap<String, String> properties = new HashMap<String, String>();
	private final ArrayList<Post> posts = new ArrayList<Post>();
	private boolean authorized;

	public LocalSnsPlugin() {
		properties.put("image.type", "photo");
		properties.put("image.path.type", "url");
	}

	public synchronized List<Post> getPosts() {
		return new ArrayList<Post>(posts);
	}

	public String getName(Context context) { return NAME; }
	public int getPriority(Context context) { return 10; }
	public boolean isRegionSupported(String region) { return true; }

	public boolean isActionSupported(Context context, String action) {
		return "postStatus".equals(action) || "requestFriends".equals(action);
	}

	public Object getProperty(Context context, String key) { return properties.get(key); }
	public String[] shareableTargets(Context context) { return targets.toArray(new String[0]); }

	public String localizedName(Context context, String target) {
		return target == null ? "Local SNS" : "Local SNS " + target;
	}

	public Drawable localizedIcon(Context context, String size, String target) {
		return new ColorDrawable("message".equals(target) ? 0xff3a8ee6 : 0xff2bb24c);
	}

	public synchronized void authorize(Context context, KTPluginExecutor.Callback callback) {
		authorized = true;
		callback.onExecutionSuccess(new KTSNSAccount(profile));
	}

	public synchronized void requestUserInfo(Context context, KTPluginExecutor.Callback callback) {
		if (authorized) {
			callback.onExecutionSuccess(profile);
		} else {
			callback.onExecutionFailure(new KTPluginError(11008, "not authorized"));
		}
	}

	/** Posting signs the user in as the real networks do; the image must have the form image.path.type names. */
	public synchronized void postStatus(Context context, String target, String title, String link, Object image,
			String message, KTPluginExecutor.Callback callback) {
		String pathType = properties.get("image.path.type");
		boolean imageOk = image == null || ("data".equals(pathType) ? image instanceof Bitmap
				: image instanceof String && ("url".equals(pathType) || "path".equals(pathType)));
		if (!targets.contains(target) || !imageOk || (TextUtils.isEmpty(message) && TextUtils.isEmpty(link))) {
			callback.onExecutionFailure(new KTPluginError(11005, "cannot post to " + target));
			return;
		}
		authorized = true;
		Post post = new Post(target, title, link, image, message);
		posts.add(post);
		callback.onExecutionSuccess(post);
	}

	public synchronized void logout(Context context) {
		authorized = false;
	}
}
