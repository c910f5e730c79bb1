// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.utils;

import android.os.Build;

/** Small helpers. */
public final class Utils {
    private Utils() {
    }

    /** The API level of the device. */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
