// Stand-in for the channel SDK's init hook (com.belsanex.cn.ganga.offline.b.h): records the activity that
// initialised the channel.
package com.belsanex.cn.ganga.offline.b;

import android.app.Activity;

public class h {
	public static Activity initialized;

	public static void a(Activity activity) {
		initialized = activity;
	}
}
