/*
 * Checks the shared Timeout against the main looper's clock: with a 300 ms duration it is not yet
 * expired, and 400 ms later the remaining time is at most 300 - 400 = -100. restartIfExpired then
 * reports true and starts a fresh period with more than 200 ms left.
 */
package app.auth.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {
    @Test
    public void expiresAfterDurationAndRestarts() {
        // app.auth.support is instrumented (robolectric.properties): Timeout reads the looper's clock.
        Timeout timeout = Timeout.getInstance();
        // Resetting at both ends keeps the singleton's state from leaking into other tests.
        timeout.reset();
        timeout.setDuration(300);
        assertFalse(timeout.restartIfExpired());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(timeout.getRemaining() <= -100);
        assertTrue(timeout.restartIfExpired());
        assertTrue(timeout.getRemaining() > 200);
        timeout.reset();
    }
}
