/* Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils, not served by any registry): inject binds
 * fields and handlers marked with xUtils annotations. The app marks none (its only use, ViewMenuActivity,
 * finds its views itself), so there is nothing to bind. */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {
    public static void inject(Activity activity) {
    }
}
