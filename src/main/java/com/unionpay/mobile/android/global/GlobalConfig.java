package com.unionpay.mobile.android.global;

/**
 * Sizes shared by the widgets, in pixels.
 */
public final class GlobalConfig {
	/** Height of one row of an option list. */
	public static final int itemHeight = 60;
	/** Gap left of a popup's hint text. */
	public static final int leftMargin = 10;

	private GlobalConfig() {
	}
}
