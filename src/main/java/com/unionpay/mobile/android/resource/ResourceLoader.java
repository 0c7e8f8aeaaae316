package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Gives the widgets their images by key, drawn in code as plain placeholders. A key it does not
 * know gives null, so the caller falls back to its own image.
 */
public final class ResourceLoader {
	/** Key of the hint popup's close button: a red circle. */
	public static final int CLOSE_BUTTON = 1000;

	private static ResourceLoader instance = null;
	private final Context context;

	private ResourceLoader(Context context) {
		this.context = context;
	}

	public static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ResourceLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A new drawable for each call, so views never share one's state.
	 */
	public final Drawable getDrawable(int key) {
		if (key != CLOSE_BUTTON) {
			return null;
		}
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(0xFFD9534F);
		drawable.setSize(size, size);
		return drawable;
	}
}
