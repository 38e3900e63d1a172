/*
 * Collects a password through a dialog while the calling thread waits for the answer. show() puts
 * a PromptDialogFragment on the current activity, sets up a fresh lock and condition, and waits
 * until complete() stores a code and password pair and signals. It then dismisses the dialog and
 * returns that pair. The fragment builds its views in code, and its submit, Enter, cancel and
 * pause events reach complete() or cancel() on its owner through the listener classes. Code 0
 * carries the typed text, code 2 a null password for cancel, and code 1 with null is the value
 * preset before the wait. If show() runs on the UI thread the wait cannot end, because the
 * listeners that call complete() are dispatched on that thread.
 */
package app.auth.support;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.PasswordPrompt;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Shows a password dialog and blocks the calling thread until the user answers
public class FallbackDialogPrompt extends PasswordPrompt {
    /**
     * A new lock and condition are created on every show() call. complete() must not run before
     * show() has set them up.
     */
    private Lock lock;
    private Condition condition;
    /**
     * Set false by show() and true by complete(). The wait loop rechecks it, so a wakeup without a
     * signal does not end the wait.
     */
    private boolean resultReady;
    /**
     * The pair that show() returns: preset to (1, null) before the wait and replaced by
     * complete().
     */
    private Map.Entry<Integer, String> result;
    /**
     * The dialog whose answer show() awaits, null once the wait has ended.
     */
    private volatile PromptDialogFragment shown;

    public FallbackDialogPrompt() {
    }

    public static void install() {
        // Makes this the shared PasswordPrompt.instance prompt, replacing any earlier one.
        PasswordPrompt.instance = new FallbackDialogPrompt();
    }

    /**
     * Reports every outcome to owner instead of returning it. owner has package access so the
     * listener classes can reach complete() and cancel().
     */
    public static class PromptDialogFragment extends DialogFragment {
        FallbackDialogPrompt owner;
        private String title;
        private String cancelLabel;
        private String submitLabel;

        /**
         * The texts and the owner arrive as constructor arguments rather than in a Bundle, so the
         * lint check against non-default fragment constructors is suppressed.
         */
        @SuppressLint("ValidFragment")
        public PromptDialogFragment(String title, String cancelLabel, String submitLabel, FallbackDialogPrompt owner) {
            this.title = title;
            this.cancelLabel = cancelLabel;
            this.submitLabel = submitLabel;
            this.owner = owner;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState) ;
            // The same object, still holding the owner and texts from its constructor, is kept
            // across configuration changes instead of being re-created.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Button cancelButton;
            Button submitButton;

            // A window feature must be requested before the dialog's content is set, which happens
            // after onCreateView returns. With the title bar gone, titleView is the only heading.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Touches outside the dialog do not close it.
            getDialog().setCanceledOnTouchOutside(false);

            LinearLayout rootLayout = new LinearLayout(getActivity());
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setBackgroundColor(Color.WHITE);

            RelativeLayout titleLayout = new RelativeLayout(getActivity());
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pixel sizes come from dp and the display density. At density 2.0, 24 dp gives 48 px,
            // 12 dp gives 24 px and 6 dp gives 12 px.
            int sideMargin = (int)dpToPx(24);
            int topMargin = (int)dpToPx(12);
            int bottomMargin = (int)dpToPx(6);
            topParams.setMargins(sideMargin, topMargin, sideMargin, 0);
            titleLayout.setLayoutParams(topParams);
            TextView titleView = new TextView(getActivity());
            titleView.setTextColor(Color.BLACK);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleLayout.addView(titleView);

