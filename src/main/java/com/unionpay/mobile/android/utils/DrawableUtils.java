package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Row backgrounds drawn in code.
 */
public final class DrawableUtils {
	private static final float radius = 10.0F;
	public static final int normalColour = 0xFFF3F9FD;
	public static final int pressedColour = 0xFF3F9FDF;

	private DrawableUtils() {
	}

	/**
	 * Background of a lone row, all four corners rounded: the normal colour when normal is true,
	 * else the pressed one.
	 */
	public static Drawable createSingleBackground(boolean normal) {
		return createCornerBackground(normal ? normalColour : pressedColour, 15);
	}

	/**
	 * Solid rectangle of the given colour; each corner bit set in corners is rounded: 1 top-left,
	 * 2 top-right, 4 bottom-right, 8 bottom-left (3 = the top two, 12 = the bottom two, 0 = none).
	 */
	public static Drawable createCornerBackground(int colour, int corners) {
		float[] radii = new float[8];
		for (int corner = 0; corner < 4; corner++) {
			if ((corners & (1 << corner)) != 0) {
				radii[corner * 2] = radius;
				radii[corner * 2 + 1] = radius;
			}
		}
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(colour);
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/**
	 * Shows pressed while the view is pressed, normal otherwise.
	 */
	public static Drawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
