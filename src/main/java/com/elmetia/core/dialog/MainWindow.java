/*
 * Builds the community window's root view: a transparent full-screen FrameLayout with a centred
 * panel that holds the navigator's pages and a tab bar whose tabs depend on Features flags. It
 * observes avatar, token-expiry and new-message notifications and updates the avatar tab, badges
 * or selection in response. Avatar bitmaps are rounded on a worker thread and handed back through
 * a main-looper Handler as message 2. A LoadingView is attached with setListener, which adds the
 * root view to it. closeWindow closes that view and then releases everything, after which the
 * destroyed flag makes late handler messages a no-op.
 */
package com.elmetia.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.analytics.AnalyticsTracker;
import com.elmetia.chat.page.StartupPage;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.Capabilities;
import com.elmetia.core.Features;
import com.elmetia.core.MessageStatus;
import com.elmetia.framework.IPage;
import com.elmetia.friend.FriendManager;
import com.elmetia.friend.page.FriendPage;
import com.elmetia.home.page.HomePage;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.User;
import com.elmetia.action.MsgBoxListPage;
import com.elmetia.action.OpenMsgBoxAction;
import com.elmetia.profile.page.ProfilePage;
import com.elmetia.res.R;
import com.elmetia.tools.TextFormatter;
import com.elmetia.topic.page.TopicPage;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.ShareTouchListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * 一体式界面
 */
public class MainWindow implements Handler.Callback, Observer {
	/* 成员 */
	private DialogWidget navigator;

	/* 控件 */
	private TabGroup tabBar;
	/**
	 * Root view built in initView; every findViewById lookup in this class goes through it, and
	 * release sets it to null.
	 */
	private FrameLayout contentView;

	/**
	 * Time in milliseconds of the last back press on the root page, used for the
	 * press-twice-to-exit check.
	 */
	private long lastBackTime;

	/**
	 * The LoadingView that hosts contentView; set by setListener and cleared by release.
	 */
	private LoadingView listener;

	/**
	 * Tied to the main looper so that bitmaps made on a worker thread reach the tab views on the
	 * UI thread; this object is the callback for its messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	/**
	 * Set by release; handleMessage ignores any message that arrives after it is set.
	 */
	private boolean destroyed;

	/**
	 * Navigator and tab bar must exist before initView, which places the navigator's content and
	 * fills the tabs; the new-message topic is only subscribed to when community is enabled.
	 */
	MainWindow(Context context) {
		navigator = new DialogWidget(context);
		tabBar = new TabGroup();
		NotificationCenter.addObserver(this, "kt.avatar.changed");
		NotificationCenter.addObserver(this, "kt.token.expired");
		if (Features.communityEnabled) {
			NotificationCenter.addObserver(this, "kt.newmsgstatus.changed");
		}
		initView(context);
	}

	private void loadAvatar(final Bitmap avatar) {
		if (Features.communityEnabled && avatar != null) {
			new Thread() {
				public void run() {
					Bitmap bitmap = BitmapUtil.createCircleBitmapWithBorder(avatar, 2, Color.WHITE);
					// The message carries the bitmap in obj with arg1 left at 0, so handleMessage
					// passes a zero resId to applyAvatar and the bitmap is used.
					handler.obtainMessage(2, bitmap).sendToTarget();
				}
			}.start();

		}
	}

