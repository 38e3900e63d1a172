package com.cyvevex.digipass.mobile.android.views.activities;

import android.content.DialogInterface;

import com.cyvevex.dp4mobile.common.managers.SessionManager;

import java.util.Hashtable;

class ItemClickListener
        implements DialogInterface.OnClickListener {
    final Hashtable values;
    final PopulistDialogRunnable dialogRunnable;

    ItemClickListener(PopulistDialogRunnable paramPopulistDialogRunnable, Hashtable paramHashtable) {
        this.dialogRunnable = paramPopulistDialogRunnable;
        this.values = paramHashtable;
    }

    /**
     * values maps each list position to the option value stored for it by PopulistDialogRunnable.
     * The session receives that value, not the position.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        SessionManager.getInstance().selectItem(((Integer) this.values.get(Integer.valueOf(paramInt))).intValue());
        this.dialogRunnable.activity.dialogShowing = false;
    }
}
