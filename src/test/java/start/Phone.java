/*
 * Stands in for the device around the app's main activity. A Robolectric ActivityController owns
 * the activity's life cycle. run turns each script line into input on views, dialogs, permissions,
 * the scanner, pushes or the clock, and then calls settle so the looper and the log-in thread
 * finish. screen() walks the view tree and the open dialog to produce the text lines that tests
 * match. launch must come first, because almost every command and screen() use the activity. The
 * scanner field redirects back and screen() while a scan is pending.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import app.auth.support.Timeout;
import app.integrity.core.api.NativeApi;

import com.DIGIPASS.R;
import com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity;
import com.cyvevex.digipass.mobile.android.views.activities.KillableQRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.notification.client.GcmIntentService;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.StubCamera;
import com.cyvevex.dp4mobile.common.managers.BiometricSensor;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

import com.google.android.gms.gcm.GcmListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;

import lib.app.android.presentation.core.ui.builder.DateTimePicker;
import lib.mobile.android.client.common.services.PreferenceServices;
import lib.mobile.android.client.common.services.TimeServices;

/**
 * Plays Android's part for the app under Robolectric: starts DigipassActivity, passes the user's
 * input on (typing, taps, back, permission answers, a scanned picture, time passing) and tells
 * what the screen shows. Used by the start (AppRun) and the tests.
 */
public class Phone {
    private ActivityController<DigipassActivity> controller;
    private DigipassActivity activity;
    /**
     * Holds the intent the app used to start the scanner. It is set by settle and cleared when a
     * scan or a back ends it.
     */
    private Intent scanner;

    /** The app's singletons as a new process has them (the sandbox keeps statics between runs). */
    private static void newProcess() {
        // Clearing the static instance fields makes the next getInstance build new objects, as a
        // new process would.
        ReflectionHelpers.setStaticField(DigipassManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Timeout.class, "instance", null);
        SessionManager.getInstance().resetSession(true);
    }

    /** Grants the three permissions the app asks for, as a user who allowed them before. */
    public static void grantAll() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The EULA counts as accepted before. */
    public static void eulaAccepted() {
        // Uses private mode, and commit writes synchronously, so the value is in place before the
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putBoolean("eulaAccepted", true).commit();
    }

    public DigipassActivity activity() {
        return activity;
    }

