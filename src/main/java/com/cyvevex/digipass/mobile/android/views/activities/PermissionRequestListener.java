/*
 * Dialog button listener that asks the system only for the first permission in its list, through
 * ActivityCompat.requestPermissions with request code 0, whichever button was pressed.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import java.util.List;

class PermissionRequestListener
        implements DialogInterface.OnClickListener {
    final List<String> permissions;
    final DigipassActivity activity;

    PermissionRequestListener(DigipassActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void onClick(DialogInterface dialog, int which) {
        // An empty list makes get(0) throw IndexOutOfBoundsException.
        ActivityCompat.requestPermissions(this.activity, new String[]{this.permissions.get(0)}, 0);
    }
}
