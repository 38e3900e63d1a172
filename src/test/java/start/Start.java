/*
 * Runs the AppRun tests through JUnit as a plain program, prints each failure's stack trace to
 * standard error, and exits with 0 when all pass, else 1.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric (AppRun) on the script named by -Dscript=FILE, saving
 * a picture of each step under -Dshots=DIR (default "screens").
 */
public class Start {
    public static void main(String[] args) {
        if (args.length > 0) {
            // A first argument replaces any -Dscript value given on the command line.
            System.setProperty("script", args[0]);
        }
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
