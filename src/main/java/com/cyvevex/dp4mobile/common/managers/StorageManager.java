/*
 * Keeps one biometric-login password per token in app storage, under a key derived from the
 * token's serial number, and maps the biometric sensor's answers to the small result codes the
 * flows use. The prompt's single button changes meaning with the alternative-action flag.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The passwords kept for biometric login, in the secure storage (AppStorage) by serial number, and
 * the biometric prompt that releases them: answer 0 recognised, 1 error (with the sensor's text, if
 * any), 2 cancelled, 3 the user chose the password instead.
 */
public final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** The password stored for the token, "" when none. */
    public String getStoredPassword(String serialNumber) {
        // A missing entry reads as "", so callers cannot tell it apart from an empty stored
        // password.
        String password = AppStorage.getInstance().getString(DigipassManager.passwordKey(serialNumber));
        return password == null ? "" : password;
    }

    public void storePassword(String password, String serialNumber) {
        // Overwrites any password already kept under that serial's key.
        AppStorage.getInstance().putString(DigipassManager.passwordKey(serialNumber), password);
    }

    /**
     * Shows the prompt; its button is the fallback when the alternative is offered, else cancel.
     */
    public Map.Entry<Integer, String> showBiometricPrompt(String prompt, int biometricType, String cancelLabel,
                                                          String errorText, String fallbackLabel, boolean alternativeAction) {
        // The label given to the sensor decides what a button answer means. With the alternative
        // offered, the button is the fallback and returns 3; otherwise it is a cancel and returns
        // 2.
        int answer = BiometricSensor.authenticate(prompt, biometricType,
                alternativeAction ? fallbackLabel : cancelLabel, errorText);
        switch (answer) {
            case BiometricSensor.AUTHENTICATED:
                return new AbstractMap.SimpleEntry<Integer, String>(0, null);
            case BiometricSensor.ERROR:
                return new AbstractMap.SimpleEntry<Integer, String>(1, BiometricSensor.getErrorText());
            case BiometricSensor.BUTTON:
                return new AbstractMap.SimpleEntry<Integer, String>(alternativeAction ? 3 : 2, null);
            default:
                // Any other sensor answer counts as cancelled, with no text.
                return new AbstractMap.SimpleEntry<Integer, String>(2, null);
        }
    }
}
