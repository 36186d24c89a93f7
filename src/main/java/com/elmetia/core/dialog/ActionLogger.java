package com.elmetia.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.lanvotec.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.Features;
import com.elmetia.login.LoginManager;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.ViewItem;

/**
 * Controller of the community window: builds MainWindow inside a DialogWindow, selects the tab an
 * intent names, opens pages on the window's navigator and closes it (action 1000). It also keeps
 * the LoadingView that pages show their loading on.
 */
public class ActionLogger {
	private static ActionLogger instance;
	private static LoadingView currentView;
	private MainWindow window;

	public static synchronized ActionLogger getInstance() {
		if (instance == null) {
			instance = new ActionLogger();
		}
		return instance;
	}

	/** The open window, or null; a window that was closed (its views released) is dropped. */
	private MainWindow window() {
		if (window != null && window.getView() == null) {
			window = null;
		}
		return window;
	}

	static DialogWidget getNavigator() {
		MainWindow w = getInstance().window();
		return w == null ? null : w.getNavigator();
	}

	public static void launch() {
		launch(null);
	}

	/** Opens the window (or reuses the open one) on the tab the extra "target-module" names. */
	public static void launch(Intent intent) {
		Context context = AppContext.getContext();
		ActionLogger logger = getInstance();
		MainWindow w = logger.window();
		boolean created = w == null;
		if (created) {
			w = logger.window = new MainWindow(context);
			DialogWindow dialog = new DialogWindow(context, w);
			dialog.show();
			// the window fills the screen; MainWindow centres its content at computeDialogSize
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			AppState.getInstance().setShowing(true);
		}
		int defaultTab = Features.homeEnabled ? 1000 : 1004;
		int tab = intent == null ? defaultTab : intent.getIntExtra("target-module", defaultTab);
		if (created || Features.communityEnabled) {
			w.onShow();
			w.selectTab(tab);
			if (w.getNavigator().getPageCount() == 0) {
				w.selectTab(defaultTab);
			}
		}
		log(intent == null || intent.getStringExtra("action") == null ? "launch" : intent.getStringExtra("action"));
	}

	/** Records an action; 1000 closes the window. */
	public static void logAction(int action) {
		log("action " + action);
		if (action == 1000) {
			MainWindow w = getInstance().window();
			if (w != null) {
				w.closeWindow(AppContext.getContext());
			}
		}
	}

	public static void log(String action) {
		KTLog.v("ActionLogger", action);
	}

	public static void setCurrentView(LoadingView view) {
		currentView = view;
	}

	public static LoadingView getCurrentView() {
		return currentView;
	}

	/** A dialog page over the window hides the window's plugin-error entry while it shows. */
	public static void setPageVisible(Context context, boolean visible) {
		MainWindow w = getInstance().window();
		if (w != null) {
			w.setupCommunityEntry(context, visible);
		}
	}

	/** The expired login is dropped, so the profile tab offers the login page. */
	public static void onTokenExpired() {
		if (LoginManager.isLoggedIn()) {
			LoginManager.logout();
		}
	}

	/** Pushes a page on the window's navigator, opening the window first when it is closed. */
	public void open(Context context, ViewItem page, Animation enterAnim, Animation exitAnim) {
		if (window() == null) {
			launch();
		}
		window.getNavigator().push(context, page, enterAnim, exitAnim);
	}
}
