/*
 * Static helpers used by pages to show dialogs and other pages. They build login and
 * account-selection pages, open in-app targets, size dialogs from screen metrics and resources,
 * find views and items in list views, route users to login when they are not logged in, and open
 * full-screen image viewers. Most helpers take a BasePage as the host and call its showPage,
 * redirect, onShow or onHide. Helpers that start network requests check page.isFinishing in the
 * callback before touching the page. The two image helpers post their work to the main looper.
 */
package com.elmetia.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.DialogUtils;
import com.elmetia.account.api.AccountApi;
import com.elmetia.account.ui.AccountSelectView;
import com.elmetia.account.ui.LoginView;
import com.elmetia.community.topic.TopicDetailPage;
import com.elmetia.core.api.RewardRequest;
import com.elmetia.core.AppContext;
import com.elmetia.core.CountryManager;
import com.elmetia.core.Features;
import com.elmetia.core.ListItem;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.style.StyleProvider;
import com.elmetia.style.StyleSize;
import com.elmetia.style.StyleTarget;
import com.elmetia.page.BasePage;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginState;
import com.elmetia.login.SsoManager;
import com.elmetia.model.LoginArgs;
import com.elmetia.model.ResultMessage;
import com.elmetia.model.SsoState;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.user.page.ModelPage;
import com.elmetia.tools.PickerState;
import com.elmetia.tools.TextFormatter;
import com.elmetia.tools.Tools;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.popup.PopupItem;
import com.elmetia.widget.popup.MenuImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class PageUtils {

	/**
	 * A null settings object is replaced with a default LoginState. The same object is stored in
	 * the page parameters and then given the built page as its handler.
	 */
	public static final BasePage createLoginPage(LoginState settings) {
		if (settings == null) {
			settings = new LoginState();
		}
		BasePage view = null;
		ArrayList<SsoState> accountList = SsoManager.loadAccounts(
				AppContext.getContext(), true);
		HashMap<String, Object> pageParams = new HashMap<String, Object>();
		pageParams.put("login_settings", settings);
		// Account selection is offered only when saved accounts were loaded (even an empty list
		// counts), there is no login token, and the LoginManager feature is off. Otherwise the
		// plain login page is built.
		if (accountList != null
				&& TextUtils.isEmpty(Tools.getLoginToken())
				&& !LoginManager.isFeatureEnabled()) {
			pageParams.put("userModels", accountList);
			view = new AccountSelectView(AppContext.getContext(), null, pageParams);
		} else {
			view = new LoginView(AppContext.getContext(), null, pageParams);
		}
		
		settings.handler = view;
		
		return view;
	}

	public static final void openMessageBox() {
		if (Features.messageBoxEnabled) {
			Intent intent = new Intent();
			intent.putExtra("action",
					"action-open-msgbox");
			// Outside standalone mode the intent also carries target-module 1004. When the message
			// box is disabled, launch runs with no intent at all.
			if (!Features.standalone) {
				intent.putExtra("target-module",
						1004);
			}
			ActionLogger.launch(intent);
		} else {
			ActionLogger.launch();
		}
	}

	public static void clearChildFocus(ViewGroup container) {
		if (container != null) {
			int count = container.getChildCount();
			// Clears focus on direct children only; deeper descendants are not visited.
			for (int i = 0; i < count; i++) {
				View child = container.getChildAt(i);
				child.clearFocus();
			}
		}
	}

	public static void clearFocusOnScroll(AbsListView view) {
		if (view != null) {
			// setOnScrollListener holds a single listener, so this replaces any scroll listener
			// already set on the view.
			view.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Focus is cleared only when a finger-driven scroll starts, not during flings
					// or idle states.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
						clearChildFocus(view);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}
	}

	public static final void showError(Object error) {
		// Errors that are not KTError, null included, are dropped without a message.
		if (error instanceof KTError) {
			TextFormatter.showToast(((KTError) error).description);
		}
	}

	public static final void redirectToLogin(BasePage handler) {
		redirectToLoginWith(handler, new LoginState());
	}

	public static final void redirectToLoginWith(BasePage handler,
			LoginState settings) {
		// handler must be non-null; the login page is built first and then pushed through the
		// handler's redirect.
		BasePage loginView = PageUtils
				.createLoginPage(settings);
		handler.redirect(
				AppContext.getContext(), loginView);
	}

	public static final void showModel(BasePage page, Object model) {
		if (model != null) {
			// Only User models open a page. Any other model type, or a null page, is ignored.
			if (model instanceof User
					&& page != null) {
				Context context = AppContext.getContext();
				HashMap<String, Object> pageParams = new HashMap<String, Object>();
				pageParams.put("model", model);
				BasePage userPage = new ModelPage(context,
						null, pageParams);
				page.showPage(context, userPage);
			}
		}
	}

	/**
	 * Opens the in-app target a message names: "msgbox" the message box, "topic:<id>" that topic
	 * (fetched, then shown over the page); other targets are ignored. The first two arguments are
	 * not used (the callers pass null).
	 */
	public static void openTarget(Object source, Object extra, String target, final BasePage page) {
		if (TextUtils.isEmpty(target)) {
			return;
		}
		if ("msgbox".equals(target)) {
			openMessageBox();
		} else if (target.startsWith("topic:") && page != null) {
			// The prefix "topic:" is six characters long, so "topic:42" requests topic "42".
			RewardRequest.getTopic(target.substring(6), new KTNetRequestListener() {
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object data, Object error) {
					// The page may have closed while the request ran, so the result is discarded
					// in that case.
					if (page.isFinishing()) {
						return;
					}
					if (succeeded && data != null) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("model", data);
						page.showPage(page.getContext(), new TopicDetailPage(page.getContext(), null, params));
					} else {
						showError(error);
					}
				}
			});
		}
	}

	public static final int[] computeDialogSize(Context context,
			int margin, float ratio) {
		// Worked example for a 1080x1920 portrait screen with margin 40 and ratio 1.5. The short
		// side is 1080-80 = 1000, the long side is 1000*1.5 = 1500, and the cap is 1920-80 = 1840,
		// so the result is {1000, 1500}. A ratio of 2 would give 2000, which is clamped to 1840.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int shortSide = Math.min(screenWidth, screenHeight) - margin * 2;
		int longSide = (int) (shortSide * ratio);
		int maxLongSide = Math.max(screenWidth, screenHeight) - margin * 2;
		if (longSide > maxLongSide) {
			longSide = maxLongSide;
		}
		// The result is ordered {width, height}: in landscape the long side becomes the width,
		// otherwise it becomes the height.
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return new int[] { landscape ? longSide : shortSide,
				landscape ? shortSide : longSide };
	}

	public static final void applyDefaultStyle(StyleTarget target) {
		target.setStyle(StyleProvider.defaultStyle());
		target.setSize(new StyleSize(6, 18));
	}

	public static int getDialogWidth() {
		Context context = AppContext.getContext();
		Resources res = AppContext.getContext()
				.getResources();
		// The float cast keeps the ratio fractional: with resources 3 and 2, the ratio is 1.5,
		// whereas integer division would give 1. Each call recomputes the size from the current
		// metrics and orientation.
		int[] size = PageUtils.computeDialogSize(context,
				res.getDimensionPixelSize(R.dimen.dialog_margin),
				res.getInteger(R.integer.dialog_ratio_numerator)
						/ (float) res.getInteger(R.integer.dialog_ratio_denominator));
		return size[0];
	}

	public static int getDialogHeight() {
		Context context = AppContext.getContext();
		Resources res = AppContext.getContext()
				.getResources();
		int[] size = PageUtils.computeDialogSize(context,
				res.getDimensionPixelSize(R.dimen.dialog_margin),
				res.getInteger(R.integer.dialog_ratio_numerator)
						/ (float) res.getInteger(R.integer.dialog_ratio_denominator));
		return size[1];
	}

	public static final View findViewForItem(AdapterView container, Object item) {
		if (container != null) {
			int min = container.getFirstVisiblePosition();
			int max = container.getLastVisiblePosition();
			// Searches only the visible rows and compares items by identity, not equals.
			// AdapterView children hold only those visible rows, so with the first visible
			// position 10, the item at position 12 is child 2. Off-screen or missing items give
			// null.
			for (int i = min; i <= max; i++) {
				if (container.getItemAtPosition(i) == item) {
					return container.getChildAt(i - min);
				}
			}
		}
		return null;
	}

	public static final ListItem findBoundItem(
			AdapterView container, String id) {
		ListItem item = TargetListAdapter.fromListView(container).findItemById(
				id);
		// A disabled item is reported as missing.
		if (item != null && item.isEnabled())
			return item;
		return null;
	}

	public static View createTextItem(Context context, String text,
			ViewGroup parent) {
		TextView v = null;
		// Returns null when the context is not an Activity. The view is inflated without a parent
		// and is not attached to one.
		if (context instanceof Activity) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			int layoutId = R.layout.text_item;
			v = (TextView) inflater.inflate(layoutId, null);
			v.setText(text);
		}
		return v;
	}

	public static void handleTokenExpired(BasePage page, int action,
			LoginState options) {
		if (page != null) {
			Context context = AppContext.getContext();
			KTLog.v("YpPageUtils", "processUserTokenExpired " + page.getClass().getName());
			// Action 1 shows a toast and navigates with no arguments. Action 2 shows a toast and
			// marks the login as pending before redirecting. Action 3 redirects without a toast,
			// and a null options object is turned into a default LoginState in createLoginPage.
			// Any other action value only logs.
			switch (action) {
			case 1:
				TextFormatter.showToast(R.string.token_expired);
				page.getNavigator().navigate(context, null, null);
				break;
			case 2:
				TextFormatter.showToast(R.string.token_expired);
				if (options == null) {
					options = new LoginState();
				}
				options.pending = true;
				redirectToLoginWith(page, options);
				break;
			case 3:
				redirectToLoginWith(page, options);
			default:
			}

		}
	}

	public static void setBadgeVisible(BasePage page, int viewId, boolean visible) {
		if (page != null && !page.isFinishing()) {
			View container = page.getContentView();
			if (container != null) {
				View view = container.findViewById(viewId);
				if (view != null) {
					// The badge is looked up inside the view found by viewId; only that outer view
					// is checked for null.
					View bv = view.findViewById(R.id.badge);
					int visibility = visible ? View.VISIBLE : View.GONE;
					bv.setVisibility(visibility);
				}
			}
		}
	}

	public static void showCountryPicker(Context context, LoginArgs current,
			MenuHelper.MenuOptions options) {
		LoginArgs sel = current == null ? CountryManager.findByCode(context,
				context.getResources().getConfiguration().locale.getCountry())
				: current;
		ArrayList<LoginArgs> countries = CountryManager.getCountries(context);
		MenuImpl popup = new MenuImpl(context);
		int index = 0;
		for (LoginArgs item : countries) {
			PopupItem ppItem = new PopupItem(context);
			// For a name "France" with code "33", the title reads "France( +33 )". The popup index
			// matches the position in the country list.
			ppItem.setTitle(item.name + "( +" + item.code + " )");
			ppItem.setIndex(index);
			ppItem.setCountry(item);
			// The selected country is the one passed in, or else the one matching the device
			// locale's country. If neither exists, no country is selected.
			if (sel != null && item.countryCode.equalsIgnoreCase(sel.countryCode))
				options.selectedIndex = index;
			popup.addItem(ppItem);
			index++;
		}
		options.menu = popup;
		// The context must be an Activity, or the cast fails. options.menu is set before the menu
		// is shown.
		MenuHelper.showMenu((Activity) context, options);
	}

	public static void showImageData(final byte[] data, final String path, final String url,
			final BasePage page) {
		if (data == null && path == null && url == null)
			return;

		// Posting to the main looper lets callers run on any thread; the callback runs once, for
		// the single empty message.
		new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Context context = AppContext.getContext();
				Intent intent = new Intent();
				HashMap<String, Object> params = null;
				// Raw bytes travel in the page parameters, while the path and URL travel as intent
				// extras. Empty strings are not added.
				if (data != null) {
					params = new HashMap<String, Object>();
					params.put("image_data", data);
				}
				if (!TextUtils.isEmpty(path))
					intent.putExtra("image_path", path);
				if (!TextUtils.isEmpty(url))
					intent.putExtra("image_url", url);
				
				// The calling page is hidden just before the dialog shows and is shown again when
				// the dialog's window goes away.
				final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
					@Override
					public void onDetachedFromWindow() {
						// show the calling page again once the viewer is gone
						if (page != null)
							page.onShow(AppContext.getContext());
					}
				};
				BasePage imagePage = new ImageDataPage(
						context, intent, params);
				DialogWidget widget = new DialogWidget(context) {
					@Override
					public void onClose(Context context) {
						super.onClose(context);
						// Closing the widget dismisses the dialog that hosts it, which in turn
						// ends the viewer.
						DialogUtils.dismiss(dialog);
					}
				};
				
				
				dialog.setContentView(widget.getContentView());
				widget.push(context, imagePage, null, null);
				if (page != null)
					page.onHide(context);
				dialog.show();
				// The window animation is set after show, once the dialog's window exists.
				dialog.getWindow().setWindowAnimations(R.style.image_viewer_animation);
				return false;
			}
		}).sendEmptyMessage(0);
	}

	public static void showImageDialog(final ContentResolver resolver,
			final Object value) {
		if (value == null)
			return;

		// Sets the picker busy flag and mode 1 on the calling thread, before the viewer is posted.
		PickerState.setBusy(true);
		PickerState.setMode(1);

		new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Context context = AppContext.getContext();
				Intent intent = new Intent();
				// A String is sent as a path only when it is non-empty, and a Uri is sent as-is.
				// Any other type leaves the intent without a path.
				if (value instanceof String) {
					if (!TextUtils.isEmpty((String) value)) {
						intent.putExtra("image_path", (String) value);
					}
				} else if (value instanceof Uri) {
					intent.putExtra("image_path", (Uri) value);
				}

				Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				BasePage imagePage = new ImageUploadPage(
						context, resolver, intent, null);
				DialogWidget widget = new DialogWidget(context) {
					@Override
					public void onClose(Context context) {
						DialogUtils.dismiss(dialog);
					}
				};

				dialog.setContentView(widget.getContentView());
				widget.push(context, imagePage, null, null);
				dialog.show();

				return false;
			}
		}).sendEmptyMessage(0);
	}

	public static boolean checkLogin(BasePage page) {
		return checkLoginWithOptions(page, new LoginState());
	}

	public static boolean checkLoginWithOptions(BasePage page, LoginState options) {
		// Checking login this way uses action 3, so a logged-out user is redirected to login
		// without a toast.
		return checkLoginOrRedirect(page, 3, options);
	}

	public static boolean checkLoginOrRedirect(BasePage page, int action, LoginState options) {
		// Returns false after handing off to handleTokenExpired; the caller should stop its own
		// work then.
		if (!LoginManager.isLoggedIn()) {
			handleTokenExpired(page, action, options);
			return false;
		}
		return true;
	}

	/**
	 * Shows the loading state right away and returns the value from AccountApi.checkAccount. The
	 * loading state is hidden only if the page is still open when the reply arrives.
	 */
	public static int requestLogin(final Context context, final BasePage page) {
		page.showLoading();
		return AccountApi.checkAccount(new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request,
					boolean success, Object data, Object error) {
				if (page.isFinishing()) {
					return;
				}
				page.hideLoading();
				// When success is true, the data is treated as a ResultMessage and its message is
				// shown in a dialog. Otherwise the error object goes to showError, which only
				// toasts a KTError.
				if (success) {
					ResultMessage res = (ResultMessage) data;
					MessageDialog dialog = new MessageDialog(
							AppContext.getContext(), res.message, null);
					page.showPage(context, dialog);
				} else {
					showError(error);
				}
			}
		});
	}

}