    /**
     * Starts the app, with a link (data URI) or none. A second launch is a new process: the
     * running activity goes, the app's singletons and its Application start again.
     */
    public void launch(String uri) {
        Intent intent = new Intent(uri == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        start(intent);
    }

    private void start(Intent intent) {
        // The old activity is torn down first. pause and stop are skipped when it is already
        // finishing. The Application's onCreate then runs again, as in a new process.
        if (controller != null) {
            if (!activity.isFinishing()) {
                controller.pause().stop();
            }
            controller.destroy();
            RuntimeEnvironment.getApplication().onCreate();
        }
        newProcess();
        // The app's time source is replaced so that it follows the looper's clock that "wait"
        // moves.
        ReflectionHelpers.setStaticField(TimeServices.class, "clock", new DeviceClock());
        scanner = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // setup takes the activity through create, start, resume and visible before the first
        // settle.
        controller = Robolectric.buildActivity(DigipassActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /**
     * The phone's wall clock runs with the looper's, which `wait` moves. It starts a second into an
     * OTP time step, so that a code shown soon after the start is followed by the next step's once
     * its bar runs out.
     */
    private static final class DeviceClock extends Clock {
        private final long step = NativeApi.STEP_SECONDS * 1000L;
        /**
         * Rounds real time down to a whole step, adds 1 s and subtracts the looper uptime. With a
         * 30000 ms step and real time 100012345, this gives 99990000 + 1000, so instant() begins
         * at 99991000.
         */
        private final long offset = System.currentTimeMillis() / step * step + 1000 - SystemClock.uptimeMillis();

        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        public Clock withZone(ZoneId zone) {
            return this;
        }

        public Instant instant() {
            // uptimeMillis is Robolectric's clock, which moves only when the looper is idled for
            // time.
            return Instant.ofEpochMilli(offset + SystemClock.uptimeMillis());
        }
    }

    /** Whether the log-in thread is at work (not waiting for the user at a prompt or dialog). */
    private static boolean authenticating() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Found by thread name. Only WAITING counts as waiting for the user, so a thread in a
            // timed wait or running counts as busy.
            if (thread.getName().equals("authentication") && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main thread until the app's background task and log-in thread are done (or wait for
     * the user) and nothing is due.
     */
    public void settle() {
        // Three quiet rounds in a row are needed, and any busy round resets the count. The 15 ms
        // sleep gives background threads real time to post their work.
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(15);
            boolean done = activity == null || activity.isFinishing()
                    || (Boolean) ReflectionHelpers.getField(activity, "taskFinished") && !authenticating();
            quiet = done && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        // Taking the next started activity uses it up. A scanner start is remembered, and the main
        // activity is stopped as if the scanner covered it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null
                && started.intent.getComponent().getClassName().equals(KillableQRCodeScannerSDKActivity.class.getName())) {
            scanner = started.intent;
            controller.pause().stop();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs script lines in turn. */
    public void run(String... lines) throws IOException {
        for (String line : lines) {
            run(line);
        }
    }

    /** Runs one script line; see the README for the commands. */
    public void run(String line) throws IOException {
        // w splits into at most three parts: command, first word and the rest. arg is everything
        // after the command. For example, "type 7 a b" gives w = [type, 7, "a b"] and arg "7 a b".
        String[] w = line.trim().split("\\s+", 3);
        String arg = w.length > 1 ? line.trim().split("\\s+", 2)[1] : "";
        if (activity != null && !activity.isFinishing()) {
            activity.onUserInteraction();
        }
        // launch, open and notification return early because starting the activity already
        // settles. Every other command falls through to settle at the end.
        switch (w[0]) {
            case "launch":
                launch(null);
                return;
            case "open":
                launch(arg);
                return;
            case "type":
                Object input = ((SparseArray<?>) ReflectionHelpers.getField(activity, "inputValues"))
                        .get(w[1].matches("\\d+") ? Integer.parseInt(w[1]) : -1);
                if (input instanceof DateTimePicker) {
                    // Splits on non-digits into year, month, day, hour and minute. The month is
                    // reduced by 1 because DatePicker counts months from 0.
                    String[] t = w[2].split("\\D");
                    DateTimePicker.getDatePicker().updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
                    DateTimePicker.getTimePicker().setHour(Integer.parseInt(t[3]));
                    DateTimePicker.getTimePicker().setMinute(Integer.parseInt(t[4]));
                } else {
                    // With no third word, the field is cleared to empty text.
                    find(w[1], EditText.class).setText(w.length > 2 ? w[2] : "");
                }
                break;
            case "tap":
                find(arg).performClick();
                break;
            case "longtap":
                find(arg).performLongClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(Integer.parseInt(arg));
                break;
            case "choose":
                choose(arg);
                break;
            case "ok":
                Dialog shown = dialog();
                // Only the positive button of an AlertDialog that is actually showing is accepted.
                Button ok = shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE) : null;
                if (ok == null || !ok.isShown()) {
                    throw new IllegalStateException("The dialog shows no button: close it with back");
                }
                ok.performClick();
                break;
            case "back":
                back();
                break;
            case "allow":
            case "deny":
            case "deny-forever":
                answerPermission(w[0]);
                break;
            case "scan":
                scan(arg);
                break;
            case "push":
                // Splits on "|" with any spaces around it into title, subject and payload, and
                // push reads all three.
                push(arg.split("\\s*\\|\\s*", 3));
                break;
            case "notification":
                tapNotification();
                return;
            case "setting":
                SharedPreferences.Editor settings = PreferenceServices.getPreferences().edit();
                // The stored type follows the form of the value. For example, "setting x true"
                // stores a boolean, "setting x 30" an int 30, and anything else a string.
                if (w[2].matches("true|false")) {
                    settings.putBoolean(w[1], Boolean.parseBoolean(w[2]));
                } else if (w[2].matches("-?\\d+")) {
                    settings.putInt(w[1], Integer.parseInt(w[2]));
                } else {
                    settings.putString(w[1], w[2]);
                }
                settings.commit();
                break;
            case "sensor":
                // The answer's index (ok 0, error 1, cancel 2, button 3) goes to the sensor, along
                // with any text after the word, spaces kept.
                int answer = Arrays.asList("ok", "error", "cancel", "button").indexOf(w[1]);
                if (answer < 0) {
                    throw new IllegalArgumentException("sensor ok, error [text], cancel or button");
                }
                BiometricSensor.answer(answer, w.length > 2 ? w[2] : null);
                break;
            case "wait":
                // The time is in seconds and may be fractional, so "wait 0.5" moves the clock 500
                // ms and runs whatever falls due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (1000 * Double.parseDouble(arg))));
                break;
            case "screen-off":
                activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                break;
            case "leave":
                controller.pause().stop();
                break;
            case "return":
                controller.restart().resume();
                break;
            default:
                throw new IllegalArgumentException("Unknown command: " + line);
        }
        settle();
    }

    private View find(String id) {
        return find(id, View.class);
    }

    /**
     * The first view of that type with the id (a number, -1 for none, or a layout id's name), else
     * showing that text; dialog first.
     */
    private <T extends View> T find(String id, Class<T> type) {
        // A numeric id is used as it is. A name is looked up as a layout id, and getIdentifier
        // gives 0 for an unknown name.
        int viewId = id.matches("-?\\d+") ? Integer.parseInt(id)
                : activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        // An unknown name skips the id search, though a literal "0" still searches by id. Both
        // then fall back to matching the shown text.
        T view = viewId == 0 && !id.equals("0") ? null : search(viewId, null, type);
        if (view == null) {
            view = search(0, id, type);
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing on the screen has the id or text " + id);
        }
        return view;
    }

    private <T extends View> T search(int id, String text, Class<T> type) {
        Dialog d = dialog();
        // The open dialog is searched before the activity, so a dialog's button wins over a view
        // behind it with the same id or text.
        T view = d == null ? null : search(d.getWindow().getDecorView(), id, text, type);
        return view != null ? view : search(activity.getWindow().getDecorView(), id, text, type);
    }

    private static <T extends View> T search(View view, int id, String text, Class<T> type) {
        // A depth-first search that returns the first view that matches, has the requested type
        // and is shown.
        boolean match = text == null ? view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText());
        if (match && type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = search(((ViewGroup) view).getChildAt(i), id, text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog on screen, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered, and only while it is showing.
        return d != null && d.isShowing() ? d : null;
    }

    private void choose(String label) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are compared exactly with each adapter item's string form.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(label)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new IllegalArgumentException("No choice " + label);
    }

    private void back() {
        Dialog d = dialog();
        // The scanner goes first (a cancelled scan), then the dialog, then the activity.
        if (scanner != null) {
            finishScan(Activity.RESULT_CANCELED, null);
        } else if (d != null) {
            d.onBackPressed();
        } else {
            activity.onBackPressed();
        }
    }

    /** The system's permission dialog: answers the app's last request. */
    private void answerPermission(String answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            // "allow" grants each permission and leaves its result at 0, which is
            // PERMISSION_GRANTED. "deny" sets a rationale that the app may show again, and
            // "deny-forever" turns the rationale off.
            if (answer.equals("allow")) {
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
            }
        }
        // The activity is paused and resumed around the result, as a system dialog over it would
        // cause.
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }

    /** The camera sees the picture; the scanner activity reads it and returns its result. */
    private void scan(String picture) throws IOException {
        if (scanner == null) {
            throw new IllegalStateException("The scanner is not open");
        }
        byte[] png = Files.readAllBytes(new File(picture).toPath());
        StubCamera.present(BitmapFactory.decodeByteArray(png, 0, png.length));
        ActivityController<KillableQRCodeScannerSDKActivity> scan = Robolectric.buildActivity(
                KillableQRCodeScannerSDKActivity.class, scanner).create();
        // A scanner that finishes already in create is not started further. Its result is read
        // either way.
        if (!scan.get().isFinishing()) {
            scan.start().postCreate(null).resume().visible();
        }
        settle();
        finishScan(shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
        scan.pause().stop().destroy();
    }

    private void finishScan(int code, Intent result) {
        scanner = null;
        // Clears the scanner before delivering the result, so screen() and back act on the main
        // activity again. restart comes before the result and resume after it, as when returning
        // from another activity.
        controller.restart();
        shadowOf(activity).receiveResult(new Intent(activity, KillableQRCodeScannerSDKActivity.class), code, result);
        controller.resume();
    }

    /** The push service brings a message (title, subject, payload) to the app's listener. */
    private void push(String[] message) {
        Bundle data = new Bundle();
        data.putString("title", message[0]);
        data.putString("subject", message[1]);
        data.putString("vascoPayload", message[2]);
        // Delivered straight to the app's listener service with "push" as the sender.
        GcmListenerService.deliver(RuntimeEnvironment.getApplication(), GcmIntentService.class, "push", data);
    }

    /** The user taps the latest notification: it opens the app with its intent. */
    private void tapNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification");
        // Reads the first entry in the manager's list. cancelAll then clears the shade so that the
        // next tap finds only newer notifications.
        Notification latest = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(latest.contentIntent).getSavedIntent();
        manager.cancelAll();
        // A closed app is started again with the notification's intent. A running one receives it
        // as a new intent between pause and resume.
        if (activity == null || activity.isFinishing()) {
            start(intent);
        } else {
            controller.pause().newIntent(intent).resume();
            settle();
        }
    }

    /** What the screen shows: title, texts, fields, buttons, tables and the open dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (activity.isFinishing()) {
            return "(the app has closed)\n";
        }
        if (scanner != null) {
            return "(the scanner is open: point the camera at a code)\n";
        }
        describe(activity.getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d instanceof ProgressDialog) {
            out.append("dialog (progress)\n");
        } else if (d != null) {
            out.append("dialog:\n");
            describe(d.getWindow().getDecorView(), out);
            ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append("  choice: ").append(list.getAdapter().getItem(i)).append('\n');
            }
        }
        // Shows the prompt's kind, message and button label, which are entries 0 to 2 of the
        // sensor's array.
        if (BiometricSensor.isShowing()) {
            String[] prompt = BiometricSensor.getShownPrompt();
            out.append("biometric prompt (").append(prompt[0]).append("): ").append(prompt[1]).append(" [button: ")
                    .append(prompt[2]).append("]\n");
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // Lets tests see what a long tap copied.
        if (clipboard.hasPrimaryClip()) {
            out.append("clipboard: ").append(clipboard.getPrimaryClip().getItemAt(0).getText()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids from 0 to 0xFFFFFF, set in code, show as numbers. App resource ids (top byte 0x7f)
        // show by name. Others, such as NO_ID (-1) or framework ids, show nothing. For example, 17
        // gives "#17 ".
        String id = view.getId() >= 0 && view.getId() < 0x01000000 ? "#" + view.getId() + " "
                : view.getId() >>> 24 == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
        // The order matters: EditText and Button are both TextViews, so they are tested before the
        // plain TextView case.
        if (view.getId() == R.id.header_title) {
            out.append("title: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            boolean secret = edit.getTransformationMethod() instanceof PasswordTransformationMethod;
            String text = edit.getText().toString();
            // A field always shows an id, "#-1 " when it has none, which is what "type -1"
            // targets. Password text is masked character by character, so "Blue7Sky" becomes
            // "********".
            out.append("field ").append(id.isEmpty() ? "#" + view.getId() + " " : id).append(edit.getHint() == null ? "" : "[" + edit.getHint() + "]").append(": ")
                    .append(secret ? text.replaceAll(".", "*") : text).append('\n');
        } else if (view instanceof Button) {
            out.append("button ").append(id).append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Texts longer than 120 characters are cut to 120 and an ellipsis.
            out.append("text: ").append(text.length() > 120 ? text.substring(0, 120) + "…" : text).append('\n');
        } else if (view instanceof ImageButton && view.hasOnClickListeners()) {
            out.append("icon ").append(id).append('\n');
        } else if (view instanceof ImageView && !(view instanceof ImageButton) && ((ImageView) view).getDrawable() != null) {
            out.append("picture\n");
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            ProgressBar bar = (ProgressBar) view;
            out.append("progress: ").append(bar.getProgress()).append('/').append(bar.getMax()).append('\n');
        } else if (view instanceof TimePicker) {
            TimePicker time = (TimePicker) view;
            out.append(String.format("time: %02d:%02d\n", time.getHour(), time.getMinute()));
            // The picker is reported as one line, and its inner views are not walked.
            return;
        } else if (view instanceof DatePicker) {
            DatePicker date = (DatePicker) view;
            out.append("date: ").append(date.getYear()).append('-').append(date.getMonth() + 1).append('-')
                    .append(date.getDayOfMonth()).append('\n');
            return;
        }
        // A ListView's children are left out, because screen() lists a dialog's items as choices.
        // A clickable group with a listener and an id is printed as a row before its children, for
        // example "row #63".
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            if (view.isClickable() && view.hasOnClickListeners() && !id.isEmpty()) {
                out.append("row ").append(id).append('\n');
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of the screen, with the open dialog over it. */
    public void shot(File file) throws IOException {
        if (activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // At least 1 pixel, because Bitmap.createBitmap rejects a zero width or height before
        // layout.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View top = d.getWindow().getDecorView();
            canvas.save();
            // The dialog is drawn centred over the activity's picture.
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
