package com.elmetia.core.dialog;

import android.view.animation.Animation;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.net.ApiRequests;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.ViewItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Gates page navigation and start callbacks on the cancel and pause state, and cancels tracked
 * network requests.
 */
public abstract class LifeCycleObserver implements Observer {
	private boolean started;
	private boolean canceled;
	private boolean paused;

	private DialogWidget primaryStack;

	private DialogWidget secondaryStack;

	private ArrayList<Integer> requestTags;

	public LifeCycleObserver(DialogWidget navigator) {
		this(navigator, null);
	}

	/**
	 * secondaryStack may be null; showAt or pushAt with a nonzero index would then throw.
	 */
	public LifeCycleObserver(DialogWidget primaryStack, DialogWidget secondaryStack) {
		this.primaryStack = primaryStack;
		this.secondaryStack = secondaryStack;
	}

	protected abstract void onStart();

	/**
	 * 添加请求标签
	 * 
	 * @param tag
	 */
	protected void addRequestTag(int tag) {
		// Tags are kept, duplicates included, until cancellation and are never removed.
		synchronized (this) {
			if (requestTags == null) {
				requestTags = new ArrayList<Integer>();
			}
			requestTags.add(tag);
		}
	}

	/**
	 * 收到通知
	 * 
	 * @param event
	 */
	protected void onEvent(Event event) {

	}

	/**
	 * 显示对象
	 * 
	 * @param item
	 *            对象
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void show(ViewItem item, Animation enterAnim, Animation exitAnim) {
		// Although named show, this pushes onto the primary stack through pushAt instead of
		// replacing.
		synchronized (this) {
			pushAt(item, enterAnim, exitAnim, 0);
		}
	}

	/**
	 * 显示对象
	 * 
	 * @param item
	 * @param enterAnim
	 * @param exitAnim
	 * @param primary
	 *            0 使用主导航器, 其它使用副导航器
	 */
	public void showAt(ViewItem item, Animation enterAnim, Animation exitAnim, int primary) {
		synchronized (this) {
			// Ignored after cancel() because cancel() nulls primaryStack, and ignored while
			// paused.
			if (!canceled && !paused && primaryStack != null) {
				DialogWidget navigator = primary == 0 ? primaryStack : secondaryStack;
				navigator.replace(AppContext.getContext(), item, enterAnim, exitAnim);
				// Resets started so the next start() calls onStart() again.
				started = false;
			}
		}
	}

	protected void onPause() {
		KTLog.v(getClass().getSimpleName(), "LifeCycle.OnPause");
		cancelRequests();
	}

	/**
	 * @param item
	 *            对象
	 * @param enterAnim
	 * @param exitAnim
	 * @param primary
	 *            0 使用主导航器, 其它使用副导航器
	 */
	public void pushAt(ViewItem item, Animation enterAnim, Animation exitAnim, int primary) {
		// Pushes a new page, keeping the current one below it, unlike showAt which replaces it.
		synchronized (this) {
			if (!canceled && !paused && primaryStack != null) {
				DialogWidget navigator = primary == 0 ? primaryStack : secondaryStack;
				navigator.push(AppContext.getContext(), item, enterAnim, exitAnim);
				started = false;
			}
		}
	}

	/**
	 * 取消当前所有请求
	 */
	public void cancel() {
		synchronized (this) {
			canceled = true;
			started = false;
			primaryStack = null;
			secondaryStack = null;
			onCanceled();
		}
	}

	/**
	 * 取消的回调
	 */
	protected void onCanceled() {
		KTLog.v(getClass().getSimpleName(), "LifeCycle.Canceled");
		NotificationCenter.removeObserver(this);
		cancelRequests();
	}

	public void start() {
		synchronized (this) {
			// Runs onStart() once per start; never after a cancel.
			if (!started && !canceled && !paused) {
				started = true;
				onStart();
				KTLog.v(getClass().getSimpleName(), "LifeCycle.Started");
			}
		}
	}

	public void pause() {
		// Not synchronized, unlike start(); the flag blocks navigation until resume().
		this.paused = true;
		onPause();
	}

	public void resume() {
		this.paused = false;
		onResume();
	}

	protected void onResume() {
		KTLog.v(getClass().getSimpleName(), "LifeCycle.OnResume");
	}

	protected void cancelRequests() {
		// 取消网络请求
		if (requestTags != null) {
			// Locks this, as addRequestTag does; cancel() already holds it.
			synchronized (this) {
				for (int tag : requestTags) {
					ApiRequests.cancelByTag(tag);
					if (KTLog.isLogOn()) {
						KTLog.v(getClass().getSimpleName(),
								"KTNet-CancelFromRouter(tag=" + tag + ",thread=" + Thread.currentThread().getName()
										+ ")");
					}
				}
			}
		}
	}

	/**
	 * 处理事件通知的回调
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Event) {
			onEvent((Event) data);
		}
	}

}
