// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): a singleton that records the context it is
// initialised with; it connects to no push service.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	public boolean isInitialized() {
		return context != null;
	}
}
