/*
 * A single static query that delegates to DisplayServices, so view code needs no direct reference
 * to that services class.
 */
package lib.app.common.base.spec.view;

import lib.mobile.android.client.common.services.DisplayServices;

/**
 * Facts about the device that decide how views behave.
 */
public class SpecUtils {

    /**
     * True on a tablet, as the display size read at start tells (DisplayServices).
     */
    public static boolean isTablet() {
        return DisplayServices.isTablet();
    }
}
