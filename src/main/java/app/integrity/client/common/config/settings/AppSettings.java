/*
 * Static accessors over the SharedPreferences that PreferenceServices returns, with one key per
 * setting: each getter reads with a default and each setter writes with apply. The activation code
 * length comes from the token when one is given, otherwise from the stored setting.
 */
package app.integrity.client.common.config.settings;

import android.content.SharedPreferences;

import app.integrity.client.common.support.Digipass;
import lib.mobile.android.client.common.services.PreferenceServices;

/**
 * The user's and the app's settings, kept in the preferences PreferenceServices opens.
 * Biometric type 0 is the fingerprint, 1 the face.
 */
public final class AppSettings {
    /**
     * Key names in the preferences; renaming one leaves the earlier stored value behind under the
     * old name.
     */
    public static final String BIOMETRIC = "biometricEnabled";
    public static final String BIOMETRIC_TYPE = "biometricType";
    public static final String SHARED_PASSWORD = "sharedPassword";
    public static final String PASSWORD_CHECK = "passwordCheck";
    public static final String REFERENCE_CHALLENGE = "referenceChallenge";
    public static final String USER_ID_REQUIRED = "userIdentifierRequired";
    public static final String CODE_LENGTH = "activationCodeLength";
    /**
     * Used when no token is given and no length is stored.
     */
    public static final int DEFAULT_CODE_LENGTH = 20;

    private AppSettings() {
    }

    private static SharedPreferences prefs() {
        return PreferenceServices.getPreferences();
    }

    public static boolean isBiometricEnabled() {
        return prefs().getBoolean(BIOMETRIC, false);
    }

    public static int getBiometricType() {
        return prefs().getInt(BIOMETRIC_TYPE, 0);
    }

    public static boolean isSharedPasswordEnabled() {
        return prefs().getBoolean(SHARED_PASSWORD, false);
    }

    public static boolean isPasswordCheckEnabled() {
        // Defaults to on, unlike the other flags.
        return prefs().getBoolean(PASSWORD_CHECK, true);
    }

    public static boolean isReferenceChallengeEnabled() {
        return prefs().getBoolean(REFERENCE_CHALLENGE, false);
    }

    public static boolean isUserIdentifierRequired() {
        return prefs().getBoolean(USER_ID_REQUIRED, false);
    }

    /** The length the token's activation data sets, else the default setting. */
    public static int getActivationCodeLength(Digipass digipass) {
        // A token takes precedence over the stored value; with null the stored length is used, or
        // 20 if none is stored.
        return digipass != null ? digipass.getActivationCodeLength() : prefs().getInt(CODE_LENGTH, DEFAULT_CODE_LENGTH);
    }

    public static void setBiometric(boolean enabled, int type) {
        // Both values go into one edit so they are saved together; apply writes to disk in the
        // background.
        prefs().edit().putBoolean(BIOMETRIC, enabled).putInt(BIOMETRIC_TYPE, type).apply();
    }

    public static void setSharedPasswordEnabled(boolean enabled) {
        prefs().edit().putBoolean(SHARED_PASSWORD, enabled).apply();
    }

    public static void setReferenceChallengeEnabled(boolean enabled) {
        prefs().edit().putBoolean(REFERENCE_CHALLENGE, enabled).apply();
    }

    public static void setUserIdentifierRequired(boolean required) {
        prefs().edit().putBoolean(USER_ID_REQUIRED, required).apply();
    }
}
