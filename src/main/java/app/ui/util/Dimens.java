/*
 * Rounds dp times the system display density to pixels; for example 10 dp at density 1.5 gives 15.
 */
package app.ui.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels.
 */
public class Dimens {

    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
