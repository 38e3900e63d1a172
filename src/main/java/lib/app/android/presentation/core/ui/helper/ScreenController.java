/*
 * Runs an idle timer on a Handler bound to the main thread. start marks this controller as current
 * and posts the timeout runnable after the configured delay. The static touch restarts only the
 * current controller, and release cancels the pending post. Only one controller is current at a
 * time, so starting a second one moves touch over to it without cancelling the first one's timer.
 */
package lib.app.android.presentation.core.ui.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import lib.mobile.core.base.config.StaticProperties;

/**
 * Idle timeout of a screen: tells the listener once the user has done nothing for the time in the
 * static property "idleTimeout" (seconds, default 60). User activity (touch) starts the time again.
 */
public class ScreenController {

    /** Told when the screen has been idle for the whole timeout. */
    public interface IdleListener {
        void onIdleTimeout();
    }

    private static ScreenController current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IdleListener listener;
    private final long idleMs;
    private final Runnable timeout = new Runnable() {
        public void run() {
            listener.onIdleTimeout();
        }
    };

    public ScreenController(Activity activity, IdleListener listener) {
        this.listener = listener;
        // Converts seconds to milliseconds in long arithmetic, e.g. 60 gives 60000.
        this.idleMs = 1000L * idleSeconds();
    }

    private static int idleSeconds() {
        try {
            return Integer.parseInt(StaticProperties.getProperty("idleTimeout").trim());
        } catch (RuntimeException e) {
            return 60;
        }
    }

    /** Starts the timeout; this becomes the controller that touch restarts. */
    public void start() {
        current = this;
        restart();
    }

    /** Stops the timeout for good. */
    public void release() {
        handler.removeCallbacks(timeout);
        // Clears current only if no other controller has started since this one did.
        if (current == this) {
            current = null;
        }
    }

    /** User activity: the running timeout, if any, starts again. */
    public static void touch() {
        ScreenController controller = current;
        if (controller != null) {
            controller.restart();
        }
    }

    private void restart() {
        // Removing first keeps at most one timeout pending, so repeated touches push the deadline
        // back instead of stacking posts.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, idleMs);
    }
}
