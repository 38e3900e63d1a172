package com.cyvevex.digipass.mobile.android.views.activities;

import android.view.View;

import com.cyvevex.dp4mobile.common.managers.SessionManager;

class DefaultClickListener
        implements View.OnClickListener {
    final DigipassActivity activity;

    DefaultClickListener(DigipassActivity paramDigipassActivity) {
        this.activity = paramDigipassActivity;
    }

    /**
     * Every click sends session action 0, the same action CancelListener sends after an error.
     */
    public void onClick(View paramView) {
        SessionManager.getInstance().sendAction(0);
    }
}
