package lib.app.common.base.spec.view;

import android.content.res.Configuration;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

/**
 * Facts about the device that decide how views behave.
 */
public class SpecUtils {

    /**
     * True on a large or extra-large screen (of the current activity).
     */
    public static boolean isTablet() {
        int size = DPMobileApplication.getCurrentActivity().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
