/*
 * Pixel sizes read from the context's display metrics.
 */
package com.melsaro.game.apiLib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and the dp to pixel conversion.
 */
public class UIUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds half up for positive results: 3 dp at density 1.5
        // is 4.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The whole display's height, system bars included.
     */
    public static int getRealHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
