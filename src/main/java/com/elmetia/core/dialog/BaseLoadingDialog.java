/*
 * Dialog that lays a loading spinner over whatever content view it is given. addView wraps the
 * content in a FrameLayout with a hidden loading layer, and every loading method finds its views
 * by id in that layer, so addView must run before any of them. showLoading(LoadingParam) shows the
 * spinning layer and starts a per-dialog TaskQueue. If loading is still visible when the queue
 * finishes, the layer switches to a cancel layout. hideLoading stops the spin, restores the
 * default layout and stops the queue.
 */
package com.elmetia.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.lanvotec.util.TaskQueue;
import com.elmetia.common.LoadingParam;
import com.elmetia.res.R;

/**
 * 具有加载动画的对话框
 */
public abstract class BaseLoadingDialog extends Dialog implements LoadingView {
	/**
	 * Each dialog's own, so starting or cancelling it leaves the spinner of any other alone.
	 */
	private Animation rotateAnimation;
	/**
	 * Created once per dialog; its finish listener offers cancelling the LoadingParam of the last
	 * showLoading call on this dialog.
	 */
	private TaskQueue taskQueue;
	/**
	 * Replaced on each showLoading(LoadingParam) call and read only when the cancel area is
	 * clicked.
	 */
	private LoadingParam loadingParam;

	/**
	 * @param context
	 */
	public BaseLoadingDialog(Context context) {
		super(context);
		Window window = getWindow();
		// The no-title feature has to be requested before any content is set, and addView sets the
		// content later.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back key and outside touches do not cancel the dialog, so back handling is left to
		// onBackPressed overrides.
		setCancelable(false);
	}

	private void showSpinner() {
		View loadViewContainer = findViewById(R.id.lanvotec_loading_view);
		// The loading layer is taken as the loading view's parent, so the cast of the container's
		// layout params below assumes that parent is a FrameLayout.
		View loadingLayer = (View) loadViewContainer.getParent();
		View spinner = loadingLayer.findViewById(R.id.lanvotec_load_spinner);
		// The animation is built on the first call and reused afterwards, unless showLoading() has
		// replaced it with a new one.
		if (rotateAnimation == null) {
			// The spinner turns about its own centre, from 0 to 359 degrees to avoid a duplicate
			// frame at 360.
			rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			rotateAnimation.setDuration(1500);
			// The spin lasts until cancel() is called.
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		spinner.setAnimation(rotateAnimation);

		int width = loadingLayer.getWidth();
		int height = loadingLayer.getHeight();
		// Before the first layout pass the parent reports 0 by 0 and the container keeps its own
		// size; once the parent is laid out at, say, 600 by 400, the container is set to 600 by
		// 400 to cover it.
		if (width > 0 && height > 0) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadViewContainer.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			loadViewContainer.setLayoutParams(layoutParams);
		}
		loadViewContainer.setVisibility(View.VISIBLE);
		rotateAnimation.startNow();
	}

	/**
	 * 重写addView以添加加载圈
	 * 
	 * @see android.app.Dialog#setContentView(android.view.View)
	 */
	public void addView(View v) {

		// The wrapper holds the given view first and the loading layer second, so the layer draws
		// on top of the content.
		FrameLayout wrapper = new FrameLayout(getContext());
		wrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.addView(v);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so the root's XML layout attributes are dropped and the
		// FrameLayout default params apply when it is added.
		View loadingLayer = inflater.inflate(R.layout.lanvotec_loading_layout, null);
		loadingLayer.setVisibility(View.GONE);
		wrapper.addView(loadingLayer);
		setContentView(wrapper);
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		ActionLogger.setCurrentView(null);
		super.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetia.core.dialog.LoadingView#hideLoading()
	 */
	@Override
	public void hideLoading() {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		// Restores what showCancelLoadingView swapped, so the next showLoading starts from the
		// default layout.
		findViewById(R.id.lanvotec_loading_default_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.lanvotec_loading_cancel_layout).setVisibility(View.GONE);
		findViewById(R.id.lanvotec_loading_view).setVisibility(View.GONE);

		// Stops a queue that is still running so it does not outlive the loading; onFinish
		// separately rechecks isLoadingShowing before switching layouts.
		if (taskQueue != null && taskQueue.isRunning()) {
			taskQueue.stop();
		}
	}

	public boolean isLoadingShowing() {
		return findViewById(R.id.lanvotec_loading_view).getVisibility() == View.VISIBLE;
	}

	/**
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		ActionLogger.setCurrentView(this);
		super.show();
	}

	public void showCancelLoadingView() {
		rotateAnimation.cancel();
		View loadingLayer = findViewById(R.id.lanvotec_loading_view);
		findViewById(R.id.lanvotec_loading_default_layout).setVisibility(View.GONE);
		View spinner = findViewById(R.id.lanvotec_load_spinner_layout);
		spinner.setAnimation(rotateAnimation);
		View vCancelLayout = loadingLayer.findViewById(R.id.lanvotec_loading_cancel_layout);
		vCancelLayout.setVisibility(View.VISIBLE);
		rotateAnimation.startNow();
	}

	public void showLoading() {
		View loadViewContainer = findViewById(R.id.lanvotec_loading_view);
		View loadingLayer = (View) loadViewContainer.getParent();
		View spinner = loadingLayer.findViewById(R.id.lanvotec_load_spinner);
		// Unlike showSpinner, this always builds a fresh animation and leaves loadingParam and the
		// task queue untouched, so no cancel layout follows it.
		rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		spinner.setAnimation(rotateAnimation);

		int width = loadingLayer.getWidth();
		int height = loadingLayer.getHeight();
		if (width > 0 && height > 0) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadViewContainer.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			loadViewContainer.setLayoutParams(layoutParams);
		}
		loadViewContainer.setVisibility(View.VISIBLE);
		rotateAnimation.startNow();
	}

	/* (non-Javadoc)
	 * @see com.elmetia.core.dialog.LoadingView#showLoading(com.elmetia.common.LoadingParam)
	 */
	@Override
	public void showLoading(LoadingParam p) {
		showSpinner();
		loadingParam = p;
		if (taskQueue == null) {
			taskQueue = new TaskQueue(5, 1);
			taskQueue.setListener(new TaskQueue.TaskQueueListener() {
				@Override
				public void onProgress(TaskQueue l, int id) {
				}

				@Override
				public void onStart(TaskQueue l) {
				}

				@Override
				public void onFinish(TaskQueue l) {
					// The queue can finish after hideLoading has run; this check keeps the cancel
					// layout from appearing over hidden loading.
					if (isLoadingShowing()) {
						findViewById(R.id.lanvotec_loading_cancel_layout_layer).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (loadingParam != null) {
											loadingParam.cancel();
										}
										hideLoading();
									}
								});
						showCancelLoadingView();
					}
				}
			});
		}
		taskQueue.start();
	}
}
