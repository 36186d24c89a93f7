package com.elmetia.style;

/**
 * The app's styles.
 */
public class StyleProvider {
	/** Dark text on white. */
	public static Style defaultStyle() {
		return new Style(0xFF333333, 0xFFFFFFFF);
	}
}
