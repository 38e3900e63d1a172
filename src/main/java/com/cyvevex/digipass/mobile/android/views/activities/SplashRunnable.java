/*
 * Clears the activity's view state and root layout, then shows the splash screen image named by
 * the splashscreenImage static property.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import app.ui.builder.ViewBuilder;
import lib.mobile.core.base.config.StaticProperties;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

class SplashRunnable implements Runnable {
    final DigipassActivity activity;

    SplashRunnable(DigipassActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            this.activity.clearViewState();
            this.activity.rootLayout.removeAllViews();
            String imageName = StaticProperties.getProperty("splashscreenImage");
            // The property is a name inside the images folder, so splash.png becomes
            // images/splash.png.
            ViewBuilder.showSplashScreen(this.activity, this.activity.rootLayout, "images/" + imageName);
        } catch (Exception e) {
            ErrorReporter.showError(e);
        }
    }
}
