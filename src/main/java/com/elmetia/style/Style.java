package com.elmetia.style;

/**
 * Colours of a styled view (ARGB).
 */
public class Style {
	public final int textColor;
	public final int backgroundColor;

	public Style(int textColor, int backgroundColor) {
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
	}
}
