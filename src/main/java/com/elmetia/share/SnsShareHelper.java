/*
 * Builds a share menu of social network targets and posts a status to the chosen one.
 * showShareMenu collects every target of the plugins that can post a status in the current region.
 * When asked, it merges in friend-request targets by priority, then turns the ordered list into
 * menu items whose ids are their list positions. The selection listener maps the id back to a
 * target and either posts a friend-invite event or calls postToSns. postToSns attaches the app
 * icon in the form the plugin asks for, and its callback shows toasts, may claim a share reward
 * and forwards to the caller's callback.
 */
package com.elmetia.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lanvotec.imagecache.ImageCache;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.analytics.AnalyticsTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.Features;
import com.elmetia.core.ImageSettings;
import com.elmetia.core.SettingsHolder;
import com.elmetia.core.UserManager;
import com.elmetia.core.api.RewardRequest;
import com.elmetia.core.dialog.MenuHelper;
import com.elmetia.imagecache.ImageCacheManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.GameReward;
import com.elmetia.res.R;
import com.elmetia.tools.TextFormatter;
import com.elmetia.tools.UrlUtils;
import com.elmetia.widget.popup.MenuImpl;
import com.elmetia.widget.popup.MenuItemImpl;
import com.elmetia.widget.popup.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class SnsShareHelper {

    /**
     * The context argument feeds the plugin queries and the menu items. Icons, names and the menu
     * itself use the app context cast to an Activity, so the app context must be an Activity or
     * the cast throws.
     */
    public static void showShareMenu(Context context, final ShareParams params, MenuHelper.MenuOptions options) {
        final Activity activity = (Activity)AppContext.getContext();
        // Region 0 selects the plugins registered for China, and any other value selects the
        // international set.
        boolean isDomestic = SettingsHolder.getRegion() == 0;
        final ArrayList<KTPlugin> pluginList = KTSNS.pluginsWithActionSupported(context, "postStatus",
                isDomestic ? "China" : "International");
        MenuImpl menu = null;
        final HashMap<String, String> pluginByTarget = new HashMap<String, String>();
        final ArrayList<String> availableSNSs = new ArrayList<String>();
        final ArrayList<Integer> priorityList = new ArrayList<Integer>();
        for (KTPlugin plugin : pluginList) {
            String pluginName = plugin.getName(context);
            int priority = plugin.getPriority(context);
            // Each target of a plugin becomes its own entry, and availableSNSs and priorityList
            // grow together so a target's priority sits at the same index. A target returned by
            // two plugins is listed twice and maps to the later plugin.
            String[] targets = KTSNS.shareableTargets(context, pluginName);
            for (int i = 0; i < targets.length; i++) {
                pluginByTarget.put(targets[i], pluginName);
                availableSNSs.add(targets[i]);
                priorityList.add(priority);
            }
        } 
        // Friend-request targets are merged only when the params ask for friends, and only targets
        // not already listed are added, so a target that can also post a status keeps its
        // post-status plugin.
        if (params.showFriends) {
        	ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(context, "requestFriends",
    				isDomestic ? "China" : "International");
        	for (KTPlugin plugin : plugins) {
                String pluginName = plugin.getName(context);
                int priority = plugin.getPriority(context);
                String[] targets = KTSNS.shareableTargets(context, pluginName);
                for (int i = 0; i < targets.length; i++) {
                    if (!pluginByTarget.containsKey(targets[i])) {
                        pluginByTarget.put(targets[i], pluginName);                        
                        // insert before the first target whose priority is not higher, else append
                        int count = availableSNSs.size();
                        for (int j = 0; j < count; j++) {
                        	// priorityList keeps step with availableSNSs; for example priorities
                        	// [5,3] with a new priority of 4 insert at index 1.
                        	if (priorityList.get(j)<=priority) {
                        		availableSNSs.add(j, targets[i]);
                        		priorityList.add(j, priority);
                        		break;
                        	}
                        }
                        // An unchanged size means no slot was found, because every listed priority
                        // was higher or the list was empty, so the target goes last. For example,
                        // priorities [5,3] with a new priority of 2 append at index 2.
                        if (count == availableSNSs.size()) {
                        	availableSNSs.add(targets[i]);
                        	priorityList.add(priority);
                        }
                    }
                }
            } 
		}

        // The menu is built when at least one post-status plugin exists or friends were requested;
        // otherwise nothing is shown and options is left as it was.
        if ((pluginList != null && !pluginList.isEmpty()) || params.showFriends) {
            menu = new MenuImpl(context);
            for (int k = 0; k < availableSNSs.size(); k++) {
                String target = availableSNSs.get(k);
                String pluginName = pluginByTarget.get(target);
                MenuItemImpl menuItem = new MenuItemImpl(context);
                Drawable icon = KTSNS.localizedIcon(activity, pluginName, "medium", target);
                menuItem.setIcon(icon);
                menuItem.setTitle(KTSNS.localizedName(activity, pluginName, target));
                // The item id is the index into availableSNSs, and the selection listener uses it
                // to look the target back up; the list does not change after this loop, so the
                // lookup stays valid.
                menuItem.setItemId(k);
                menu.addItem(menuItem);
            }
            options.menu = menu;
            options.listener = new PopupMenu.ActionListener() {
                @Override
                public void onMenuItemSelect(PopupMenu menu, MenuItem item) {
                    String target = availableSNSs.get(item.getItemId());
                    String pluginName = pluginByTarget.get(target);
                    // A friend-request plugin chosen while invites are enabled and friends were
                    // requested posts an invite event that names the plugin instead of sharing;
                    // every other choice shares through postToSns.
                    if (Features.snsInviteEnabled && params.showFriends && KTSNS.isActionSupported(AppContext.getContext(),
                                                pluginName, "requestFriends")) {
                    		Event event = new Event("kt.friend.snsinv");
                    		event.pluginName = pluginName;
                    		NotificationCenter.postNotification(event);
                    } else {
                        postToSns(pluginName, target, params.image, params);
                    }
                }

                @Override
                public void onMenuDismiss(PopupMenu menu) {
                }
            };
            MenuHelper.showMenu(activity, options);
        }
    }

    /**
     * Marks the app as sharing and records the start event with the target before posting. The
     * link comes from params and the title is the app name. Any posted image comes from the app
     * icon URL, in the form given by the plugin's image.path.type property.
     */
    public static void postToSns(final String pluginName, final String target, Object image, final ShareParams params) {
    	final String link = params.link;
        AppState.setSharing(true);
        HashMap<String, String> snsParam = new HashMap<String, String>();
        snsParam.put("sns", target);

        AnalyticsTracker.trackEvent(AppContext.getContext(), params.shareStartEvent, snsParam);

        final Activity activity = (Activity)AppContext.getContext();
        final KTPluginExecutor.Callback callback = new KTPluginExecutor.Callback() {

            @Override
            public void onExecutionSuccess(Object result) {
                HashMap<String, String> successParam = new HashMap<String, String>();
                successParam.put("sns", target);
                AnalyticsTracker.trackEvent(AppContext.getContext(), params.shareSuccessEvent, successParam);

                TextFormatter.showToast(R.string.shareSucceeded);
                // The reward claim runs only after a successful post. A granted reward refreshes
                // the user info, and a failed claim is only logged, so the share result reported
                // to the caller is unchanged.
                if(params.shouldClaimReward) {
                	RewardRequest.claimShareReward(params.rewardId, new KTNetRequestListener() {
						
						@Override
						public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
							if (success) {
								GameReward reward = (GameReward)data;
								if (reward.hasReward){
									UserManager.getInstance().refreshUserInfo();									
								}
							} else {
								KTLog.d("KTSNSUtils", "request reward to sns share fail");
								
							}
						}
					});
                	
                }
                // The caller's callback runs once the toast is shown and the reward request is
                // sent, without waiting for the reward response.
                if (params.callback != null) {
                	params.callback.onExecutionSuccess(result);
                }
            }

            @Override
            public void onExecutionFailure(KTPluginError error) {
            	// Each listed error code maps to its own toast, and the first one inserts the
            	// plugin's localized name into a format string. Any other code falls back to the
            	// generic share-failed toast, and the caller's callback runs after the switch in
            	// every case.
            	switch (error.code) {
				case 11001:
					TextFormatter.showToast(String.format(
							TextFormatter.normalizeFormat(activity.getString(R.string.snsErrorFormat)),
							KTSNS.localizedName(activity, pluginName, null)));
					break;
				case 11005:
					TextFormatter.showToast(R.string.shareFailed);
					break;
				case 11008:
					TextFormatter.showToast(R.string.shareDeniedMessage);
					break;
				case 11009:
					TextFormatter.showToast(R.string.shareBlockedMessage);
					break;
				default:
					TextFormatter.showToast(R.string.shareFailed);
					break;
				}
                if (params.callback != null) {
                	params.callback.onExecutionFailure(error);
                }
            }
        };

        String title = BaseInfo.appName;
        String message;
        // A null or empty title falls back to the app download URL as the message text.
        if (TextUtils.isEmpty(params.title)) {
        	message = BaseInfo.appDownloadUrl;
        } else {
            message = params.title;
        }

        
        String type = (String)KTSNS.getProperty(activity, pluginName, "image.type");
        String pathType = (String)KTSNS.getProperty(activity,pluginName, "image.path.type");
        String path = null;
        
        String appIcon = BaseInfo.appIconUrl; 
        
        // With no path type the plugin gets no image. Otherwise the type decides whether it gets a
        // resized icon URL, a cached file path or a loaded bitmap.
        if(TextUtils.isEmpty(pathType)) {
        	KTSNS.postStatus(activity, pluginName, target, title, link, null, message, callback);
        } else if ("url".equals(pathType)) {
        	
        	if ("photo".equals(type)) {
        	}
        	// Without an icon URL the status is still posted, only without an image.
        	if (!TextUtils.isEmpty(appIcon)) {
        		String imgUrl = UrlUtils.resolveUrl(
        				appIcon, ImageSettings.defaultSize,
        				ImageSettings.defaultSize);
        		KTLog.d("KTSNSUtils", "appIconUrl =" + imgUrl);
        		KTSNS.postStatus(activity, pluginName, target, title, link,
        				imgUrl, message, callback);
        	} else {
        		KTSNS.postStatus(activity, pluginName, target, title, link,
        				null, message, callback);
        	}
        	
        	
        } else if ("path".equals(pathType)) {
        
        	if ("photo".equals(type)) {
        	}
        	// The icon URL is resized to the default size before the cache lookup, and the load
        	// below uses the same resized URL, so both refer to the same cache entry.
        	path = ImageCache.getCachedImagePath(UrlUtils.resolveUrl(appIcon, ImageSettings.defaultSize, ImageSettings.defaultSize));
        	
        	if (!TextUtils.isEmpty(path)) {
        		KTSNS.postStatus(activity, pluginName, target, title,
        				link, path, message, callback);
        	}
        	else {
        		// load the icon into the cache, then retry reading its cached path
        		ImageCacheManager.getThumbCache().loadBitmap(UrlUtils.resolveUrl(appIcon, ImageSettings.defaultSize, ImageSettings.defaultSize), new BitmapLoadListener() {
					
					@Override
					public void onLoadFinished(Bitmap bitmap) {
			        	String imgPath = null;
						if (bitmap!=null) {							
							int retryCount = 0;
				            // The loop polls the cache up to three times, 500 ms apart, and stops
				            // at the first non-empty path. If every try fails or the bitmap is
				            // null, the status is posted with a null path.
				            while (retryCount++ < 3) {
				            	imgPath = ImageCache.getCachedImagePath(UrlUtils.resolveUrl(BaseInfo.appIconUrl, ImageSettings.defaultSize, ImageSettings.defaultSize));
				            	if (!TextUtils.isEmpty(imgPath)) {
				            		break;
				            	}
				            	try {
				            		Thread.sleep(500);
								} catch (Exception e) {
								}
				            	
				            }
						}
						KTSNS.postStatus(activity, pluginName, target, title,
		        				link, imgPath, message, callback);
					}
					
					@Override
					public void onLoadStart() {
						
					}
				});
        	}
        
        } else if ("data".equals(pathType)) {
        	if ("photo".equals(type)) {
        	}
        	
        	ImageCacheManager.getThumbCache().loadBitmap(UrlUtils.resolveUrl(appIcon, ImageSettings.defaultSize, ImageSettings.defaultSize), new BitmapLoadListener() {
				
				@Override
				public void onLoadFinished(Bitmap bitmap) {
					// When loading fails, the bitmap from SysUtils.loadAppIcon is posted in its
					// place.
					if (bitmap==null) {						
						bitmap = SysUtils.loadAppIcon(activity);
					}
					KTSNS.postStatus(activity, pluginName, target, title,
	        				link, bitmap, message, callback);

				}
				
				@Override
				public void onLoadStart() {
					
				}
			});
        }
    }
      
    
}
