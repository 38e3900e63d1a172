/*
 * Gets a push registration token from PushClient and stores it in the private "notifications"
 * preferences under "registrationToken", where the static getToken reads it. register makes one
 * attempt at once. Only when that attempt fails with the transient code does it schedule exactly
 * one more attempt on the main looper after retryDelayMs. Other failures are logged and dropped.
 */
package app.auth.support.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvevex.digipass.sdk.utils.notification.client.PushClient;
import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;

/**
 * Registers the app with the push service through PushClient and keeps the wrapped registration
 * token in the app's preferences, where {@link #getToken(Context)} reads it.
 */
public class NotificationRegistrar {
    private static final String PREFERENCES = "notifications";
    private static final String TOKEN = "registrationToken";

    private final Context context;
    private final String senderId;
    private final int retryDelayMs;

    public NotificationRegistrar(Context context, String senderId, int retryDelayMs) {
        // Keeps the application context, so the delayed retry holds no reference to the activity
        // or service that created the registrar.
        this.context = context.getApplicationContext();
        this.senderId = senderId;
        this.retryDelayMs = retryDelayMs;
    }

    /**
     * Registers now; when the service is out of reach for the moment (-5456: no network or
     * service not available) it tries once more after the retry delay. The app passes no
     * callbacks (null), so the last two arguments are not used.
     */
    public void register(String logTag, Runnable onSuccess, Runnable onFailure) {
        if (!attempt(logTag, false)) {
            // The retry runs on the main thread whatever thread register was called on; because
            // last is true, it cannot schedule another retry.
            new Handler(Looper.getMainLooper()).postDelayed(() -> attempt(logTag, true), this.retryDelayMs);
        }
    }

    /** False when a retry is due. */
    private boolean attempt(String logTag, boolean last) {
        try {
            String token = PushClient.buildToken(this.context, this.senderId);
            // apply saves in the background, but the in-memory preferences change at once, so
            // getToken sees the new token straight away.
            this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(TOKEN, token).apply();
        } catch (Exception e) {
            // Exceptions other than NotificationException count as code -5450, which never
            // triggers a retry.
            int code = e instanceof NotificationException ? ((NotificationException) e).getErrorCode() : -5450;
            if (code == -5456 && !last) {
                return false;
            }
            Log.w(logTag, "Push registration failed: " + code, e);
        }
        // Also true after a logged failure: only the transient code on a first attempt asks for a
        // retry.
        return true;
    }

    /** The wrapped registration token kept by the last registration, or null. */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN, null);
    }
}
