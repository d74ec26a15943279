/*
 * Converts dp to pixels, rounding to the nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
 */
package com.nordano.common;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DensityUtils {

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, float dpVal) {
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
