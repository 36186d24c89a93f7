package com.elmetia.style;

/**
 * Sizes of a styled view: spacing and text size (dp / sp).
 */
public class StyleSize {
	public final int spacing;
	public final int textSize;

	public StyleSize(int spacing, int textSize) {
		this.spacing = spacing;
		this.textSize = textSize;
	}
}
