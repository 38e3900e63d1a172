/*
 * Holds one session's user and token state as plain mutable fields with no checks. The session
 * manager makes a fresh instance when it is created and on every unlocking reset, so the data is
 * forgotten by replacing the object, not by clearing its fields. Only the registration identifier
 * has logic of its own.
 */
package com.cyvevex.dp4mobile.common.managers;

import app.auth.support.notification.NotificationRegistrar;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

/**
 * What one session knows of its user and device: the token's device and authentication data, the
 * user and registration identifiers, the biometric flags and where the activation data came from.
 */
public class SessionData {
    /**
     * Set by the authentication handler's start to the current token data in serialized form, so
     * it follows whichever token the login screen shows.
     */
    private String authenticationData;
    private String userIdentifier;
    private String registrationIdentifier;
    private boolean biometricEnabled;
    private boolean biometricUpdated;
    private String dataLocation;

    /** None is kept: the native calls take the device data as optional. */
    public String getDeviceData() {
        // Always null, whatever has been set elsewhere; there is no field behind it.
        return null;
    }

    public String getAuthenticationData() {
        return authenticationData;
    }

    public void setAuthenticationData(String authenticationData) {
        this.authenticationData = authenticationData;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /** The one set, else the push registration token kept at the app's start (null if none). */
    public String getRegistrationIdentifier() {
        // The fallback is never written back to the field, so each call made while the field is
        // null asks the registrar again. With no current activity, the null field is returned as
        // it is.
        return registrationIdentifier != null || DPMobileApplication.getCurrentActivity() == null ? registrationIdentifier
                : NotificationRegistrar.getToken(DPMobileApplication.getCurrentActivity());
    }

    public void setRegistrationIdentifier(String registrationIdentifier) {
        this.registrationIdentifier = registrationIdentifier;
    }

    public boolean isBiometricEnabled() {
        return biometricEnabled;
    }

    public void setBiometricEnabled(boolean biometricEnabled) {
        this.biometricEnabled = biometricEnabled;
    }

    public boolean isBiometricUpdated() {
        return biometricUpdated;
    }

    public void setBiometricUpdated(boolean biometricUpdated) {
        this.biometricUpdated = biometricUpdated;
    }

    public String getDataLocation() {
        return dataLocation;
    }

    public void setDataLocation(String dataLocation) {
        this.dataLocation = dataLocation;
    }
}
