package app.auth.support;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FallbackDialogPrompt.PromptDialogFragment fragment;

    CancelClickListener(FallbackDialogPrompt.PromptDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ends the waiting show() call with code 2 and a null password.
        fragment.owner.cancel();
    }
}
