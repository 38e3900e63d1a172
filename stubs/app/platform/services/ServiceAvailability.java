// Stand-in for Google Play services' availability check (GoogleApiAvailability
// .isGooglePlayServicesAvailable; Play services are not served).
package app.platform.services;

import android.content.Context;

/**
 * Tells whether the push service can be used: 0 means available.
 */
public class ServiceAvailability {
    private static int status = 0;

    public static int getStatus(Context context) {
        // Ignores the context and returns the set status, unlike Play services, which checks the
        // device.
        return status;
    }

    /** Lets tests make the services unavailable (any value other than 0). */
    public static void setStatus(int value) {
        status = value;
    }
}
