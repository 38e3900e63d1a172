/*
 * Opens and holds the app's private shared preferences so that other code can reach them
 * statically.
 */
package lib.mobile.android.client.common.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the private shared preferences "settings", opened at start.
 */
public final class PreferenceServices {
    public static final String NAME = "settings";
    /**
     * Null until init has run with a context; getPreferences returns whatever is held here.
     */
    private static SharedPreferences preferences;

    private PreferenceServices() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }
}
