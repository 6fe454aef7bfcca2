/*
 * Same conversion and rounding as UIUtils.dip2px, which it calls directly.
 */
package com.melsaro.game.apiLib;

import android.content.Context;

public class MeasureUtil {
    public static int dp2px(Context context, float dp) {
        return UIUtils.dip2px(context, dp);
    }
}
