/*
 * Completes the pending show() with code 0 and the field's current text when submit is clicked.
 */
package app.auth.support;

import android.view.View;
import android.widget.EditText;

class SubmitClickListener implements View.OnClickListener {
    final FallbackDialogPrompt.PromptDialogFragment fragment;
    final EditText editText;

    SubmitClickListener(FallbackDialogPrompt.PromptDialogFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // The text may be empty; it is passed on unchecked.
        fragment.owner.complete(0, editText.getText().toString());
    }
}
