package com.elmetia.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.common.LoadingParam;
import com.elmetia.core.dialog.ActionLogger;
import com.elmetia.core.dialog.DialogFactory;
import com.elmetia.core.dialog.LoadingView;
import com.elmetia.core.dialog.MenuHelper;
import com.elmetia.framework.IPage;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.ViewItem;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * One screen in a DialogWidget stack. Its view is built on first use: the frame from createView
 * (null gives the body alone), the getLayoutId() body put in the frame's page_body, the
 * getEventIds() views wired to onClick, then onViewCreated. Events it observes reach onEvent.
 */
public abstract class BasePage extends ViewItem implements IPage, Observer, View.OnClickListener {
	private Context context;
	private Intent intent;
	protected HashMap<String, Object> params;
	private View contentView;
	private boolean finishing;
	private ActionLogger actionLogger;
	/** The page's pending requests; the loading layer's cancel and onClose cancel them. */
	protected final LoadingParam loadingParam = new LoadingParam();

	public BasePage(Context context) {
		this(context, null, null);
	}

	public BasePage(Context context, Intent intent) {
		this(context, intent, null);
	}

	public BasePage(Context context, Intent intent, HashMap<String, Object> params) {
		this.context = context;
		this.intent = intent != null ? intent : new Intent();
		this.params = params != null ? params : new HashMap<String, Object>();
	}

	public Context getContext() {
		return context;
	}

	public Intent getIntent() {
		return intent;
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	/** The body layout put in the frame, or 0 for none. */
	protected int getLayoutId() {
		return 0;
	}

	/** The frame around the body; by default the dialog frame when shouldShowTitleBar(), else none. */
	protected View createView(Context context) {
		return shouldShowTitleBar() ? DialogFactory.createDialogView(context, this, new DialogFactory.DialogConfig()) : null;
	}

	protected boolean shouldShowTitleBar() {
		return false;
	}

	/** Ids of views whose clicks go to onClick; null for none. */
	protected int[] getEventIds() {
		return null;
	}

	/** The view is built and holds the body; getContentView() already returns it. */
	protected void onViewCreated(Context context, View view) {
	}

	@Override
	public View getContentView() {
		if (contentView == null && !finishing) {
			View frame = createView(context);
			int layoutId = getLayoutId();
			ViewGroup body = null;
			if (frame == null) {
				frame = body = new FrameLayout(context);
			} else {
				body = (ViewGroup) frame.findViewById(R.id.page_body);
				if (body == null && frame instanceof ViewGroup) {
					body = (ViewGroup) frame;
				}
			}
			if (layoutId != 0) {
				LayoutInflater.from(context).inflate(layoutId, body, true);
			}
			contentView = frame;
			int[] ids = getEventIds();
			if (ids != null) {
				for (int id : ids) {
					View v = frame.findViewById(id);
					if (v != null) {
						v.setOnClickListener(this);
					}
				}
			}
			onViewCreated(context, frame);
		}
		return contentView;
	}

	@Override
	public void onClick(View v) {
	}

	protected void onEvent(Event event) {
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Event && !finishing) {
			onEvent((Event) data);
		}
	}

	/** Pushes the page onto this page's stack. */
	public void showPage(Context context, BasePage page) {
		DialogWidget navigator = getNavigator();
		if (navigator != null) {
			navigator.push(context, page, null, null);
		}
	}

	@Override
	public void showDialog(Context context, BasePage dialog) {
		showPage(context, dialog);
	}

	/** Puts the page in this page's place (e.g. the login page). */
	public void redirect(Context context, BasePage page) {
		DialogWidget navigator = getNavigator();
		if (navigator != null) {
			navigator.replace(context, page, null, null);
		}
	}

	/** Back: closes this page, or the stack on its root page. */
	public void goBack(Context context) {
		if (getNavigator() != null) {
			getNavigator().pop(context);
		}
	}

	/** Closes the whole stack this page is in. */
	public void finishAll(Context context) {
		if (getNavigator() != null) {
			getNavigator().onClose(context);
		}
	}

	public boolean isFinishing() {
		return finishing;
	}

	/** The page leaves its stack: it stops observing, its pending requests are cancelled and their loading layer hidden. */
	@Override
	public void onClose(Context context) {
		finishing = true;
		NotificationCenter.removeObserver(this);
		loadingParam.cancel();
		hideLoading();
	}

	/** Shows the loading layer of the dialog that hosts the window. */
	public void showLoading() {
		LoadingView view = ActionLogger.getCurrentView();
		if (view != null && !finishing) {
			view.showLoading(loadingParam);
		}
	}

	public void hideLoading() {
		LoadingView view = ActionLogger.getCurrentView();
		if (view != null) {
			view.hideLoading();
		}
	}

	/** Lays the shown view out again after its content changed. */
	public void refresh() {
		if (contentView != null) {
			contentView.requestLayout();
			contentView.invalidate();
		}
	}

	/** Called when the page may hold stale data; no-op here. */
	public void refreshIfNeeded() {
	}

	/** Hides the loading layer and shows the page's empty view (emptyLayout or emptyText). */
	public void showEmptyState() {
		hideLoading();
		View view = contentView == null ? null : contentView.findViewById(R.id.emptyLayout);
		if (view == null && contentView != null) {
			view = contentView.findViewById(R.id.emptyText);
		}
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public ActionLogger getActionLogger() {
		return actionLogger != null ? actionLogger : ActionLogger.getInstance();
	}

	public void setActionLogger(ActionLogger actionLogger) {
		this.actionLogger = actionLogger;
	}

	/** Fills the defaults of a popup: a page that names no menu gets the row menu (delete). */
	public void setupMenuOptions(MenuHelper.MenuOptions options) {
		if (options.menu == null && options.menuResId == 0) {
			options.menuResId = R.menu.ui_row_menu;
		}
	}
}
