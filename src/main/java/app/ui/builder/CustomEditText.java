/*
 * Saving is disabled, so after the activity is recreated, for example on rotation, the field
 * starts empty.
 */
package app.ui.builder;

import android.content.Context;
import android.widget.EditText;

/**
 * An input field that keeps its text out of saved instance state (typed codes and passwords).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        setSaveEnabled(false);
    }
}