            LinearLayout buttonRow = new LinearLayout(getActivity());
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int buttonMargin = (int)dpToPx(12);
            bottomParams.setMargins(buttonMargin, 0, buttonMargin, buttonMargin);
            buttonRow.setLayoutParams(bottomParams);
            // The buttons sit at the trailing edge in both layout directions.
            buttonRow.setGravity(Gravity.END);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                submitButton = new Button(getActivity());
            } else {
                submitButton = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
            }
            submitButton.setTextColor(Color.BLACK);
            // The right padding is twice the left. At density 2.0 that is 24 px on the left and 48
            // px on the right.
            submitButton.setPadding(buttonMargin, 0, buttonMargin * 2, 0);
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            submitButton.setTypeface(null,Typeface.BOLD);
            submitButton.setText(submitLabel);
            // Submit is added before cancel, so it sits to the left of cancel in a left-to-right
            // layout.
            buttonRow.addView(submitButton);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cancelButton = new Button(getActivity());
            } else {
                cancelButton = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
            }
            cancelButton.setTextColor(Color.BLACK);
            cancelButton.setText(cancelLabel);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            cancelButton.setTypeface(null,Typeface.BOLD);
            cancelButton.setOnClickListener(new CancelClickListener(this));
            buttonRow.addView(cancelButton);

            LinearLayout inputLayout = new LinearLayout(getActivity());
            // Changes to the input row's children are animated.
            inputLayout.setLayoutTransition(new LayoutTransition());
            inputLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same inputParams object sizes the EditText and is also passed when inputLayout
            // is added to the root.
            inputParams.setMargins(sideMargin, topMargin, sideMargin, bottomMargin);

            final EditText editText = new EditText(getActivity());
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            editText.setLayoutParams(inputParams);
            editText.setMaxLines(1);
            // Combining TYPE_CLASS_TEXT with the password variation masks the typed characters.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // At most 40 characters can be entered, so complete() never receives more than 40 from
            // this field.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40)});
            inputLayout.addView(editText);
            editText.setOnKeyListener(new EnterKeyListener(this, editText));
            final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            // The keyboard request is posted 100 ms later instead of made here, because this view
            // is not yet attached to the dialog window.
            editText.postDelayed(new ShowKeyboardTask(this, editText, inputManager), 100);
            submitButton.setOnClickListener(new SubmitClickListener(this, editText));

            // From top to bottom the layout is title, input, then buttons.
            rootLayout.addView(titleLayout);
            rootLayout.addView(inputLayout, inputParams);
            rootLayout.addView(buttonRow);
            return rootLayout;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Leaving the screen cancels with code 2, so the blocked caller is released instead of
            // waiting on a dialog that is no longer visible. A dialog whose wait has ended pauses
            // while it is dismissed; that cancels nothing, so a prompt opened next keeps waiting.
            if (owner.shown == this) {
                owner.cancel();
            }
        }

        /**
         * Returns a float that callers truncate. For example, 6 dp at density 1.5 is 9.0, which
         * becomes 9 px.
         */
        private float dpToPx(int dp) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }
    }

    /**
     * Stores the pair, then sets resultReady and signals while holding the lock, so the loop in
     * show() sees the flag once it wakes. Requires lock and condition from a show() call.
     */
    final void complete(int code, String password) {
        this.result = new AbstractMap.SimpleEntry<>(code, password);

        lock.lock();
        resultReady = true;
        condition.signal();
        lock.unlock();
    }

    final void cancel() {
        complete(2, null);
    }

    @Override
    public Map.Entry<Integer, String> show(String title, String cancel, String ok) {
        PromptDialogFragment dialogFragment = new PromptDialogFragment(title, cancel, ok, this);
        // The dialog is attached to the fragment manager of the current activity under the tag
        // "fallbackFragment".
        dialogFragment.show(DPMobileApplication.getCurrentActivity().getFragmentManager(), "fallbackFragment");
        try {
            // Blocks thread until complete() posts a result
            result = new AbstractMap.SimpleEntry<>(1, null);
            resultReady = false;
            shown = dialogFragment;
            // A new lock and condition are made for each call, so a signal from an earlier dialog
            // cannot wake this wait.
            lock = new ReentrantLock();
            condition = lock.newCondition();
            lock.lock();
            // The loop covers spurious wakeups: only resultReady set by complete() ends it.
            while (!resultReady) {
                condition.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The method then goes on to dismiss the dialog and
            // return the current result.
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
        // Cleared before dismiss(), so the onPause raised by the dismissal does not call cancel().
        shown = null;
        dialogFragment.dismiss();
        return result;
    }
}
