package com.mirolio.pay.activity;

import android.content.Context;

/**
 * Looks resources up by type and name, so the payment screens do not depend on the ids of one
 * app's R class.
 */
public class MResource {

	/**
	 * Returns the id of the resource named name of the given type ("layout", "id", "string",
	 * "style", "drawable", "anim" ...) in the app's package, or 0 when there is none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
