/*
 * Caches the system configuration's smallest screen width and answers whether it marks a tablet,
 * reading the width on first use when init has not run.
 */
package lib.mobile.android.client.common.services;

import android.content.res.Resources;

/**
 * The display size, read from the system resources at start: whether its smallest width
 * (600 dp or more) makes this a tablet.
 */
public final class DisplayServices {
    /**
     * -1 marks the width as not yet read, which makes isTablet call init.
     */
    private static int smallestWidthDp = -1;

    private DisplayServices() {
    }

    public static void init() {
        smallestWidthDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;
    }

    public static boolean isTablet() {
        if (smallestWidthDp < 0) {
            init();
        }
        // E.g. a smallest width of 600 counts as a tablet, 599 does not.
        return smallestWidthDp >= 600;
    }
}
