package com.quadavio.tr.common;

import android.content.Context;

public class UnitTools {

	/**
	 * The status bar height in pixels from the system's own dimension, or 0 when it has none.
	 */
	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when no such resource exists, hence the 0 fallback.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
