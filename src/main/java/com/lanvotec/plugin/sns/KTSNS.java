package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Facade over the registered SNS plugins; each call goes to the plugin of the given name.
 */
public class KTSNS {

	private static final ArrayList<KTPlugin> plugins = new ArrayList<KTPlugin>();

	/** A plugin with the name of one already registered replaces it. */
	public static synchronized void registerPlugin(KTPlugin plugin) {
		KTPlugin old = find(null, plugin.getName(null));
		if (old != null) {
			plugins.remove(old);
		}
		plugins.add(plugin);
	}

	private static synchronized KTPlugin find(Context context, String name) {
		for (KTPlugin p : plugins) {
			if (p.getName(context).equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** The plugins of the region that support the action, highest priority first. */
	public static synchronized ArrayList<KTPlugin> pluginsWithActionSupported(final Context context, String action, String region) {
		ArrayList<KTPlugin> result = new ArrayList<KTPlugin>();
		for (KTPlugin p : plugins) {
			if (p.isRegionSupported(region) && p.isActionSupported(context, action)) {
				result.add(p);
			}
		}
		Collections.sort(result, new Comparator<KTPlugin>() {
			@Override
			public int compare(KTPlugin a, KTPlugin b) {
				return b.getPriority(context) - a.getPriority(context);
			}
		});
		return result;
	}

	public static String[] shareableTargets(Context context, String pluginName) {
		KTPlugin p = find(context, pluginName);
		return p == null ? new String[0] : p.shareableTargets(context);
	}

	public static Drawable localizedIcon(Context context, String pluginName, String size, String target) {
		KTPlugin p = find(context, pluginName);
		return p == null ? null : p.localizedIcon(context, size, target);
	}

	public static String localizedName(Context context, String pluginName, String target) {
		KTPlugin p = find(context, pluginName);
		return p == null ? pluginName : p.localizedName(context, target);
	}

	public static boolean isActionSupported(Context context, String pluginName, String action) {
		KTPlugin p = find(context, pluginName);
		return p != null && p.isActionSupported(context, action);
	}

	public static Object getProperty(Context context, String pluginName, String key) {
		KTPlugin p = find(context, pluginName);
		return p == null ? null : p.getProperty(context, key);
	}

	/** image: null, a String url or path, or a Bitmap; one method so that a bare null is not ambiguous. */
	public static void postStatus(Context context, String pluginName, String target, String title, String link,
			Object image, String message, KTPluginExecutor.Callback callback) {
		KTPlugin p = supporting(context, pluginName, "postStatus", callback);
		if (p != null) {
			p.postStatus(context, target, title, link, image, message, callback);
		}
	}

	public static void authorize(Context context, String pluginName, KTPluginExecutor.Callback callback) {
		KTPlugin p = supporting(context, pluginName, null, callback);
		if (p != null) {
			p.authorize(context, callback);
		}
	}

	public static void requestUserInfo(Context context, String pluginName, KTPluginExecutor.Callback callback) {
		KTPlugin p = supporting(context, pluginName, null, callback);
		if (p != null) {
			p.requestUserInfo(context, callback);
		}
	}

	public static synchronized void logoutAll(Context context) {
		for (KTPlugin p : plugins) {
			p.logout(context);
		}
	}

	/** The named plugin, or null after failing the callback with 11001 when it is absent or lacks the action. */
	private static KTPlugin supporting(Context context, String pluginName, String action, KTPluginExecutor.Callback callback) {
		KTPlugin p = find(context, pluginName);
		if (p != null && (action == null || p.isActionSupported(context, action))) {
			return p;
		}
		if (callback != null) {
			callback.onExecutionFailure(new KTPluginError(11001, "SNS plugin " + pluginName + " cannot do this"));
		}
		return null;
	}
}
