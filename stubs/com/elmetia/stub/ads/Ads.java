// Stand-in for the ad SDK behind GameSDK.showMoreGame, showBanner and showCp (more games, banner, interstitial),
// which cannot be had here. It shows no ad; it keeps which placement was asked for with which value.
package com.elmetia.stub.ads;

import java.util.ArrayList;
import java.util.List;

public final class Ads {
	private static final List<String> shown = new ArrayList<String>();

	private Ads() {
	}

	public static synchronized void show(String placement, int value) {
		shown.add(placement + ":" + value);
	}

	/** The placements asked for, oldest first ("banner:1"). */
	public static synchronized List<String> getShown() {
		return new ArrayList<String>(shown);
	}
}
