/*
 * Dialog item listener that looks up the tapped position in the position-to-value table and passes
 * that value to SessionManager.selectItem. It then marks the activity as having no dialog showing.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.content.DialogInterface;

import com.cyvevex.dp4mobile.common.managers.SessionManager;

import java.util.Hashtable;

class ItemClickListener
        implements DialogInterface.OnClickListener {
    final Hashtable<Integer, Integer> values;
    final PopulistDialogRunnable dialogRunnable;

    ItemClickListener(PopulistDialogRunnable dialogRunnable, Hashtable<Integer, Integer> values) {
        this.dialogRunnable = dialogRunnable;
        this.values = values;
    }

    public void onClick(DialogInterface dialog, int which) {
        SessionManager.getInstance().selectItem(this.values.get(which));
        this.dialogRunnable.activity.dialogShowing = false;
    }
}
