/*
 * Click listener that sends action code 17 to the SessionManager singleton each time the view it
 * is attached to is clicked.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.view.View;

import com.cyvevex.dp4mobile.common.managers.SessionManager;

class ActionClickListener
        implements View.OnClickListener {
    final DigipassActivity activity;

    ActionClickListener(DigipassActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        SessionManager.getInstance().sendAction(17);
    }
}