	/**
	 * 刷新头像
	 * 
	 * @param bitmap
	 */
	private void applyAvatar(ImageView imageView, Bitmap bitmap, int resId) {
		if (Features.communityEnabled) {
			Resources resources = AppContext.getContext().getResources();

			int iconWidth = resources
					.getDimensionPixelSize(R.dimen.lanvotec_community_windows_tab_default_icon_width);
			int iconHeight = resources
					.getDimensionPixelSize(R.dimen.lanvotec_community_windows_tab_default_icon_height);
			float ratio = 0.8f;
			// The icon is a square of 80% of the smaller default dimension; for example, 40 by 36
			// pixels gives (int)(0.8 * 36) = 28.
			int size = (int) (ratio * Math.min(iconWidth, iconHeight));
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			// The image view may not have layout params yet, in which case FrameLayout params of
			// that size are created.
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams(size, size);
			} else {
				layoutParams.width = size;
				layoutParams.height = size;
			}
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A nonzero resource id takes priority over the bitmap; refreshAvatar sends one when
			// no user is logged in.
			if (resId != 0) {
				imageView.setImageResource(resId);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private void initView(final Context context) {
		Resources resources = context.getResources();
		contentView = new FrameLayout(context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				super.onTouchEvent(event);
				// Whether a touch on the transparent area is consumed, and so kept from views
				// below, depends on AppState.touchConsumed, whatever the default handling
				// returned.
				return AppState.touchConsumed;
			}
		};
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);
		contentView.setBackgroundColor(Color.TRANSPARENT);

		// 计算对话框大小
		int ratioWidth = resources.getInteger(R.integer.lanvotec_community_windows_login_shadow_width);
		int ratioHeight = resources.getInteger(R.integer.lanvotec_community_windows_login_shadow_height);
		// Height over width of the configured shadow ratio; for example, integers 4 and 3 give
		// 0.75, which is passed with the border size to computeDialogSize.
		float ratio = ratioHeight / (float) ratioWidth;
		int borderSize = resources
				.getDimensionPixelSize(R.dimen.lanvotec_community_windows_login_shadow_border_width);
		int[] dimens = PageUtils.computeDialogSize(context, borderSize, ratio);
		int windowWidth = dimens[0];
		int windowHeight = dimens[1];

		// The cast means this window can only be built with an Activity context.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View contentLayout = inflater.inflate(R.layout.lanvotec_community_windows_layout, null);
		// Tab栏
		View tabLayout = contentLayout.findViewById(R.id.lanvotec_community_windows_tab_layout);
		if (!Features.communityEnabled) {
			tabLayout.setVisibility(View.GONE);
		}

		// The panel is given the computed size and centred inside the full-screen root.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, windowHeight, Gravity.CENTER));
		contentView.addView(contentLayout);
		ViewGroup extView = (ViewGroup) contentView.findViewById(R.id.lanvotec_community_windows_ext_layout);
		// Reassigning the view's own layout params requests a new layout before the navigator's
		// view is added.
		extView.setLayoutParams(extView.getLayoutParams());
		extView.addView(navigator.getContentView());

		// Runs after the panel is attached, because initTabs looks up the tab container through
		// contentView.
		initTabs(context);

		// At build time no dialog is considered showing, so the entry is visible if the plugin and
		// capability checks pass.
		setupCommunityEntry(context, false);
		refreshMsgIcon();
		View closeView = contentView
				.findViewById(R.id.lanvotec_community_windows_common_bar_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow(context);
			}
		});
	}

	private void initTabs(final Context context) {
		// 初始化Tab-s
		if (Features.communityEnabled) {
			ViewGroup tabLayout = (ViewGroup) contentView
					.findViewById(R.id.lanvotec_community_windows_tab_layout);
			tabBar.setContainer(tabLayout);
			// 首页
			if (Features.homeEnabled) {
				// Every tab's page shares the one navigator, so switching tabs and pushing pages
				// act on the same stack.
				HomePage page = new HomePage(navigator);
				TabItem homeTab = new TabItem(R.drawable.lanvotec_community_windows_tab_icon_home, page) {
					@Override
					public void onSelected() {
						AnalyticsTracker.trackEvent(AppContext.getContext(), "elmetia_community_switchingtab_home",
								null);
					}
				};
				// Tab ids are how later code finds tabs: updateBadges, selectTab and handleMessage
				// all look them up by id.
				homeTab.setTabId(1000);
				tabBar.addTab(homeTab);
			} else {
				// Without the home page, the first tab opens the message box under id 1004;
				// updateBadges chooses 1000 or 1004 by the same flag.
				OpenMsgBoxAction page = new OpenMsgBoxAction(navigator);
				TabItem homeTab = new TabItem(R.drawable.lanvotec_community_windows_tab_icon_msgbox, page) {
					@Override
					public void onSelected() {
						AnalyticsTracker.trackEvent(AppContext.getContext(), "elmetia_community_switchingtab_home",
								null);
					}
				};
				homeTab.setTabId(1004);
				tabBar.addTab(homeTab);
			}

			// 话题
			if (Features.topicEnabled) {
				TopicPage topicPage = new TopicPage(navigator);
				TabItem topicTab = new TabItem(R.drawable.lanvotec_community_windows_tab_icon_topics, topicPage) {
					@Override
					public void onSelected() {
						AnalyticsTracker.trackEvent(AppContext.getContext(), "elmetia_community_switchingtab_topic",
								null);
					}
				};
				topicTab.setTabId(1001);
				tabBar.addTab(topicTab);
			}

			// 私信
			if (Features.chatEnabled) {
				StartupPage chatListPage = new StartupPage(navigator);
				TabItem chatTab = new TabItem(R.drawable.lanvotec_community_windows_tab_icon_privatemsg,
						chatListPage) {
					@Override
					public void onSelected() {
						AnalyticsTracker.trackEvent(AppContext.getContext(), "elmetia_community_switchingtab_chat", null);
					}
				};
				chatTab.setTabId(1005);
				tabBar.addTab(chatTab);
			}

			// 朋友
			if (Features.friendEnabled || Features.topicEnabled) {
				FriendPage friendPage = new FriendPage(navigator);
				TabItem friendTab = new TabItem(R.drawable.lanvotec_community_windows_tab_icon_friends,
						friendPage) {
					@Override
					public void onSelected() {
						AnalyticsTracker.trackEvent(AppContext.getContext(), "elmetia_community_switchingtab_friend",
								null);
					}
				};
				friendTab.setTabId(1002);
				tabBar.addTab(friendTab);
			}

			// 个人页面
			ProfilePage profilePage = new ProfilePage(navigator);
			TabItem profileTab = new TabItem(R.drawable.lanvotec_community_windows_tab_icon_me,
					profilePage) {
				@Override
				public void onSelected() {
					AnalyticsTracker.trackEvent(AppContext.getContext(), "elmetia_community_switchingtab_profile",
							null);
				}
			};
			profileTab.setTabId(1003);
			tabBar.addTab(profileTab);

			// Both run only after all tabs are added, since they find tabs by id.
			refreshAvatar();
			updateBadges();
			tabBar.layoutTabs(context);
		}
	}

	private void updateBadges() {
		if (Features.communityEnabled) {
			// 刷新消息数
			if (Features.homeEnabled) {
				// Which of 1000 or 1004 is looked up follows the same homeEnabled branch that
				// created the tab.
				tabBar.findTabById(1000).setBadgeVisible(MessageStatus.hasNew(1));
			} else {
				tabBar.findTabById(1004).setBadgeVisible(MessageStatus.hasNew(1));
			}
			if (Features.topicEnabled) {
				TabItem profileTab = tabBar.findTabById(1003);
				if (LoginManager.isLoggedIn()) {
					profileTab.setBadgeVisible(MessageStatus.hasNew(2));
				} else {
					profileTab.setBadgeVisible(false);
				}
			}
			if (Features.friendEnabled) {
				TabItem friendTab = tabBar.findTabById(1002);
				if (LoginManager.isLoggedIn()) {
					friendTab.setBadgeVisible(MessageStatus.hasNew(4));
				} else {
					friendTab.setBadgeVisible(false);
				}
			}

			if (Features.chatEnabled) {
				TabItem chatTab = tabBar.findTabById(1005);
				// Unlike the other lookups, the chat tab is null-checked before its badge is set.
				if (chatTab != null) {
					if (LoginManager.isLoggedIn()) {
						chatTab.setBadgeVisible(MessageStatus.hasNew(256));
					} else {
						chatTab.setBadgeVisible(false);
					}
				}
			}
		}
	}

	/**
	 * 释放资源
	 */
	private void release(Context context) {
		// After this runs, contentView, tabBar and navigator are null, and this object is removed
		// as an observer of its notifications.
		AppState.windowShowing = false;
		this.destroyed = true;
		NotificationCenter.removeObserver(this);
		this.listener = null;
		if (navigator != null) {
			navigator.release(context);
		}
		navigator = null;
		if (tabBar != null) {
			tabBar.clearTabs();
		}
		tabBar = null;
		contentView = null;
		if (Features.friendEnabled) {
			FriendManager.reset();
		}
	}

	/**
	 * 刷新头像
	 */
	private void refreshAvatar() {
		if (Features.communityEnabled) {
			if (LoginManager.isLoggedIn()) {
				User user = LoginManager.getLoginUser();
				// A cached avatar is rounded directly. With no cached avatar and no head URL, the
				// default drawable is rounded instead. With a head URL but no bitmap, nothing is
				// done here.
				Bitmap bitmap = user.getAvatar();
				if (bitmap != null) {
					loadAvatar(bitmap);
				} else {
					if (TextUtils.isEmpty(user.headUrl)) {
						// 默认头像
						Resources resources = AppContext.getContext().getResources();
						Bitmap defaultBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.lanvotec_selector_default_avatar))
								.getBitmap();
						loadAvatar(defaultBitmap);
					}
				}
			} else {
				int resId = R.drawable.lanvotec_community_windows_tab_icon_me;
				// Logged-out users get the plain profile icon, sent as arg1 with a null bitmap.
				handler.obtainMessage(2, resId, 0).sendToTarget();
			}
		}
	}

	/**
	 * 刷新消息图标
	 */
	public void refreshMsgIcon() {
		// The message-box marker shows only when newMessageFlag is exactly 1.
		contentView.findViewById(R.id.lanvotec_community_windows_common_bar_community_msgbox_new).setVisibility(
				BaseInfo.newMessageFlag == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选中某个ID的tab项
	 * 
	 * @param tabId
	 */
	public void selectTab(int tabId) {
		// With community on, this selects an existing tab; without it, a message-box list page is
		// pushed onto the navigator instead.
		if (Features.communityEnabled) {
			if (tabBar != null) {
				tabBar.selectById(tabId);
			}
		} else {
			Context context = AppContext.getContext();
			MsgBoxListPage requestPage = new MsgBoxListPage(context, null);
			navigator.push(context, requestPage, null, null);
		}
	}

	public void closeWindow(Context context) {
		// The hosting view is closed before release clears the listener; if none was ever set,
		// only the release runs.
		if (listener != null) {
			listener.close(context);
			AppState.getInstance().setShowing(false);
		}
		if (Features.friendEnabled) {
			FriendManager.setClosing(true);
		}
		release(context);
	}

	/**
	 * 设置社区所有入口
	 * 
	 * @param context
	 */
	void setupCommunityEntry(final Context context, boolean dialogShowing) {
		Hashtable<String, ArrayList<KTPluginError>> plugins = AppContext.getPluginErrors();
		View dialogEntry = contentView.findViewById(R.id.lanvotec_community_windows_dialog_entry);
		// The entry is hidden when there are no plugin errors or the capability check fails;
		// otherwise it is hidden only while a dialog is showing.
		if (plugins.isEmpty() || !Capabilities.has(16384L)) {
			dialogEntry.setVisibility(View.GONE);
		} else {
			dialogEntry.setVisibility(dialogShowing ? View.GONE : View.VISIBLE);
			dialogEntry.setOnTouchListener(new ShareTouchListener());
			dialogEntry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageDialog dialog = new MessageDialog(context, AppContext.getPluginErrorMessage(context), null);
					// The current page is cast to IPage so the error dialog opens on whichever
					// page is on top.
					IPage page = (IPage) navigator.getCurrentPage();
					page.showDialog(context, dialog);
				}
			});
		}
	}

	public void setListener(LoadingView listener) {
		if (listener != null) {
			// The view receives contentView through addView before it is stored, which for a
			// BaseLoadingDialog sets the dialog's content.
			listener.addView(getView());
		}
		this.listener = listener;
	}

	public View getView() {
		return contentView;
	}

	public void onBackPressed(Context context) {
		// A back press pops when there are deeper pages; on the root page it uses the press-twice
		// check.
		if (navigator.getPageCount() > 1) {
			navigator.pop(context);
		} else {
			// Example: a press at 10000 ms shows the toast and stores 10000; a press at 12500 ms
			// is 2500 ms later, which is under 3000, so the window closes. A press at 14000 ms
			// would be 4000 ms later and show the toast again.
			if (System.currentTimeMillis() - lastBackTime < 3000) {
				closeWindow(context);
			} else {
				TextFormatter.showToast(R.string.lanvotec_press_twice_to_exit);
			}
			lastBackTime = System.currentTimeMillis();
		}
	}

	DialogWidget getNavigator() {
		return navigator;
	}

	void onShow() {
		if (tabBar != null) {
			// Each showing starts with no tab selected.
			tabBar.unselectAll();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages posted by an avatar thread that finishes after release are dropped here.
		if (!destroyed) {
			switch (msg.what) {
			case 0x2: // 刷新头像
				if (Features.communityEnabled) {
					TabItem accountTab = tabBar.findTabById(1003);
					if (accountTab != null) {
						applyAvatar(accountTab.getIconView(), (Bitmap) msg.obj, msg.arg1);
					}
				}
				break;
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Event) {
			Event event = (Event) data;
			// 刷新头像
			if (event.isEvent("kt.avatar.changed")) {
				refreshAvatar();
			} else if (event.isEvent("kt.token.expired")) {
				TextFormatter.showToast(R.string.lanvotec_authorize_failed);
				ActionLogger.onTokenExpired();
				// After an expired token, the profile tab (1003) is selected once the toast and
				// log call are done.
				selectTab(1003);
			}

			// Badges are refreshed only with community on, the same condition under which the
			// constructor subscribed to this notification.
			if (Features.communityEnabled) {
				// 新消息通知
				if (event.isEvent("kt.newmsgstatus.changed")) {
					updateBadges();
				}
			}
		}
	}
}
