/*
 * Plays a text script against the app and records each step. It reads the file named by the
 * "script" property and drops blank lines and "#" comments. It launches the app unless the first
 * line opens or launches it, then hands each line to Phone.run. After each step, show prints the
 * screen text and saves a PNG numbered by step.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The app run by the start (not a test): plays the script named by -Dscript, printing each screen
 * and saving its picture under -Dshots (default "screens"). The instrumented packages see the
 * device's clock (Timeout) and find the scanner's native libraries (System.loadLibrary).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", instrumentedPackages = {"app.auth.support", "com.cyvevex.digipass.sdk.utils.qrcodescanner"})
public class AppRun {
    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8);
        // Both tests use trimmed text, so indented comments and lines of spaces are dropped too.
        lines.removeIf(line -> line.trim().isEmpty() || line.trim().startsWith("#"));
        File shots = new File(System.getProperty("shots", "screens"));
        Phone phone = new Phone();
        int step = 0;
        // The first line counts as a launch only when it starts with the word "open" or "launch".
        // Otherwise the app is started here as step 00.
        if (lines.isEmpty() || !lines.get(0).matches("\\s*(open|launch)\\b.*")) {
            phone.launch(null);
            show(phone, shots, step++, "launch");
        }
        for (String line : lines) {
            phone.run(line);
            show(phone, shots, step++, line.trim());
        }
    }

    private static void show(Phone phone, File shots, int step, String line) throws Exception {
        System.out.println(String.format("---- %02d %s", step, line));
        System.out.print(phone.screen());
        // The file name is the two-digit step plus the command word. For example, step 3 "tap 17"
        // is saved as "03-tap.png".
        phone.shot(new File(shots, String.format("%02d-%s.png", step, line.split("\\s+")[0])));
    }
}
