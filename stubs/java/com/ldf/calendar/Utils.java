/* Stand-in for the SuperCalendar library's Utils (com.ldf.calendar, not served by any registry):
 * only dpi2px, dp to pixels at the screen's density. */
package com.ldf.calendar;

import android.content.Context;

public class Utils {
    public static int dpi2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
