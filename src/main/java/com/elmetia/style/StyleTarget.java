package com.elmetia.style;

/**
 * A view that takes a style and sizes.
 */
public interface StyleTarget {
	void setStyle(Style style);

	void setSize(StyleSize size);
}
