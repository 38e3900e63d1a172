/*
 * Hosts the app's screen and drives it from a session that runs off the UI thread. On resume it
 * first asks for missing runtime permissions, then either shows the last launched view again or
 * hands the pending intent to a background SessionTask, which passes push payloads or intent data
 * to the session. The session calls back through launchView, getInputValue and the blocking
 * showAlertModel and showPopulistModel, which move the work onto the UI thread. showView builds
 * the header and components from a ViewSpec or starts the QR scanner, whose result comes back
 * through onActivityResult. Screen-off, stop and scanner-kill paths end in closeIfSessionReady,
 * which either finishes (killing the process) or resets to the splash screen.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DIGIPASS.R;

import app.auth.support.Timeout;
import lib.app.android.presentation.core.ui.builder.BackgroundDrawable;
import lib.app.android.presentation.core.ui.builder.DateTimePicker;
import app.ui.builder.ViewBuilder;
import app.ui.constants.DensityValues;
import lib.app.android.presentation.core.ui.helper.LayoutHelper;
import lib.app.android.presentation.core.ui.helper.ScreenController;
import lib.app.android.presentation.core.ui.helper.StyleHelper;
import lib.app.android.state.storage.manager.StateManager;
import lib.app.common.base.callback.ViewCallback;
import lib.app.common.base.error.ViewException;
import app.core.theme.style.TextStyle;
import lib.app.common.base.spec.view.SpecUtils;
import lib.app.common.base.spec.view.ViewSpec;
import lib.app.common.base.spec.view.component.AlertModel;
import lib.app.common.base.spec.view.component.AlertSpec;
import lib.app.common.base.spec.view.component.ButtonRowSpec;
import lib.app.common.base.spec.view.component.ButtonSpec;
import lib.app.common.base.spec.view.component.Component;
import lib.app.common.base.spec.view.component.ContainerSpec;
import lib.app.common.base.spec.view.component.DateTimeSpec;
import lib.app.common.base.spec.view.component.EditFieldSpec;
import lib.app.common.base.spec.view.component.EulaSpec;
import lib.app.common.base.spec.view.component.LabelPairSpec;
import lib.app.common.base.spec.view.component.LabelSpec;
import lib.app.common.base.spec.view.component.ProgressSpec;
import lib.app.common.base.spec.view.component.Section;
import lib.app.common.base.spec.view.component.TableSpec;
import lib.app.common.base.spec.view.component.TwoColumnRowSpec;
import lib.mobile.core.base.config.StaticProperties;
import lib.app.common.base.util.Substitutor;

import com.cyvevex.digipass.mobile.android.core.ActivityListener;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.mobile.android.core.ErrorReporter;
import com.cyvevex.digipass.sdk.utils.notification.client.PushClient;
import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKConstants;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.IntentHandler;
import com.cyvevex.dp4mobile.common.managers.PushHandler;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Main activity of the Application.
 */
