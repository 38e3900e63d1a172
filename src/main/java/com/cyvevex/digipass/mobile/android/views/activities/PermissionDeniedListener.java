/*
 * Finishes the given activity whichever dialog button was pressed, because which is ignored.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.content.DialogInterface;

/**
 * Closes the app once the user has read that a mandatory permission is missing.
 */
class PermissionDeniedListener implements DialogInterface.OnClickListener {
    final DigipassActivity activity;

    PermissionDeniedListener(DigipassActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
