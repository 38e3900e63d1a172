package com.cyvevex.digipass.mobile.android.views.activities;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import java.util.List;

class PermissionRequestListener
        implements DialogInterface.OnClickListener {
    final List permissions;
    final DigipassActivity activity;

    PermissionRequestListener(DigipassActivity paramDigipassActivity, List paramList) {
        this.activity = paramDigipassActivity;
        this.permissions = paramList;
    }

    /**
     * Requests only the first permission in the list, with request code 0, so the list must not be
     * empty.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        ActivityCompat.requestPermissions(this.activity, new String[]{(String) this.permissions.get(0)}, 0);
    }
}