public class DigipassActivity extends Activity implements ViewCallback, DensityValues, ActivityListener,
		ScreenController.IdleListener {

	// Background task that processes the pending intent
	private class SessionTask extends AsyncTask<Intent, Void, Void> {

		/**
		 * Runs on an AsyncTask worker thread. Only intents[0] is read, and startIntentTask always
		 * executes the task with exactly one element.
		 */
		@Override
		protected Void doInBackground(Intent... intents) {
			try {
				final Intent intent = intents[0];

				// A push payload goes to handleNotificationIntent, which resets the activity and
				// session before dispatching. Any other intent resets the screen mode to 0 and
				// registers this activity with the session first.
				if (PushClient.hasPayload(intent)) {
					handleNotificationIntent(intent);
				} else {
					screenMode = 0;
					SessionManager.getInstance().setActivity(DigipassActivity.this);

					// Without a data string the session gets event 18. A non-empty data string is
					// parsed by IntentHandler instead.
					final String intentData = (intent == null) ? null : intent.getDataString();

					if (ByteUtils.isNullOrEmpty(intentData)) {
						SessionManager.getInstance().sendEvent(18);
					} else {
						IntentHandler.handle(intentData);
					}
				}
			} catch (final NotificationException e) {
			} catch (final Exception e) {
				// Every other exception is reported rather than rethrown, so the taskFinished
				// bookkeeping below still runs.
				ErrorReporter.showError(e);
			}

			// This is reached on every path because both catch blocks swallow. A screen-off that
			// came while the task ran is handled now, on the UI thread.
			taskFinished = true;
			if (screenOffPending) {
				screenOffPending = false;
				// handleScreenOff touches views, dialogs and the keyboard, so it is posted to the
				// UI thread rather than run on this worker thread.
				runOnUiThread(DigipassActivity.this::handleScreenOff);
			}
			return null;
		}
	}

	/**
	 * Registered in onCreate for ACTION_SCREEN_ON and ACTION_SCREEN_OFF and unregistered in
	 * onDestroy. It is registered without a handler, so onReceive runs on the main thread. Only
	 * screen-off does anything beyond logging.
	 */
	public class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorReporter.log(this, "BroadcastReceiver.onReceive");

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				ErrorReporter.log(this, "ACTION_SCREEN_OFF");
				DigipassActivity.this.handleScreenOff();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				ErrorReporter.log(this, "ACTION_SCREEN_ON");
			}
		}
	}

	/**
	 * Mirrors the Timeout singleton's remaining value into progressBar and reposts itself on the
	 * handler every progressThreshold ms. Once the bar reads at or below the threshold it sends
	 * event 29 and stops rescheduling. For example, with a threshold of 50, a remaining value of
	 * 130 reposts; once it reads 40, the event is sent. clearViewState removes pending posts.
	 */
	class ProgressUpdater implements Runnable {

		private ProgressUpdater() {
		}

		@Override
		public void run() {
			try {
				// ProgressBar clamps the value to its range, so the check below uses the clamped
				// progress, not the raw remaining value.
				progressBar.setProgress((int) Timeout.getInstance().getRemaining());

				if (progressBar.getProgress() <= progressThreshold) {
					SessionManager.getInstance().sendEvent(29);
				} else {
					handler.postDelayed(this, progressThreshold);
				}
			} catch (final Exception e) {
				ErrorReporter.showError(e);
			}
		}
	}

	/**
	 * Integer.MAX_VALUE marks "not yet recorded". Because the field is static, the first instance
	 * in a process records the requested orientation and recreated instances reuse it.
	 */
	public static int originalOrientation = Integer.MAX_VALUE;

	// Input values keyed by component id
	private SparseArray<Object> inputValues = new SparseArray<Object>();

	// Intent to process passed to onResume
	private Intent pendingIntent;

	/**
	 * Set to true when the QR Code scanner is running
	 */
	private boolean waitingForResult = false;

	/**
	 * The last launched view, shown again by onResume when no push payload is pending.
	 */
	ViewSpec pendingView;

	/**
	 * Suppresses the idle timeout event when set.
	 */
	boolean dialogShowing = false;

	// Screen mode of the current view
	private int screenMode;

	// Manager for idle timeout
	ScreenController activeController;

	// Root layout for view
	LinearLayout rootLayout;

	// Alert dialog currently shown, if any
	AlertDialog alertDialog;

	// Progress dialog currently shown, if any
	ProgressDialog progressDialog;

	// Menu items for View
	private ArrayList<TableSpec> menuItems = new ArrayList<TableSpec>();

	// Calendar date-time picker for view
	private DateTimePicker dateTimeView;

	// Buffer of components to fade in at once
	private ArrayList<View> deferredViews = new ArrayList<View>();

	// Progress bar for timeouts
	ProgressBar progressBar;

	// Handler object for delaying the progress bar updates
	Handler handler = new Handler();

	// Runnable that updates the progress bar
	ProgressUpdater progressRunnable = new ProgressUpdater();

	// Progress threshold and update interval in milliseconds
	public int progressThreshold = 50;

	// Async task for handling non-UI session actions
	private SessionTask intentTask;

	// Indicates if last operation on intentTask was completed
	private volatile boolean taskFinished = true;

	// Set when the screen went off while intentTask was running
	private volatile boolean screenOffPending = false;

	// Reference to the options menu
	private Menu optionsMenu;

	// Display metrics for current hardware -- used for proper scaling
	private DisplayMetrics displayMetrics;

	// Receiver for screen on/off events
	private ScreenStateReceiver screenReceiver;

	/**
	 * Finishing always ends the whole process as well, so every static field and singleton in this
	 * process is dropped with it. Callers such as closeView therefore complete their session work
	 * before calling this.
	 */
	@Override
	public void finish() {
		super.finish();

		try {
			ErrorReporter.log(this, "finish");

			// Kill the process after finishing the Activity
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	// Whether or not we've already shown an error alert
	boolean errorShown = false;

	/**
	 * Only request code 0, which showView uses to start the scanner, is handled. errorShown is
	 * cleared on every result and set only when a scanner error alert is shown.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		try {
			ErrorReporter.log(this, "onActivityResult");
			errorShown = false;

			switch (requestCode) {
			case 0:
				ErrorReporter.log(this, "Receiving Image scan result: " + resultCode);
				switch (resultCode) {
				case RESULT_OK:
					// On success the decoded text is stored under input id 12, and the code format
					// under id 15 as a decimal string, for the session to read back through
					// getInputValue. For example, CRONTO_CODE stores "1"; QR_CODE and any unlisted
					// type store "0".
					final String resultString = intent.getStringExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT);
					inputValues.put(12, resultString);
					final int imageType = intent.getIntExtra(QRCodeScannerSDKConstants.OUTPUT_CODE_TYPE, 0);
					int sendBackType = 0;

					// Get the exact code format
					switch (imageType) {
					case QRCodeScannerSDKConstants.QR_CODE:
						sendBackType = 0;
						break;
					case QRCodeScannerSDKConstants.CRONTO_CODE:
						sendBackType = 1;
						break;
					default:
						break;
					}
					inputValues.put(15, Integer.toString(sendBackType));
					// On a tablet, unless the screen mode is 33 or 34, event 17 is sent
					// immediately. In every other case it goes through sendEventDeferred.
					if (SpecUtils.isTablet() && screenMode != 33 && screenMode != 34) {
						SessionManager.getInstance().sendEvent(17);
					} else {
						SessionManager.getInstance().sendEventDeferred(17);
					}
					break;
				case RESULT_CANCELED:
					// A cancelled scan sends event 0, the same event the Back key sends.
					SessionManager.getInstance().sendEvent(0);
					break;
				case QRCodeScannerSDKConstants.RESULT_ERROR:
					// Scanner reported an error
					final QRCodeScannerSDKException exception = (QRCodeScannerSDKException) intent
					.getSerializableExtra(QRCodeScannerSDKConstants.OUTPUT_EXCEPTION);
					// The scanner's error code replaces the placeholder in the session's
					// InternalError message text. The wrapped exception is then shown through
					// showAlertModel.
					String message = Substitutor.replace(
							SdkManager.getInstance().getSession().getMessage("InternalError").getText(),
							"%_ErrorCode_%", Integer.toString(exception.getErrorCode()));
					final ViewException qrScanError = new ViewException(message, exception);
					errorShown = true;
					showAlertModel(new AlertModel(qrScanError));
					break;
				case KillableQRCodeScannerSDKActivity.RESULT_KILLED:
					// The scanner subclass reports that it was killed. The app then closes or
					// resets to the splash screen, depending on whether the session is ready.
					closeIfSessionReady();
					break;
				}
			}
		} catch (Exception e) {
			ErrorReporter.showError(e);
		}
	}

	// Called for the Back button, not the GUI
	@Override
	public void onBackPressed() {
		// The Back key becomes event 0. In screen mode 22 the shared static DateTimePicker state
		// is reset first.
		try {
			ErrorReporter.log(this, "onBackPressed");

			if (screenMode == 22) {
				DateTimePicker.reset();
			}

			SessionManager.getInstance().sendEvent(0);
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The order matters. The receiver is registered before anything can fail later, and
		// requestWindowFeature must come before setContentView, as Android requires. The launch
		// intent is only stored here; it is processed by onResume through startIntentTask.
		ErrorReporter.log(this, "onCreate");
		super.onCreate(savedInstanceState);

		try {
			// Set up screen state filter
			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenReceiver = new ScreenStateReceiver();
			this.registerReceiver(screenReceiver, screenFilter);

			pendingIntent = getIntent();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			setContentView(R.layout.activity_digipass);
			rootLayout = (LinearLayout) findViewById(R.id.root_layout);
			DPMobileApplication.setCurrentActivity(this);
			DPMobileApplication.updateDensity(getWindowManager().getDefaultDisplay());

			if (originalOrientation == Integer.MAX_VALUE) {
				// Only the first instance in the process records the orientation. If that was
				// portrait, every later instance locks itself to portrait again.
				originalOrientation = getRequestedOrientation();
			}

			if (originalOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			displayMetrics = this.getResources().getDisplayMetrics();

			final String splashScreenImageName = StaticProperties.getProperty("splashscreenImage");
			// The splash image is loaded from the images/ folder, using a name read from the
			// static properties. It stays until a view is launched.
			ViewBuilder.showSplashScreen(this, rootLayout, "images/" + splashScreenImageName);

		} catch (final Exception e) {
			e.printStackTrace();
			ErrorReporter.showError(e);
		}
	}

	@Override
	protected void onDestroy() {
		ErrorReporter.log(this, "onDestroy");
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// onCreate failed before registering it. That is caught and reported here.
			unregisterReceiver(screenReceiver);
			System.gc();
		} catch (Exception e) {
			ErrorReporter.showError(e);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		ErrorReporter.log(this, "onNewIntent");
		super.onNewIntent(intent);
		// The intent is only stored, replacing any unprocessed earlier one. Android calls onResume
		// after onNewIntent, and onResume dispatches it.
		pendingIntent = intent;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			ErrorReporter.log(this, "onOptionsItemSelected: " + item.getTitle());
			// The menu item id is used directly as the session event id. onPrepareOptionsMenu adds
			// each item with its TableSpec id.
			SessionManager.getInstance().sendEvent(item.getItemId());
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
		return true;
	}

	@Override
	protected void onPause() {
		ErrorReporter.log(this, "onPause");
		super.onPause();
	}

	/**
	 * Rebuilt on every preparation from menuItems, which addComponents fills with icon tables.
	 * Returning false when the list is empty keeps the menu from showing. The menu reference is
	 * kept so clearViewState can clear and close it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		try {
			ErrorReporter.log(this, "onPrepareOptionsMenu");
			this.optionsMenu = menu;

			if (menuItems.size() == 0) {
				return false;
			} else {
				menu.clear();

				for (TableSpec item : menuItems) {
					menu.add(Menu.NONE, item.getId(), Menu.NONE, item.getIcon().getTitle()).setIcon(
							buildHeaderIcon(item));
				}
			}
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 0 is handled. The loop assumes grantResults is index-aligned with
		// permissions, as Android supplies them.
		if (requestCode == 0) {
			SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			for (int i = 0; i < permissions.length; ++i) {
				boolean denied = grantResults[i] == PackageManager.PERMISSION_DENIED;
				boolean dontAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
				// A denial with no rationale to show is treated as permanent. For example, CAMERA
				// denied with shouldShowRequestPermissionRationale false stores
				// CAMERA_PERMISSION_DENIED as true, while a later grant stores false and
				// overwrites it.
				boolean deniedForever = denied && dontAskAgain;

				if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					editor.putBoolean("READ_PHONE_STATE_PERMISSION_DENIED", deniedForever);
				} else if (permissions[i].equals(Manifest.permission.CAMERA)) {
					editor.putBoolean("CAMERA_PERMISSION_DENIED", deniedForever);
				} else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					editor.putBoolean("ACCESS_FINE_LOCATION_PERMISSION_DENIED", deniedForever);
				}
			}

			// commit writes synchronously, so the flags are on disk before the onResume that
			// follows reads them.
			editor.commit();
		}
	}

	@Override
	protected void onResume() {
		ErrorReporter.log(this, "onResume");
		super.onResume();
		try {

			// When a permission dialog was shown, this resume stops here and neither the session
			// nor any view is touched.
			boolean requestedPermissions = requestMissingPermissions();
			if (requestedPermissions) {
				return;
			}

			if (waitingForResult) {
				// Returning from the QR code scanner: only a pending push notification is processed
				waitingForResult = false;
				if (PushClient.hasPayload(pendingIntent)) {
					startIntentTask();
				}
			} else if (pendingView != null && !PushClient.hasPayload(pendingIntent)) {
				// No push notification, but a view to show
				showView(pendingView);
			} else {
				// Reached when no view is pending or a push payload arrived. pendingIntent may
				// already be null if an earlier task consumed it.
				startIntentTask();
			}

		} catch (NotificationException e) {
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		// The StateManager is reset before the framework saves the instance state.
		StateManager.reset();
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onStop() {
		ErrorReporter.log(this, "onStop");
		super.onStop();
		// Leaving the foreground is treated like screen-off. While the scanner is open,
		// waitingForResult is true, so handleScreenOff only clears the view state and the scan
		// result can still arrive.
		handleScreenOff();
	}

	@Override
	public void onUserInteraction() {
		try {
			super.onUserInteraction();
			// Every touch, key or trackball event reaches SessionManager.onUserActivity before
			// dispatch. A failure there is reported, not rethrown.
			SessionManager.onUserActivity();
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	/**
	 * Returns true when it showed a dialog, which makes onResume stop. Only READ_PHONE_STATE,
	 * CAMERA and ACCESS_FINE_LOCATION that the manifest declares are considered. Example:
	 * READ_PHONE_STATE is ungranted with no rationale and CAMERA needs a rationale, so the list is
	 * [READ_PHONE_STATE, CAMERA] and the message is ReadPhoneStateUsageDescription.
	 */
	private boolean requestMissingPermissions() throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
		String[] appPermissions = packageInfo.requestedPermissions;

		if (appPermissions == null) {
			// requestedPermissions is null when the manifest declares none. onResume catches and
			// reports the resulting exception.
			throw new RuntimeException("No permissions found in manifest");
		}

		// Get from manifest the permissions we want to get from user
		List<String> wantedPermissions = new ArrayList<String>();
		for (String permission : appPermissions) {
			if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
				wantedPermissions.add(permission);
			}
			if (permission.equals(Manifest.permission.CAMERA)) {
				wantedPermissions.add(permission);
			}
			if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
				wantedPermissions.add(permission);
			}
		}

		List<String> rationalePermissions = new ArrayList<String>();
		List<String> mandatoryPermissions = new ArrayList<String>();
		for (String wanted : wantedPermissions) {
			// Granted permissions are skipped. The rest are split so that those needing a
			// rationale end up after the others.
			if (ContextCompat.checkSelfPermission(this, wanted) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, wanted)) {
					rationalePermissions.add(wanted);
				} else {
					mandatoryPermissions.add(wanted);
				}
			}
		}
		// Permissions needing a rationale are requested last
		mandatoryPermissions.addAll(rationalePermissions);

		SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		if (pref.getBoolean("ACCESS_FINE_LOCATION_PERMISSION_DENIED", false)) {
			// A permanently denied location permission is silently dropped, so the app continues
			// without it. READ_PHONE_STATE and CAMERA stay in the list.
			mandatoryPermissions.remove(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (!mandatoryPermissions.isEmpty()) {

			for (String permission : mandatoryPermissions) {
				// If READ_PHONE_STATE or CAMERA was denied for good, it's not possible to
				// run the application, so display a dialog about the missing permissions,
				// and close the application.
				if (permission.equals(Manifest.permission.READ_PHONE_STATE)
						&& pref.getBoolean("READ_PHONE_STATE_PERMISSION_DENIED", false)
						|| permission.equals(Manifest.permission.CAMERA)
						&& pref.getBoolean("CAMERA_PERMISSION_DENIED", false)) {
					String message = getString(R.string.MandatoryPermissionsMissing);
					// Returns after the first permanently denied mandatory permission. The
					// non-cancelable alert leaves PermissionDeniedListener as the only way
					// forward.
					showAlert(message, new PermissionDeniedListener(this));
					return true;
				}
			}

			// Otherwise, request permissions
			String message = "";
			// The message explains only the first permission in the ordered list, while the full
			// list goes to PermissionRequestListener.
			if (mandatoryPermissions.get(0).equals(Manifest.permission.READ_PHONE_STATE)) {
				message = getString(R.string.ReadPhoneStateUsageDescription);
			} else if (mandatoryPermissions.get(0).equals(Manifest.permission.CAMERA)) {
				message = getString(R.string.CameraUsageDescription);
			} else if (mandatoryPermissions.get(0).equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
				message = getString(R.string.LocationUsageDescription);
			} else {
				throw new RuntimeException("Should not request " + mandatoryPermissions + " permission");
			}

			showAlert(message, new PermissionRequestListener(this, mandatoryPermissions));
			return true;
		}

		return false;
	}

	/**
	 * Processes the pending intent in a background task so that the UI thread stays free.
	 */
	private void startIntentTask() {
		// This flag is cleared before execute so handleScreenOff leaves a screen-off to this task.
		// The task sets it back at the end of doInBackground whether or not an exception was caught.
		taskFinished = false;
		// In screen mode 0 the session's listener is cleared before the task starts.
		if (screenMode == 0) {
			SessionManager.getInstance().setListener(null);
		}
		// A new SessionTask is created each time because an AsyncTask instance can execute only
		// once.
		intentTask = new SessionTask();
		intentTask.execute(pendingIntent);
		// The task already holds the intent, so clearing the field keeps a later onResume from
		// dispatching it twice.
		pendingIntent = null;
	}

	private void closeIfSessionReady() {
		try {
			// Waits up to about one second (10 polls of 100 ms) for the SdkManager singleton to
			// exist, sleeping on the calling thread, which can be the UI thread. If it is still
			// null, the call below throws and the catch finishes.
			for (int i = 0; SdkManager.getInstance() == null && i < 10; i++) {
				Thread.sleep(100);
			}

			// A ready session ends the app, since finish also kills the process. Otherwise
			// resetActivity(true) resets the session and shows the splash screen again.
			if (SdkManager.getInstance().getSession().isReady()) {
				finish();
			} else {
				resetActivity(true);
			}

		} catch (final Exception e) {
			// Be safe and ensure process stops here
			finish();
		}

	}

	/**
	 * Clears all references to bound data and tears down the current view's keyboard, menu, idle
	 * controller, progress updater and dialogs.
	 */
	final void clearViewState() {
		// The keyboard is hidden through the focused view's window token. Without a focused view
		// no hide is attempted.
		final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// Clear any references held by the inputValues map
		for (int i = 0; i < inputValues.size(); i++) {
			Object child = inputValues.get(inputValues.keyAt(i));

			// EditText contents are wiped before the map is cleared, so entered text does not stay
			// in the detached widgets.
			if (child instanceof EditText) {
				((EditText) child).getText().clear();
			}
		}

		inputValues.clear();
		menuItems.clear();

		if (optionsMenu != null) {
			optionsMenu.clear();
			optionsMenu.close();
		}

		if (activeController != null) {
			activeController.release();
			activeController = null;
		}

		if (progressBar != null) {
			// Pending ProgressUpdater posts are removed before progressBar is nulled, so no queued
			// run reads the cleared field.
			handler.removeCallbacks(progressRunnable);
			Timeout.getInstance().reset();
			progressBar = null;
		}

		// Dialogs are dismissed if showing, but the fields keep their references.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public int getScreenMode() {
		return screenMode;
	}

	/**
	 * Helper method to handle the screen lock event.
	 */
	protected void handleScreenOff() {
		try {
			// A running intent task may be waiting on the UI thread, so it is not waited for here:
			// the task handles the screen-off when it completes.
			if (!taskFinished) {
				screenOffPending = true;
				return;
			}

			// When the scanner is not open, the app closes or resets. When it is open, only the
			// view state is torn down, and the session is left for the scan result.
			if (!waitingForResult) {
				closeIfSessionReady();
			} else {
				clearViewState();
			}
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	@Override
	public void setScreenMode(final int screenMode) {
		this.screenMode = screenMode;
	}

	//
	// CALLBACK FUNCTION IMPLEMENTATIONS
	//

	/**
	 * Closes the current presentation context.
	 */
	@Override
	public void closeView() {
		try {
			ErrorReporter.log(this, "Closing view");
			// The session is closed before finish, because finish ends the process.
			SessionManager.getInstance().closeSession();
			finish();
		} catch (Exception e) {
			ErrorReporter.showError(e);
		}
	}

	@Override
	public void dismissAlert() {
		try {
			ErrorReporter.log(this, "Dismissing alert dialog");

			// Only the progress dialog is handled, and alertDialog is left as it is. Clearing
			// dialogShowing lets onIdleTimeout send events again. The null check makes repeated
			// calls no-ops.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				dialogShowing = false;
			}
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	/**
	 * When a permission is missing and the user must make a decision, we use this
	 * method to display an alert dialog.
	 */
	private void showAlert(String message, DialogInterface.OnClickListener listener) {
		// Non-cancelable, so Back or an outside touch cannot dismiss it; the OK button is the only
		// way to run the listener.
		AlertDialog.Builder alert = new AlertDialog.Builder(this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		alert.setCancelable(false);
		alert.setMessage(message);
		alert.setPositiveButton(android.R.string.ok, listener);
		alert.create().show();
	}

	/**
	 * Reads EULA text from a given file at the assets/eula folder.
	 * 
	 * @param fileName
	 *            the filename to read
	 * @return the raw text
	 */
	public String readEulaText(String fileName) throws ViewException, IOException {
		// Copies the asset one byte at a time into memory. toString decodes the bytes with the
		// platform default charset. Read failures are rethrown as ViewException. The stream is
		// closed in finally, and an exception from close itself propagates as IOException.
		InputStream inputStream = null;
		try {
			inputStream = DPMobileApplication.getAssetManager().open("eula/" + fileName);
			final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			int nextByte = inputStream.read();
			while (nextByte != -1) {
				outStream.write(nextByte);
				nextByte = inputStream.read();
			}
			
			return outStream.toString();
		} catch (Resources.NotFoundException e) {
			throw new ViewException("The specified EULA file was not found.", e);
		} catch (IOException e) {
			throw new ViewException("Unable to read EULA file. Process has been stopped.", e);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	@Override
	public void onIdleTimeout() {
		try {
			// An idle timeout is ignored while a dialog is showing.
			if (!dialogShowing) {
				// The ScreenController idle listener calls this, and it is reported to the session
				// as event 20.
				SessionManager.getInstance().sendEvent(20);
			}
		} catch (final Exception e) {
			ErrorReporter.showError(e);
		}
	}

	/**
	 * Runs on the SessionTask worker thread. resetActivity(false) resets the session without
	 * unlocking and posts the splash screen before PushHandler handles the payload. Then the
	 * activity registers itself and sends event 18. NotificationException and ViewException are
	 * swallowed, and other exceptions reach doInBackground's catch.
	 */
	private void handleNotificationIntent(Intent intent) {
		try {
			if (PushClient.hasPayload(intent)) {
				String notification = PushClient.getPayload(intent);
				resetActivity(false);
				PushHandler.handle(notification, false, false);
				screenMode = 0;
				SessionManager.getInstance().setActivity(DigipassActivity.this);
				SessionManager.getInstance().sendEvent(18);
			}

		} catch (NotificationException e) {
		} catch(ViewException e) {
		}
	}

	@SuppressLint("NewApi")
	void showView(final ViewSpec view) throws ViewException {
		// The mode is recorded before branching, so even a scanner launch updates screenMode for
		// onActivityResult and onBackPressed.
		screenMode = view.getMode();

		if (view.isQrScan()) {
			final Intent intent = new Intent(this, KillableQRCodeScannerSDKActivity.class);

			// Code type 0 asks for QR only and 1 for Cronto only. Any other value combines both
			// flags, so the scanner accepts either.
			switch (view.getCodeType()) {
			case 0:
				intent.putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE, QRCodeScannerSDKConstants.QR_CODE);
				break;
			case 1:
				intent.putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE, QRCodeScannerSDKConstants.CRONTO_CODE);
				break;
			default:
				intent.putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE,
						QRCodeScannerSDKConstants.QR_CODE | QRCodeScannerSDKConstants.CRONTO_CODE);
			}

			startActivityForResult(intent, 0);
			// Set after launching so that onStop, which follows the scanner's start, sees it and
			// handleScreenOff only clears view state.
			waitingForResult = true;
		} else {
			// The previous hierarchy is removed before the header is inflated again, so
			// findViewById below finds the new header, not a stale one.
			rootLayout.removeAllViews();
			final boolean tableDividersEnabled = view.hasDividers();
			boolean loginScreen = false;
			if (view.getMode() == 40) {
				loginScreen = true;
			}

			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflate header
			inflater.inflate(R.layout.header, rootLayout);

			final TextView headerTitle = (TextView) findViewById(R.id.header_title);
			final RelativeLayout headerContainerLayout = (RelativeLayout) findViewById(R.id.header_container);
			final ImageButton menuButton = (ImageButton) findViewById(R.id.header_settings);
			headerTitle.setTypeface(Typeface.DEFAULT_BOLD);
			// Only the first icon table counts. Its scaled bitmap width is reserved so the title
			// can shrink to fit beside it.
			int iconWidth = 0;
			if (view.getComponents() != null) {
				for (Component component : view.getComponents()) {
					if (component instanceof TableSpec && ((TableSpec) component).isIcon()) {
						BitmapDrawable icon = buildHeaderIcon((TableSpec) component);
						iconWidth = icon.getBitmap().getWidth();
						break;
					}
				}
			}
			// View Title
			TextStyle titleStyle = view.getTitleStyle();
			headerTitle.setText(view.getTitle());
			if (titleStyle == null) {
				// Get width of device
				int width = 0;
				// Display.getWidth is used below API 13, where getSize is not available.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = this.getWindowManager().getDefaultDisplay().getWidth();
				} else {
					Point displaySize = new Point();
					this.getWindowManager().getDefaultDisplay().getSize(displaySize);
					width = displaySize.x;
				}
				// Shrink the title until it fits next to the icon
				float textSize = headerTitle.getTextSize();
				// Shrinks the title by one pixel per pass until its measured width fits in the
				// display width minus the icon width. For example, at width 1080 with a 96 px
				// icon, the title must measure at most 984 px. The size is applied before the
				// decrement, so the last size set is the one that fits.
				do {
					headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					textSize--;
				} while (headerTitle.getPaint().measureText(view.getTitle()) > width - iconWidth);
				headerTitle.setTextColor(Color.rgb(view.getTextColor().getRed(), view.getTextColor().getGreen(),
						view.getTextColor().getBlue()));
				headerTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				ViewBuilder.applyTextStyle(this, headerTitle, titleStyle, null);
			}

			headerContainerLayout.setBackgroundColor(Color.rgb(view.getBackgroundColor().getRed(), view.getBackgroundColor()
				.getGreen(), view.getBackgroundColor().getBlue()));

			final LinearLayout layout;

			String backgroundImage = view.getBackgroundImage();

			// If view is only an eula, only show that
			if (view.getComponents() != null && view.getComponents().get(0) instanceof EulaSpec) {
				showEula(view, (EulaSpec) view.getComponents().get(0));
			} else {
				// The layout is built from the view's background and header settings, then the
				// mode's styling is applied before components are added.
				layout = LayoutHelper.createLayout(rootLayout, backgroundImage, view.getHeaderImage(), view.getHeaderBorder(),
						tableDividersEnabled, loginScreen);

				StyleHelper.applyMode(layout, view.getMode());

				// Cleared here, but added to in each of the following calls
				deferredViews.clear();

				// Add components to view
				addComponents(view.getComponents(), tableDividersEnabled, layout, view.getStyle(), view.getSecondaryStyle());

				// Add buttons to view
				addButtons(view.getButtons(), tableDividersEnabled, layout, view.getStyle());

				// Fade in the views that were added above
				BackgroundDrawable.fadeInViews(deferredViews);
			}
		}
	}

	@Override
	public String getInputValue(int id) {
		ErrorReporter.log(this, "Getting input value for id: " + id);
		try {
			// Unknown ids return null. Scanner results are stored as plain strings, and edit
			// fields return their live text.
			Object value = inputValues.get(id, null);

			if (value == null) {
				return null;
			}

			if (value instanceof EditText) {
				return ((EditText) value).getText().toString();
			} else if (value instanceof DateTimePicker) {
				// A date picker value is read once: its entry is removed and the shared picker
				// reset, so a second call for the same id returns null.
				long dateLong = ((DateTimePicker) value).getTimeLong();
				inputValues.remove(id);
				DateTimePicker.reset();
				return Long.toString(dateLong);
			} else if (value instanceof String) {
				return (String) value;
			} else {
				return null;
			}
		} catch (final Exception e) {
			ErrorReporter.showError(e);			
		}
		return null;
	}

	@Override
	public void launchView(ViewSpec view) {
		ErrorReporter.log(this, "Launching view: " + view.getTitle());
		// The view is stored before posting InitRunnable, so onResume can show it again after a
		// pause. This makes the method callable from any thread.
		pendingView = view;
		this.runOnUiThread(new InitRunnable(this));
	}

	@Override
	public void onStatusMessage(String message) {
	}

	@Override
	public void showAlertModel(AlertModel alertModel) {
		// Each call gets its own lock, condition and done flag, which the posted
		// AlertDialogRunnable is given. The flag is a one-element array so the runnable can write
		// it. If the runnable finishes before the lock is taken, the loop sees done[0] true and
		// never waits.
		final Condition condition;
		final Lock lock = new ReentrantLock();
		condition = lock.newCondition();
		final Boolean[] done = { false };
		runOnUiThread(new AlertDialogRunnable(this,alertModel, lock, done, condition));

		// This blocks the calling thread until done[0] is true. The loop guards against spurious
		// wakeups, and an interrupt ends the wait, leaving the thread's interrupt flag set.
		lock.lock();

		try {
			// Wait for the action to be finished
			while (!done[0]) {
				condition.await();
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			lock.unlock();
		}

	}

	@Override
	public void showPopulistModel(AlertSpec alertSpec) {
		// Same handshake as showAlertModel, but the posted runnable is PopulistDialogRunnable with
		// the AlertSpec. The calling thread waits until that runnable sets done[0].
		final Condition condition;
		final Lock lock = new ReentrantLock();
		condition = lock.newCondition();
		final Boolean[] done = { false };
		runOnUiThread(new PopulistDialogRunnable(this,alertSpec, lock, done, condition));

		lock.lock();

		try {
			// Wait for the action to be finished
			while (!done[0]) {
				condition.await();
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			lock.unlock();
		}
		
	}

	@SuppressLint("NewApi")
	public void showEula(final ViewSpec view, final EulaSpec eulaSpec) throws ViewException {
		try {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The EULA page is inflated into rootLayout after the header that showView already
			// added.
			inflater.inflate(R.layout.eula, rootLayout);

			RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.eula_container);

			if (view.getHeaderImage() != null) {
				LayoutHelper.applyImage(view.getHeaderImage(), pageLayout);
			}

			final BitmapDrawable bgImage = LayoutHelper.loadBitmapDrawable(view.getBackgroundImage());
			final BackgroundDrawable drawable = new BackgroundDrawable(pageLayout, bgImage,
				view.getHeaderBorder());

			// setBackgroundDrawable is used below API 16, where setBackground does not exist.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				pageLayout.setBackgroundDrawable(drawable);
			} else {
				pageLayout.setBackground(drawable);
			}

			StyleHelper.applyMode(pageLayout, view.getMode());

			TextView eulaText = (TextView) pageLayout.findViewById(R.id.eula_text);

			String eulaString = readEulaText(eulaSpec.getFileName());

			// Append the text in chunks of at most 4096 characters
			while (eulaString.length() > 0) {
				String toAppend;
				int cutIndex = -1;
				if (eulaString.length() > 4096) {
					cutIndex = 4096;
				} else {
					cutIndex = eulaString.length();
				}
				toAppend = eulaString.substring(0, cutIndex);
				if (cutIndex == 4096) {
					// Avoid cutting a line in half
					cutIndex = toAppend.lastIndexOf("\n");
					if (cutIndex != -1) {
						toAppend = toAppend.substring(0, cutIndex);
					}
				} else {
					cutIndex = -1;
				}
				eulaText.append(toAppend);
				// Remove the already appended text (and the line break) from the eula
				eulaString = eulaString.substring(toAppend.length() + (cutIndex == -1 ? 0 : 1));
			}

			ViewBuilder.applyTextStyle(this, eulaText, eulaSpec.getStyle(), null);

			// Find and set button titles
			for (int i = 0; i < 2; i++) {
				ButtonSpec button = view.getButtons().get(i);
				Button nativeButton;
				if (button.getId() == 17) {
					nativeButton = (Button) pageLayout.findViewById(R.id.command_ok);
					StyleHelper.applyStyle(nativeButton, button.getId());
					nativeButton.setOnClickListener(new ActionClickListener(this));
				} else {
					nativeButton = (Button) pageLayout.findViewById(R.id.command_cancel);
					StyleHelper.applyStyle(nativeButton, button.getId());
					nativeButton.setOnClickListener(new DefaultClickListener(this));
				}

				nativeButton.setText(button.getLabel().getText());
			}

		} catch (final Exception e) {
			// Any failure, including a missing EULA file or a missing button, is wrapped in one
			// ViewException.
			throw new ViewException("Error while displaying EULA content.", e);
		}
	}

	/**
	 * Maps each component spec to widgets in order. Inputs are registered in inputValues under
	 * their spec id for getInputValue. Icon tables go to the header button and menuItems, and
	 * everything else is added to layout. With dividers enabled, created views are collected in
	 * deferredViews for the fade-in. Tables read pendingView, so it must be the view being shown.
	 */
	private void addComponents(final List<Component> components, final boolean tableDividersEnabled,
			final LinearLayout layout, final TextStyle viewStyle, final TextStyle secondaryStyle) throws ViewException {
		if (components != null) {
			// Copy the components before iterating over them
			final ArrayList<Component> componentsList = new ArrayList<Component>(components.size());
			for (Component component : components) {
				componentsList.add(component);
			}
			// Components to view
			for (Component component : componentsList) {
				if (component instanceof EditFieldSpec) {
					EditFieldSpec edit = (EditFieldSpec) component;
					// Set editable field and associated id
					final EditText editText = ViewBuilder.addEditField(this, edit, layout, tableDividersEnabled,
							deferredViews, secondaryStyle);
					inputValues.put(edit.getId(), editText);
				} else if (component instanceof LabelPairSpec) {
					LabelPairSpec labelPair = (LabelPairSpec) component;
					TextView leftLabel = ViewBuilder.createTextView(this, labelPair.getLeft().getText(), labelPair.getLeft()
							.getStyle(), null);
					StyleHelper.applyLabelStyle(leftLabel, labelPair.getLeftAlign());
					layout.addView(leftLabel);
					TextView rightLabel = ViewBuilder.createTextView(this, labelPair.getRight().getText(), labelPair.getRight()
							.getStyle(), null);
					StyleHelper.applyValueStyle(rightLabel, labelPair.getRightAlign());
					layout.addView(rightLabel);
					// Add spacing below the value
					// This adds 12 dp of bottom spacing after the value while keeping its other
					// padding.
					rightLabel.setPadding(rightLabel.getPaddingLeft(), rightLabel.getPaddingTop(), rightLabel.getPaddingRight(),
							rightLabel.getPaddingBottom() + LayoutHelper.dp(12));
				} else if (component instanceof TableSpec) {
					TableSpec table = (TableSpec) component;
					if (table.isIcon()) {
						ImageButton headerSettings = (ImageButton) findViewById(R.id.header_settings);
						// An icon table fills the header settings button and is added to
						// menuItems, which feeds onPrepareOptionsMenu.
						ViewBuilder.setImageButton(headerSettings, table, buildHeaderIcon(table));
						menuItems.add(table);
					} else {
						// Add full table
						ViewBuilder.addTable(table, layout, screenMode, displayMetrics, pendingView.hasBorder(),
								tableDividersEnabled, deferredViews);
					}
				} else if (component instanceof TwoColumnRowSpec) {
					ViewBuilder.addTwoColumnRow(this, (TwoColumnRowSpec) component, layout, tableDividersEnabled,
							deferredViews);
				} else if (component instanceof Section) {
					ViewBuilder.addSection(this, (Section) component, layout, tableDividersEnabled, deferredViews);
				} else if (component instanceof ProgressSpec) {
					ProgressSpec progress = (ProgressSpec) component;
					Timeout.getInstance().restartIfExpired();
					// Seconds become milliseconds, so 30 s gives a 30000 ms Timeout duration. A
					// newly inflated bar replaces progressBar, which ProgressUpdater reads.
					int totalMs = 1000 * progress.getSeconds();
					Timeout.getInstance().setDuration(totalMs);
					LayoutInflater inflater = LayoutInflater.from(this);
					progressBar = (ProgressBar) inflater.inflate(R.layout.progressbar, null);
					LayoutHelper.createProgress(progressBar, progress, layout, totalMs, tableDividersEnabled, deferredViews);
				} else if (component instanceof DateTimeSpec) {
					DateTimeSpec dateTime = (DateTimeSpec) component;

					// A temporary calendar kept by DateTimePicker, if any, seeds the new picker.
					// Otherwise create gets null.
					if (DateTimePicker.getTmpCalendar() != null) {
						dateTimeView = DateTimePicker.create(dateTime, DateTimePicker.getTmpCalendar(), layout);
					} else {
						dateTimeView = DateTimePicker.create(dateTime, null, layout);
					}

					// The date picker is re-initialised with its own current values only to attach
					// the change listener.
					DateTimePicker.getDatePicker().init(DateTimePicker.getDatePicker().getYear(),
						DateTimePicker.getDatePicker().getMonth(), DateTimePicker.getDatePicker().getDayOfMonth(),
							new DateChangedListener(this));
					DateTimePicker.getTimePicker().setOnTimeChangedListener(new TimeChangedListener(this));
					inputValues.put(dateTime.getId(), dateTimeView);
				} else if (component instanceof LabelSpec) {
					LabelSpec label = (LabelSpec) component;
					TextView labelView = ViewBuilder.createLabel(label);
					// Labels join deferredViews only when dividers are enabled, and are added to
					// the layout either way.
					if (tableDividersEnabled) {
						deferredViews.add(labelView);
					}
					layout.addView(labelView);
				} else if (component instanceof ContainerSpec) {
					ViewBuilder.addNestedTable(((ContainerSpec) component).getTable(), layout, screenMode, pendingView.hasBorder(),
							tableDividersEnabled, deferredViews);
				} else if (component instanceof ButtonRowSpec) {
					ButtonRowSpec buttonRow = (ButtonRowSpec) component;
					ViewBuilder.addButtonRow(this, buttonRow, layout, tableDividersEnabled, deferredViews, viewStyle);
				}
			}
		}
	}

	private BitmapDrawable buildHeaderIcon(TableSpec menuItem) throws ViewException {
		// Scales the icon to a square of iconSize pixels for the display. A new drawable is built
		// on each call, so every menu preparation reloads and rescales each icon.
		final int iconSize = LayoutHelper.iconSize(displayMetrics);
		BitmapDrawable icon = LayoutHelper.loadBitmapDrawable(menuItem.getIcon().getPath());
		Bitmap result = Bitmap.createScaledBitmap(icon.getBitmap(), iconSize, iconSize, true);
		BitmapDrawable scaledIcon = new BitmapDrawable(this.getResources(), result);
		scaledIcon.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
		return scaledIcon;
	}

	// External buttons to view
	private void addButtons(final List<ButtonSpec> buttons, final boolean tableDividersEnabled,
			final LinearLayout layout, final TextStyle viewStyle) {
		// A null list adds nothing, not even the row. Otherwise all visible buttons share one row.
		if (buttons != null) {
			LinearLayout buttonLayout = ViewBuilder.createRow(this);
			layout.addView(buttonLayout);
			for (ButtonSpec button : buttons) {
				if (button != null && !button.isHidden()) {
					// Hidden and null buttons are skipped. Clicks go to the SessionManager singleton.
					final Button nativeButton = ViewBuilder.createButton(this, button.getId(), button.getLabel().getText(),
						BUTTON_LAYOUT_PARAMS, viewStyle);
					buttonLayout.addView(nativeButton);
					nativeButton.setOnClickListener(SessionManager.getInstance());

					if (tableDividersEnabled) {
						deferredViews.add(nativeButton);
					}
				}
			}
		}
	}

	/**
	 * Resets the GUI. This is the state in which the process is back to displaying the
	 * user an icon and waiting for user interaction.
	 */
	private void resetActivity(boolean unlock) {
		ErrorReporter.log(this, "resetActivity");
		// The unlock flag is passed through: closeIfSessionReady passes true and the notification
		// path passes false. The splash runnable is posted because this can run on the SessionTask
		// thread. Clearing pendingView makes the next onResume dispatch an intent instead of
		// showing the old view.
		SessionManager.getInstance().resetSession(unlock);
		// Reset the pending view for the next session
		pendingView = null;
		waitingForResult = false;
		runOnUiThread(new SplashRunnable(this));
	}

}
