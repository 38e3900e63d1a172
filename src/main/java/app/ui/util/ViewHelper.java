/*
 * Helpers that set a view id unless it is the -1 no-id marker, and pad a label equally on all
 * sides.
 */
package app.ui.util;

import android.view.View;
import android.widget.TextView;

/**
 * Small view settings shared by the builders.
 */
public class ViewHelper {

    /** Gives the view the spec's id, unless it is -1 (none). */
    public static void applyViewId(View view, int id) {
        if (id != -1) {
            view.setId(id);
        }
    }

    /** Pads a label by spacing dp on every side. */
    public static void applyLabelStyle(TextView label, int spacing) {
        // Converted through Dimens: 8 at density 2 gives 16 pixels per side.
        int px = Dimens.dp(spacing);
        label.setPadding(px, px, px, px);
    }
}
