/*
 * Contract for a view that takes content through addView, shows or hides loading, and closes.
 */
package com.elmetia.core.dialog;

import android.content.Context;
import android.view.View;

import com.elmetia.common.LoadingParam;

/**
 * 加载视图模型
 */
public interface LoadingView {
	public void showLoading(LoadingParam p);

	public void hideLoading();

	public void close(Context context);
	
	public void addView(View v); 
}
