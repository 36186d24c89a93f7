// Stand-in for the ad SDK behind GameSDK.showMoreGame, showBanner and showCp (more games, banner, interstitial),
// which cannot be had here. It shows no ad.
package com.elmetia.stub.ads;

public final class Ads {
	private Ads() {
	}

	public static void show(String placement, int value) {
	}
}
