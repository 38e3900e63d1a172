package com.cyvevex.digipass.mobile.android.views.activities;

import android.view.View;

import com.cyvevex.dp4mobile.common.managers.SessionManager;

class ActionClickListener
        implements View.OnClickListener {
    final DigipassActivity activity;

    ActionClickListener(DigipassActivity paramDigipassActivity) {
        this.activity = paramDigipassActivity;
    }

    /**
     * Every click sends session action 17; the view and activity are not consulted.
     */
    public void onClick(View paramView) {
        SessionManager.getInstance().sendAction(17);
    }
}
