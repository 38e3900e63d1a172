/*
 * Sets content descriptions on a dialog's message, list and buttons, built from a key or an option
 * number.
 */
package lib.mobile.android.client.common.ui.support;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Gives dialog views the content descriptions that screen readers announce.
 */
public class AccessibilityLabels {

    public static void labelMessage(View view, String key) {
        // The view must be a TextView or the cast throws; key "Error" with text "Wrong PIN" gives
        // "Error: Wrong PIN".
        view.setContentDescription(key + ": " + ((TextView) view).getText());
    }

    public static void labelList(ListView list, String key) {
        list.setContentDescription(key);
    }

    /** Buttons the dialog does not have (null) are skipped. */
    public static void labelButton(Button button, int value) {
        if (button != null) {
            // E.g. value 2 gives "option 2".
            button.setContentDescription("option " + value);
        }
    }
}
