// Stand-in for the channel SDK's factory (com.belsanex.cn.ganga.offline.a.a_2): makes the logo adapter, which
// takes the path its static settings SFILogoAdapter.showAnimation / alternateRoute choose.
package com.belsanex.cn.ganga.offline.a;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;

public class a_2 {
	private static final a_2 INSTANCE = new a_2();

	public static a_2 b() {
		return INSTANCE;
	}

	public SFILogoAdapter createLogoAdapter(Activity activity, String config) {
		return new SFILogoAdapter(SFILogoAdapter.showAnimation, SFILogoAdapter.alternateRoute);
	}
}
