/*
 * Keeps one lazily created, shared countdown in milliseconds of wall-clock time. The period starts
 * on the first getRemaining() after creation or reset(), not when the duration is set.
 * restartIfExpired() begins a new period once the remaining time is negative.
 */
package app.auth.support;

public class Timeout {
    private static Timeout instance;
    private long startTime;
    private int duration;

    private Timeout() {
        // Long.MAX_VALUE marks a countdown that has not started yet.
        startTime = Long.MAX_VALUE;
    }

    public static Timeout getInstance() {
        if (instance == null) {
            instance = new Timeout();
        }
        return instance;
    }

    public long getRemaining() {
        if (startTime == Long.MAX_VALUE) {
            startTime = System.currentTimeMillis();
        }
        // For example, with a duration of 5000 and 6000 ms elapsed, the result is -1000.
        return duration - (System.currentTimeMillis() - startTime);
    }

    public boolean restartIfExpired() {
        // Exactly zero remaining does not count as expired.
        if (getRemaining() < 0) {
            startTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        startTime = Long.MAX_VALUE;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
