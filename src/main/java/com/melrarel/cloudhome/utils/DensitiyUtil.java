/*
 * Screen-size helpers that convert dp to pixels and read the full display height.
 */
package com.melrarel.cloudhome.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensitiyUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The display's full height in pixels, system bars included.
     */
    public static int displayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
