/*
 * Abstract prompt installed in the static field instance; DialogManager calls show() and passes
 * its answer on unchanged.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.util.Map;

/**
 * The password prompt; the installed Android side (FallbackDialogPrompt) shows it and blocks
 * its caller until the answer: 0 submitted (with the text), 1 no answer, 2 cancelled.
 */
public abstract class PasswordPrompt {
    public static PasswordPrompt instance;

    public abstract Map.Entry<Integer, String> show(String title, String cancel, String ok);
}
