/*
 * Shows toasts: show takes an explicit duration, and showShort and showLong fix it to the short or
 * long length.
 */
package com.nordano.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, String msg, int duration) {
        // Toast needs a thread with a looper, normally the main thread.
        Toast.makeText(context, msg, duration).show();
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }
}
