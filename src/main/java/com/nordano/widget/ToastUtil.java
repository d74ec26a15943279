/*
 * Shows a Toast at once; the two-argument form always uses the long duration.
 */
package com.nordano.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具 (long toasts).
 */
public class ToastUtil {

    /**
     * isLong picks Toast.LENGTH_LONG, otherwise LENGTH_SHORT.
     */
    public static void showL(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showL(Context context, String msg) {
        showL(context, msg, true);
    }
}
