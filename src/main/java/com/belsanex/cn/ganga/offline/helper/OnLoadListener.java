package com.belsanex.cn.ganga.offline.helper;

/**
 * Called by the channel's logo adapter when its loading animation has finished.
 */
public interface OnLoadListener {
	void onFinish();
}
