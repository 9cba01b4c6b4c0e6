/*
 * Converts dp to whole pixels.
 */
package com.elnorex.phonelocation.util;

import com.elnorex.phonelocation.MyApplication;

public class DensityUtils {

    public static int dp2px(float dp) {
        float density = MyApplication.instance.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: density 1.5 × 3 dp = 4.5 becomes 5.
        return (int) (dp * density + 0.5f);
    }
}
