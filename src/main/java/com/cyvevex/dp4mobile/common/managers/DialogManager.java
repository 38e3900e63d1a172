/*
 * Passes the password dialog request to the installed PasswordPrompt and returns its answer
 * unchanged, so PasswordPrompt.instance must be set before the first call.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.util.Map;

/**
 * The dialogs the flows show; the password dialog is the installed prompt (PasswordPrompt).
 */
public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /** Blocks until answered: key 0 and the password, 2 cancelled, 1 no answer. */
    public Map.Entry<Integer, String> showPasswordDialog(String prompt, String cancelLabel, String okLabel) {
        return PasswordPrompt.instance.show(prompt, cancelLabel, okLabel);
    }
}
