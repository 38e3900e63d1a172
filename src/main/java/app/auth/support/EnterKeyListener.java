package app.auth.support;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class EnterKeyListener implements View.OnKeyListener {
    final FallbackDialogPrompt.PromptDialogFragment fragment;
    final EditText editText;

    EnterKeyListener(FallbackDialogPrompt.PromptDialogFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Pressing Enter (its key-down; the key-up that follows is not counted again) completes
        // with code 0. Returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            fragment.owner.complete(0, editText.getText().toString());
        }
        return false;
    }
}
