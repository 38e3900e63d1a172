/*
 * Holds a replaceable Clock and reads the current time from it; the field starts as the system
 * clock, so now works even before init.
 */
package lib.mobile.android.client.common.services;

import java.time.Clock;

/**
 * The app's clock, set at start to the system clock in the device's time zone; the time-based
 * codes and timestamps read it.
 */
public final class TimeServices {
    private static Clock clock = Clock.systemDefaultZone();

    private TimeServices() {
    }

    public static void init() {
        clock = Clock.systemDefaultZone();
    }

    /** Current time in milliseconds since the epoch. */
    public static long now() {
        // Epoch milliseconds do not depend on the clock's time zone.
        return clock.millis();
    }
}
