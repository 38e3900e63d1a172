package lib.mobile.android.client.common.services;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The display size, read from the system resources at start: its metrics, and whether the
 * smallest width (600 dp or more) makes this a tablet.
 */
public final class DisplayServices {
    private static DisplayMetrics metrics;
    private static int smallestWidthDp;

    private DisplayServices() {
    }

    public static void init() {
        Resources resources = Resources.getSystem();
        metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        smallestWidthDp = configuration.smallestScreenWidthDp;
    }

    public static DisplayMetrics getMetrics() {
        if (metrics == null) {
            init();
        }
        return metrics;
    }

    public static boolean isTablet() {
        if (metrics == null) {
            init();
        }
        return smallestWidthDp >= 600;
    }
}
