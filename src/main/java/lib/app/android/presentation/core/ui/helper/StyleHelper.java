/*
 * Applies fixed looks to views, selected by numeric codes: a screen mode, a button id and an
 * alignment code. applyMode pads the view with ViewBuilder's spacing and centres the login screen.
 * applyStyle tags a button and sets its weight. The label and value methods share the gravity
 * helper, which maps alignment codes to gravity.
 */
package lib.app.android.presentation.core.ui.helper;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.builder.Spacing;
import app.ui.builder.ViewBuilder;

/**
 * Looks of screens, buttons and label pairs that do not come from a text style.
 */
public class StyleHelper {

    /**
     * Pads the screen by the density's layout spacing; the login screen (mode 40) is centred.
     */
    public static void applyMode(View view, int mode) {
        Spacing.apply(view, ViewBuilder.getLayoutSpacing());
        if (mode == 40 && view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Tags a fixed button with the id it stands for; the OK button (17) is bold.
     */
    public static void applyStyle(View button, int buttonId) {
        // Stored as an Integer tag, so the button's id can be read back from the view later.
        button.setTag(buttonId);
        if (button instanceof TextView) {
            ((TextView) button).setTypeface(Typeface.DEFAULT, buttonId == 17 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** Aligns a label (4 left, 1 center, 8 right). */
    public static void applyLabelStyle(TextView label, int align) {
        label.setGravity(gravity(align));
    }

    /** Aligns a value like a label, in bold. */
    public static void applyValueStyle(TextView value, int align) {
        value.setGravity(gravity(align));
        // Keeps the current typeface family and only adds bold.
        value.setTypeface(value.getTypeface(), Typeface.BOLD);
    }

    private static int gravity(int align) {
        // Any code other than 1 or 8, including 4 and any unknown value, gives left gravity.
        return align == 1 ? Gravity.CENTER_HORIZONTAL : align == 8 ? Gravity.RIGHT : Gravity.LEFT;
    }
}
