// Stand-in for the channel SDK's logo adapter (com.belsanex.cn.ganga.offline.basic.SFILogoAdapter). With an
// animation it returns a logo view that calls onFinish after ANIMATION_MS; without one it returns null, and
// its toString holds the marker b.g.i when it is on the alternate route. The path is chosen by the
// constructor, or through a_2 by the static settings.
package com.belsanex.cn.ganga.offline.basic;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belsanex.cn.ganga.offline.b.g;
import com.belsanex.cn.ganga.offline.helper.OnLoadListener;

public class SFILogoAdapter {
	public static final long ANIMATION_MS = 1500;
	public static boolean showAnimation;
	public static boolean alternateRoute;
	private final boolean animation;
	private final boolean alternate;

	public SFILogoAdapter(boolean animation, boolean alternate) {
		this.animation = animation;
		this.alternate = alternate;
	}

	public View getAnimationView(Activity activity, boolean landscape, final OnLoadListener listener) {
		if (!animation)
			return null;
		TextView logo = new TextView(activity);
		logo.setText("Elmetia Games");
		logo.setGravity(Gravity.CENTER);
		logo.setTextSize(28);
		logo.setTextColor(Color.WHITE);
		logo.setBackgroundColor(0xFF2B4C7E);
		logo.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onFinish();
			}
		}, ANIMATION_MS);
		return logo;
	}

	@Override
	public String toString() {
		return "SFILogoAdapter[" + (alternate ? new String(g.i) : "default") + "]";
	}
}
