/*
 * On every focus gain, empties a password field and asks the system for the soft keyboard; losing
 * focus does nothing.
 */
package app.ui.builder;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens the keyboard when a field gains focus; a password field is emptied when it gains focus
 * again, so a half-typed password is typed anew.
 */
public class FocusListener implements View.OnFocusChangeListener {
    private final Context context;
    private final EditText field;
    private final boolean isPassword;

    public FocusListener(Context context, EditText field, boolean isPassword) {
        this.context = context;
        this.field = field;
        this.isPassword = isPassword;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (isPassword) {
                // This also runs on the first focus, when the field is usually empty already; a
                // field that is not a password keeps its text.
                field.getText().clear();
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not made explicitly by the user, so the system
            // may leave the keyboard hidden.
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
