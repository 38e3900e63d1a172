package com.cyvevex.dp4mobile.common.managers;

/**
 * STAND-IN for the fingerprint / face sensor and the system's biometric prompt. The
 * prompt the app asks for is kept (for the screen printout and checks) and stays up until the user
 * answers it through {@link #answer}, given before or while it is up (the start script or a test
 * plays the user at the sensor); each answer serves one prompt.
 */
public final class BiometricSensor {
    /** The sensor recognised the user. */
    public static final int AUTHENTICATED = 0;
    /** The sensor failed, with the given text or none. */
    public static final int ERROR = 1;
    /** The user dismissed the prompt. */
    public static final int CANCELLED = 2;
    /** The user tapped the prompt's button (cancel, or the password fallback). */
    public static final int BUTTON = 3;

    private static Integer answer;
    private static String errorText;
    private static String[] shown;
    private static boolean showing;

    private BiometricSensor() {
    }

    /** Sets what the user does at the prompt that is up, else at the next one. */
    public static synchronized void answer(int code, String error) {
        answer = code;
        errorText = error;
        BiometricSensor.class.notifyAll();
    }

    /** Shows the prompt (type 0 fingerprint, else face) and waits for the answer. */
    public static synchronized int authenticate(String title, int type, String button, String failedText) {
        shown = new String[] {type == 0 ? "fingerprint" : "face", title, button, failedText};
        showing = true;
        try {
            while (answer == null) {
                // Blocks the calling thread until answer() is called, whereas Android's
                // BiometricPrompt.authenticate returns at once and reports the result through a
                // callback.
                BiometricSensor.class.wait();
            }
            return answer;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CANCELLED;
        } finally {
            showing = false;
            answer = null;
        }
    }

    /** Whether a prompt is up, waiting for the user. */
    public static synchronized boolean isShowing() {
        return showing;
    }

    /** The text of the last error, null when the sensor gave none. */
    public static synchronized String getErrorText() {
        return errorText;
    }

    /** The last prompt: sensor kind, title, button label, failure text; null before any. */
    public static synchronized String[] getShownPrompt() {
        return shown;
    }
}
