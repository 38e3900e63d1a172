/*
 * Posted by the dialog to focus the password field again and ask the input method manager to show
 * the soft keyboard for it.
 */
package app.auth.support;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardTask implements Runnable {
    final FallbackDialogPrompt.PromptDialogFragment fragment;
    final EditText editText;
    final InputMethodManager inputManager;

    ShowKeyboardTask(FallbackDialogPrompt.PromptDialogFragment fragment, EditText editText, InputMethodManager inputManager) {
        this.fragment = fragment;
        this.editText = editText;
        this.inputManager = inputManager;
    }

    @Override
    public void run() {
        editText.requestFocus();
        // getSystemService may return null, in which case only focus is set.
        if (inputManager != null) {
            inputManager.showSoftInput(editText, 0);
        }
    }
}
