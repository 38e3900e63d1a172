/*
 * Turns view specifications (labels, edit fields, two-column rows, button rows, sections, tables,
 * separators, alerts, a splash screen) into Android views and appends them to a caller's
 * LinearLayout. Each add method builds a wrapper layout and fills it with text views, edit texts
 * or buttons from the create methods. Those route styling through applyTextStyle, which loads a
 * font from the fonts asset folder via loadTypeface or falls back to a system family looked up by
 * name. Spacing and margins depend on the screen density reported by the application class, using
 * constants inherited through DensityValues. When deferred is true, most add methods also put
 * their top-level view into the caller's deferredViews list. Several views are created on the
 * application's current activity rather than the passed context, so an activity must be current
 * while building.
 */
package app.ui.builder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.mobile.core.base.config.StaticProperties;
import app.core.error.BuildException;
import lib.app.common.base.spec.view.component.AlertSpec;
import lib.app.common.base.spec.view.component.ButtonRowSpec;
import lib.app.common.base.spec.view.component.EditFieldSpec;
import lib.app.common.base.spec.view.component.LabelSpec;
import lib.app.common.base.spec.view.component.Section;
import lib.app.common.base.spec.view.component.TableSpec;
import lib.app.common.base.spec.view.component.TwoColumnRowSpec;
import app.core.theme.ColorParser;
import app.core.theme.style.ColorValue;
import app.core.theme.style.SeparatorStyle;
import app.core.theme.style.TableStyle;
import app.core.theme.style.TextStyle;
import app.ui.constants.DensityValues;
import app.ui.util.Dimens;
import app.ui.util.ViewHelper;

import com.DIGIPASS.R;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every method is static. Apart from two private static fields, the constants used here
 * (ROW_LAYOUT_PARAMS, ROW_SPACING, CONTAINER_SPACING and the per-density Spacing values) come from
 * DensityValues.
 */
public class ViewBuilder implements DensityValues {

    /**
     * With a null textStyle the button keeps its default look; otherwise applyTextStyle sets
     * gravity, font, colour and size with no padding override. The layoutParams object is stored
     * as given, so buttons passed one instance, as in addButtonRow, share it.
     */
    public static StyledButton createButton(Context context, int id, String text, LinearLayout.LayoutParams layoutParams,
            TextStyle textStyle) {

        StyledButton button = new StyledButton(context, id);

        ViewHelper.applyViewId(button, id);
        button.setText(text);
        button.setLayoutParams(layoutParams);

        if (textStyle != null) {
            ViewBuilder.applyTextStyle(context, button, textStyle, null);
        }

        return button;
    }

    /**
     * Maps the reported density to an icon Spacing. Any density not listed, such as a 420 dpi
     * device, falls back to the HDPI value.
     */
    public static Spacing getIconSpacing() {
        switch (DPMobileApplication.getDensityDpi()) {
        case DisplayMetrics.DENSITY_LOW:
            return ViewBuilder.ICON_LDPI;

        case DisplayMetrics.DENSITY_MEDIUM:
            return ViewBuilder.ICON_MDPI;

        case DisplayMetrics.DENSITY_HIGH:
            return ViewBuilder.ICON_HDPI;

        case DisplayMetrics.DENSITY_TV:
            return ViewBuilder.ICON_TVDPI;

        case DisplayMetrics.DENSITY_XHIGH:
            return ViewBuilder.ICON_XHDPI;

        case DisplayMetrics.DENSITY_XXHIGH:
            return ViewBuilder.ICON_XXHDPI;

        case DisplayMetrics.DENSITY_XXXHIGH:
            return ViewBuilder.ICON_XXXHDPI;
        }

        return ViewBuilder.ICON_HDPI;
    }

    /**
     * Same table for text spacing; an unlisted density also falls back to HDPI.
     */
    public static Spacing getTextSpacing() {
        switch (DPMobileApplication.getDensityDpi()) {
        case DisplayMetrics.DENSITY_LOW:
            return ViewBuilder.TEXT_LDPI;

        case DisplayMetrics.DENSITY_MEDIUM:
            return ViewBuilder.TEXT_MDPI;

        case DisplayMetrics.DENSITY_HIGH:
            return ViewBuilder.TEXT_HDPI;

        case DisplayMetrics.DENSITY_TV:
            return ViewBuilder.TEXT_TVDPI;

        case DisplayMetrics.DENSITY_XHIGH:
            return ViewBuilder.TEXT_XHDPI;

        case DisplayMetrics.DENSITY_XXHIGH:
            return ViewBuilder.TEXT_XXHDPI;

        case DisplayMetrics.DENSITY_XXXHIGH:
            return ViewBuilder.TEXT_XXXHDPI;
        }

        return ViewBuilder.TEXT_HDPI;
    }

    /**
     * Same table for button spacing, with the HDPI fallback.
     */
    public static Spacing getButtonSpacing() {
        switch (DPMobileApplication.getDensityDpi()) {
        case DisplayMetrics.DENSITY_LOW:
            return ViewBuilder.BUTTON_LDPI;

        case DisplayMetrics.DENSITY_MEDIUM:
            return ViewBuilder.BUTTON_MDPI;

        case DisplayMetrics.DENSITY_HIGH:
            return ViewBuilder.BUTTON_HDPI;

        case DisplayMetrics.DENSITY_TV:
            return ViewBuilder.BUTTON_TVDPI;

        case DisplayMetrics.DENSITY_XHIGH:
            return ViewBuilder.BUTTON_XHDPI;

        case DisplayMetrics.DENSITY_XXHIGH:
            return ViewBuilder.BUTTON_XXHDPI;

        case DisplayMetrics.DENSITY_XXXHIGH:
            return ViewBuilder.BUTTON_XXXHDPI;
        }

        return ViewBuilder.BUTTON_HDPI;
    }

    /**
     * Same lookup for separators, but an unlisted density falls back to MDPI rather than HDPI.
     */
    public static Spacing getSeparatorSpacing() {
        switch (DPMobileApplication.getDensityDpi()) {
        case DisplayMetrics.DENSITY_LOW:
            return ViewBuilder.SEPARATOR_LDPI;

        case DisplayMetrics.DENSITY_MEDIUM:
            return ViewBuilder.SEPARATOR_MDPI;

        case DisplayMetrics.DENSITY_HIGH:
            return ViewBuilder.SEPARATOR_HDPI;

        case DisplayMetrics.DENSITY_TV:
            return ViewBuilder.SEPARATOR_TVDPI;

        case DisplayMetrics.DENSITY_XHIGH:
            return ViewBuilder.SEPARATOR_XHDPI;

        case DisplayMetrics.DENSITY_XXHIGH:
            return ViewBuilder.SEPARATOR_XXHDPI;

        case DisplayMetrics.DENSITY_XXXHIGH:
            return ViewBuilder.SEPARATOR_XXXHDPI;
        }

        return ViewBuilder.SEPARATOR_MDPI;
    }

    /**
     * Returns a margin per density bucket, from 20 for low up to 90 for xxxhigh. TV shares 60 with
     * high, and any other density also gets 60.
     */
    public static int getScreenMargin() {
        switch (DPMobileApplication.getDensityDpi()) {
        case DisplayMetrics.DENSITY_LOW:
            return 20;

        case DisplayMetrics.DENSITY_MEDIUM:
            return 40;

        case DisplayMetrics.DENSITY_HIGH:
            return 60;

        case DisplayMetrics.DENSITY_TV:
            return 60;

        case DisplayMetrics.DENSITY_XHIGH:
            return 70;

        case DisplayMetrics.DENSITY_XXHIGH:
            return 80;

        case DisplayMetrics.DENSITY_XXXHIGH:
            return 90;
        }

        return 60;
    }

    /**
     * Creates the input behind addEditField. An id of -1 leaves the view id unset, and a maxlen of
     * -1 means no length filter. The focus listener is attached in both branches and is told
     * whether the field is a password.
     */
    private static EditText createEditText(Context context, int id, String value, String label, boolean isNumeric, int maxlen,
            boolean isPassword, boolean isReadOnly, boolean isPasswordVisible, TextStyle textStyle) {

        EditText editText = new CustomEditText(context);

        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setHorizontallyScrolling(false);
        // Together with setHorizontallyScrolling(false), long values wrap instead of scrolling
        // sideways.
        // It comes before the password mask below, which setSingleLine(false) would drop.
        editText.setSingleLine(false);

        ViewHelper.applyViewId(editText, id);

        if (id != -1) {
            editText.setId(id);
        }

        if (isNumeric) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            // A numeric password is masked only while isPasswordVisible is false.
            if (isPassword && !isPasswordVisible) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }

            // The key listener allows no sign and no decimal point and is set after the input
            // type, so only the digits 0 to 9 can be typed.
            editText.setKeyListener(new DigitsKeyListener(false, false));
        } else {
            // A text field with isPassword gets the password transformation before its input type
            // flags are set.
            if (isPassword) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }
            // The multi-line flag matches setSingleLine(false) above. No-suggestions and the
            // visible-password variation are set on every text field, password or not.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        editText.setOnFocusChangeListener(new FocusListener(context, editText, isPassword));

        editText.setEllipsize(TextUtils.TruncateAt.END);

        // Without a textStyle the label becomes a plain hint. With one it becomes a StyledHint
        // sized as the style's font size times scaledDensity, e.g. 14 × 2.0 gives 28 px. Its
        // typeface may be null when no font asset matched.
        if (label != null) {
            if (textStyle == null) {
                editText.setHint(label);
            } else {
                Typeface typeface = ViewBuilder.loadTypeface(context, textStyle);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float size = textStyle.getFontSize() * metrics.scaledDensity;

                editText.setHint(new StyledHint(typeface, label, null, size));
            }
        }

        if (maxlen != -1) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
        }

        // The length filter is installed first, so a preset value longer than maxlen is cut, e.g.
        // "123456" with maxlen 4 shows "1234".
        if (value != null) {
            editText.setText(value);
        }

        // A read-only field still shows its value and hint but can't be focused, clicked or
        // edited.
        if (isReadOnly) {
            editText.setClickable(false);
            editText.setFocusable(false);
            editText.setEnabled(false);
        }

        return editText;
    }

    /**
     * Long-clickable labels are registered for the current activity's context menu and get a
     * LabelLongClickListener holding the spec. The spec's spacing is applied last, through
     * ViewHelper.
     */
    public static TextView createLabel(LabelSpec label) {

        TextView labelView = ViewBuilder.createTextView(DPMobileApplication.getCurrentActivity(), label.getContent().getText(), label
                .getContent().getStyle(), null);

        if (label.isLongClickable()) {
            DPMobileApplication.getCurrentActivity().registerForContextMenu(labelView);
            labelView.setOnLongClickListener(new LabelLongClickListener(label));
        }

        ViewHelper.applyLabelStyle(labelView, label.getSpacing());

        return labelView;
    }

    /**
     * Every row gets the same ROW_LAYOUT_PARAMS instance, so changing the params of one row
     * changes them for every row built here.
     */
    public static LinearLayout createRow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(ViewBuilder.ROW_LAYOUT_PARAMS);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setHorizontalGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        Spacing.apply(linearLayout, ViewBuilder.ROW_SPACING);

        return linearLayout;
    }

    /**
     * A non-null text with an underlined style is wrapped in a SpannableString with one
     * UnderlineSpan over its full length; a null text leaves the view empty. applyTextStyle
     * dereferences textStyle, so it must not be null here.
     */
    public static TextView createTextView(Context context, String text, TextStyle textStyle, Spacing spacing) {
        TextView textView = new TextView(context);

        if (textStyle != null && textStyle.isUnderlined() && (text != null)) {
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);

        } else if (text != null) {
            textView.setText(text);
        }

        ViewBuilder.applyTextStyle(context, textView, textStyle, spacing);

        return textView;
    }

    /**
     * Loads the font from the fonts asset folder, trying .ttf before .otf. For "My Font" with bold
     * and italic, the name is "MyFont-BoldItalic", so fonts/MyFont-BoldItalic.ttf is tried first.
     * Returns null when the font name is null or empty, when neither file is listed, or when
     * listing the folder throws, so callers must handle null.
     */
    public static Typeface loadTypeface(Context context, TextStyle textStyle) {
        Typeface typeface = null;
        String fontName = textStyle.getFontName();

        if (!ByteUtils.isNullOrEmpty(fontName)) {
            boolean isBold = textStyle.isBold();
            boolean isItalic = textStyle.isItalic();

            // Asset file name: font name without whitespace, plus an optional "-Bold", "-Italic" or "-BoldItalic" suffix
            String fileName = fontName.replaceAll("\\s+", "");
            if (isBold || isItalic) {
                fileName += "-";
            }
            if (isBold) {
                fileName += "Bold";
            }
            if (isItalic) {
                fileName += "Italic";
            }

            try {
                AssetManager am = context.getAssets();
                List<String> fonts = Arrays.asList(am.list("fonts"));
                if (fonts.contains(fileName + ".ttf")) {
                    typeface = Typeface.createFromAsset(am, "fonts/" + fileName + ".ttf");
                } else if (fonts.contains(fileName + ".otf")) {
                    typeface = Typeface.createFromAsset(am, "fonts/" + fileName + ".otf");
                }

            } catch (IOException e) {
            }
        }

        return typeface;
    }

    /**
     * Both flags set gives BOLD_ITALIC, italic only gives ITALIC, bold only gives BOLD, and
     * neither gives NORMAL.
     */
    public static int getTypefaceStyle(TextStyle textStyle) {

        int style;

        if (textStyle.isItalic() && textStyle.isBold()) {
            style = Typeface.BOLD_ITALIC;
        } else if (textStyle.isItalic() && !textStyle.isBold()) {
            style = Typeface.ITALIC;
        } else if (!textStyle.isItalic() && textStyle.isBold()) {
            style = Typeface.BOLD;
        } else {
            style = Typeface.NORMAL;
        }

        return style;
    }

    /**
     * Styles a view that already holds its text: gravity, optional padding, font, colour and size.
     * textStyle and its colour must be non-null.
     */
    public static void applyTextStyle(Context context, TextView textView, TextStyle textStyle, Spacing spacing) {
        Typeface typeface = ViewBuilder.loadTypeface(context, textStyle);

        // Alignment codes: 4 = left, 1 = center, 8 = right
        if (textStyle.getAlignment() == 4) {
            textView.setGravity(Gravity.LEFT);
        } else if (textStyle.getAlignment() == 1) {
            textView.setGravity(Gravity.CENTER);
        } else if (textStyle.getAlignment() == 8) {
            // Right-aligned text gets a 2dp right padding, but a non-null spacing below replaces
            // all four paddings, this one included.
            textView.setPadding(0, 0, Dimens.dp(2), 0);
            textView.setGravity(Gravity.RIGHT);
        } else { // Defaulted to left
            textView.setGravity(Gravity.LEFT);
        }

        if (spacing != null) {
            textView.setPadding(spacing.getLeft(), spacing.getTop(), spacing.getRight(), spacing.getBottom());
        }

        // The spaces go in front of the current text, so each call adds two more. This must
        // therefore run once per view, after its text is set.
        if (textStyle.isItalic()) {
            // Italic text is prefixed with two spaces
            textView.setText("  " + textView.getText());
        }

        int style = ViewBuilder.getTypefaceStyle(textStyle);

        String fontName = textStyle.getFontName();
        // When no asset font was found, the family is looked up by font name through
        // Typeface.create. The style is passed again to setTypeface so bold or italic still shows
        // if the chosen typeface lacks it.
        Typeface effectiveTypeface = typeface == null ? Typeface.create(fontName, style) : typeface;

        textView.setTypeface(effectiveTypeface, style);

        ColorValue color = textStyle.getColor();
        // Only the red, green and blue channels are used, so text is always opaque. The size is in
        // dp, so it does not follow the user's font scale.
        textView.setTextColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStyle.getFontSize());
    }

    /**
     * The label sits above the field in a vertical wrapper, and both get the spec's id. Only the
     * wrapper is added to deferredViews (faded in). The EditText is returned so callers can read
     * its input.
     */
    public static EditText addEditField(Context context, EditFieldSpec editfield, LinearLayout screen, boolean deferred,
            ArrayList<View> deferredViews, TextStyle textStyle) {

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setHorizontalGravity(Gravity.CENTER_HORIZONTAL | Gravity.FILL_HORIZONTAL);

        Spacing.apply(wrapper, ViewBuilder.CONTAINER_SPACING);

        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The label view takes the spec label's text and style, while the hint, numeric, length,
        // password and read-only settings come from the same spec. The textStyle argument only
        // shapes the hint.
        TextView label = ViewBuilder.createTextView(DPMobileApplication.getCurrentActivity(), editfield.getLabel().getText(), editfield
                .getLabel().getStyle(), null);
        EditText editText = ViewBuilder.createEditText(DPMobileApplication.getCurrentActivity(), editfield.getId(), editfield.getValue(),
                editfield.getLabel().getHint(), editfield.isNumeric(), editfield.getMaxLength(), editfield.isPassword(), editfield
                        .isReadOnly(), editfield.isPasswordVisible(), textStyle);

        ViewHelper.applyViewId(label, editfield.getId());
        ViewHelper.applyViewId(editText, editfield.getId());

        wrapper.addView(label);
        wrapper.addView(editText);

        screen.addView(wrapper);

        if (deferred) {
            deferredViews.add(wrapper);
        }

        return editText;
    }

    /**
     * Each side has width 0 and weight 0.5 under a weightSum of 1, so each column takes exactly
     * half the row width whatever its text length.
     */
    public static void addTwoColumnRow(Context context, TwoColumnRowSpec row, LinearLayout screen, boolean deferred,
            ArrayList<View> deferredViews) {

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        wrapper.setBackgroundColor(Color.TRANSPARENT);
        wrapper.setHorizontalGravity(Gravity.CENTER_HORIZONTAL | Gravity.FILL_HORIZONTAL);

        Spacing.apply(wrapper, ViewBuilder.CONTAINER_SPACING);

        wrapper.setWeightSum(1);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView leftSide = ViewBuilder.createTextView(context, row.getLeft().getText(), row.getLeft().getStyle(), null);
        leftSide.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
        TextView rightSide = ViewBuilder.createTextView(context, row.getRight().getText(), row.getRight().getStyle(), null);
        rightSide.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));

        wrapper.addView(leftSide);
        wrapper.addView(rightSide);

        screen.addView(wrapper);
    }

    /**
     * The two buttons split the row into halves, as in addTwoColumnRow, and each gets the id given
     * by the spec. Both share the buttonParam instance and the click listener returned by
     * SessionManager.
     */
    public static void addButtonRow(Context context, ButtonRowSpec buttonRow, LinearLayout screen, boolean deferred,
            ArrayList<View> deferredViews, TextStyle textStyle) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        wrapper.setBackgroundColor(Color.TRANSPARENT);
        wrapper.setHorizontalGravity(Gravity.CENTER_HORIZONTAL | Gravity.FILL_HORIZONTAL);

        Spacing.apply(wrapper, ViewBuilder.CONTAINER_SPACING);

        wrapper.setWeightSum(1);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
        StyledButton leftButton = ViewBuilder.createButton(context, buttonRow.getFirstId(), buttonRow.getFirstButton().getText(),
                buttonParam, textStyle);
        StyledButton rightButton = ViewBuilder.createButton(context, buttonRow.getSecondId(), buttonRow.getSecondButton().getText(),
                buttonParam, textStyle);

        wrapper.addView(leftButton);
        leftButton.setOnClickListener(SessionManager.getClickListener());
        wrapper.addView(rightButton);
        rightButton.setOnClickListener(SessionManager.getClickListener());

        screen.addView(wrapper);
    }

    /**
     * Builds a vertical block: the section title from createLabel, then one two-column row per
     * spec row. Rows are added into the wrapper, not the screen, so they appear with it when
     * deferred. An empty row list yields a block holding only the title. The wrapper is returned
     * so more views can be added to it.
     */
    public static ViewGroup addSection(Context context, Section section, LinearLayout screen, boolean deferred,
            ArrayList<View> deferredViews) {

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setHorizontalGravity(Gravity.CENTER_HORIZONTAL | Gravity.FILL_HORIZONTAL);

        Spacing.apply(wrapper, ViewBuilder.CONTAINER_SPACING);

        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView title = ViewBuilder.createLabel(section.getTitle());
        // This adds to the padding createLabel already set rather than replacing it, e.g. a 4 px
        // bottom padding becomes 4 px plus 5dp.
        title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom() + Dimens.dp(5));
        wrapper.addView(title);

        List<TwoColumnRowSpec> rows = section.getRows();

        for (int i = 0; i < rows.size(); i++) {
            ViewBuilder.addTwoColumnRow(context, rows.get(i), wrapper, deferred, deferredViews);
        }

        screen.addView(wrapper);

        if (deferred) {
            deferredViews.add(wrapper);
        }

        return wrapper;
    }

    /**
     * Builds a DataTable on the current activity from the spec's rows, headers, columns and style,
     * with density-dependent text, button and icon spacing. Taps go to the SessionManager
     * listener; a long-tap listener is added only when isLongClickable is true.
     */
    public static void addTable(TableSpec tspec, LinearLayout rootView, int id, DisplayMetrics dm, boolean isLongClickable,
            boolean deferred, ArrayList<View> deferredViews) {

        TableStyle style = tspec.getStyle();
        DataTable tableView = new DataTable(DPMobileApplication.getCurrentActivity(), tspec.getRows(), style.getBackground(), style
                .getHeaderStyle(), style.getRowStyle(), ViewBuilder.getTextSpacing(), ViewBuilder.getButtonSpacing(),
                ViewBuilder.getIconSpacing(), DPMobileApplication.getAssetManager(), null, null, tspec.getHeaders(), tspec.getColumns(), dm);

        rootView.addView(tableView);

        tableView.setOnClickListener(SessionManager.getClickListener());

        if (isLongClickable) {
            tableView.setOnLongClickListener(new TableLongClickListener());
        }

        if (deferred) {
            deferredViews.add(tableView);
        }
    }

    /**
     * A table framed in its own box (a container component), with a 1dp border when hasBorder.
     * Rows are tapped by their ids like those of addTable.
     */
    public static void addNestedTable(TableSpec tspec, LinearLayout layout, int screenMode, boolean hasBorder,
            boolean deferred, ArrayList<View> deferredViews) {
        // The box takes the layout's context and the container spacing, and the table is added
        // inside it. So the table, not the box, is what enters deferredViews.
        LinearLayout box = new LinearLayout(layout.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Spacing.apply(box, ViewBuilder.CONTAINER_SPACING);
        if (hasBorder) {
            GradientDrawable frame = new GradientDrawable();
            // A GradientDrawable given only a stroke draws a 1dp gray outline and leaves the
            // inside unfilled.
            frame.setStroke(Dimens.dp(1), Color.GRAY);
            box.setBackground(frame);
        }
        layout.addView(box);
        ViewBuilder.addTable(tspec, box, screenMode, layout.getResources().getDisplayMetrics(), false, deferred, deferredViews);
    }

    public static void setImageButton(ImageButton iconButton, TableSpec tspec, BitmapDrawable icon) {
        // Tapping the icon goes to a TableClickListener built for tspec.
        iconButton.setOnClickListener(new TableClickListener(tspec));
        iconButton.setImageDrawable(icon);
    }

    public static AlertDialog.Builder createAlertBuilder(Context ctx, AlertSpec alert) {

        // The message becomes a custom title of 20sp text with 10 px padding. The dialog is not
        // cancelable, so whatever closes it has to be added to the returned builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        TextView title = new TextView(ctx);
        title.setTextSize(20);
        title.setText(alert.getMessage());
        title.setPadding(10, 10, 10, 10);
        builder.setCustomTitle(title);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Share of the display width, in percent, that each separator spans.
     */
    private static int separatorWidthPercent = 85;

    @SuppressLint("NewApi")
    public static void addSeparator(SeparatorStyle style, LinearLayout screen, int weight, boolean isLongClickable, boolean deferred,
            ArrayList<View> deferredViews) {

        // Each separator gets a 10dp margin above and below. Its width is the percentage of the
        // display width in pixels, multiplied before the integer division, e.g. 1080 × 85 / 100 =
        // 918 px.
        int sepMargin = Dimens.dp(10);

        WindowManager wm = (WindowManager) DPMobileApplication.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth;
        // Before HONEYCOMB_MR2 the width comes from getWidth; later versions use getSize. Both
        // read the current activity's default display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            displayWidth = display.getWidth();

        } else {
            Point displaySize = new Point();
            display.getSize(displaySize);
            displayWidth = displaySize.x;
        }

        int maximumWidth = (displayWidth * ViewBuilder.separatorWidthPercent) / 100;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maximumWidth, LayoutParams.MATCH_PARENT);
        params.setMargins(0, sepMargin, 0, sepMargin);

        // Inflated with no parent, so the layout file's own params are not applied and the params
        // built above are set explicitly.
        View separator = LayoutInflater.from(DPMobileApplication.getCurrentActivity()).inflate(R.layout.separator, null, false);
        separator.setLayoutParams(params);
        screen.addView(separator);

        ViewBuilder.applyBackground(separator, style);

        if (isLongClickable) {
            separator.setOnLongClickListener(new SeparatorLongClickListener());
        }

        if (deferred) {
            deferredViews.add(separator);
        }
    }

    /**
     * Corner radius for separator backgrounds, in pixels, as PaintDrawable.setCornerRadius takes
     * it.
     */
    private static int cornerRadius = 4;

    @SuppressLint("NewApi")
    public static void applyBackground(View element, SeparatorStyle style) {

        PaintDrawable shape = new PaintDrawable();
        // Color.rgb gives an opaque colour, so the style's alpha must be set on the paint after
        // setColor.
        shape.getPaint().setColor(Color.rgb(style.getRed(), style.getGreen(), style.getBlue()));
        shape.getPaint().setAlpha(style.getAlpha());
        shape.setCornerRadius(ViewBuilder.cornerRadius);

        // setBackground exists only from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            element.setBackgroundDrawable(shape);

        } else {
            element.setBackground(shape);
        }
    }

    /**
     * Does nothing when splashPath is null or empty. Because inflate is given a root, the layout is
     * attached to rootLayout and rootLayout itself is returned. So rootLayout must be a
     * LinearLayout, and the background colour below is set on rootLayout.
     */
    public static void showSplashScreen(Context context, ViewGroup rootLayout, String splashPath) throws BuildException {

        try {
            if ((splashPath != null) && (!splashPath.equals(""))) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.splash_screen, rootLayout);

                ImageView imageView = mainLayout.findViewById(R.id.splash_screen_image);

                // The stream is closed as soon as the BitmapDrawable has decoded it.
                InputStream inputStream = DPMobileApplication.getAssetManager().open(splashPath);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), inputStream);
                inputStream.close();

                Bitmap bitmap = Bitmap.createBitmap(bitmapDrawable.getBitmap());

                imageView.setImageBitmap(bitmap);

                // The background comes from the splashscreenBackgroundColor property, parsed into
                // a ColorValue. Only its RGB channels are used, so the background is opaque.
                String backgroundColor = StaticProperties.getProperty("splashscreenBackgroundColor");
                ColorValue color = new ColorValue();
                ColorParser.parseColor(backgroundColor, color);
                mainLayout.setBackgroundColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Only a failure to open or close the asset is turned into a BuildException; the cause
            // is kept.
            throw new BuildException("Unable to draw the splashscreen.", e);
        }
    }

    /**
     * Same lookup for layout spacing, falling back to MDPI for unlisted densities, like the
     * separator lookup.
     */
    public static Spacing getLayoutSpacing() {
        switch (DPMobileApplication.getDensityDpi()) {
        case DisplayMetrics.DENSITY_LOW:
            return ViewBuilder.LAYOUT_LDPI;

        case DisplayMetrics.DENSITY_MEDIUM:
            return ViewBuilder.LAYOUT_MDPI;

        case DisplayMetrics.DENSITY_HIGH:
            return ViewBuilder.LAYOUT_HDPI;

        case DisplayMetrics.DENSITY_TV:
            return ViewBuilder.LAYOUT_TVDPI;

        case DisplayMetrics.DENSITY_XHIGH:
            return ViewBuilder.LAYOUT_XHDPI;

        case DisplayMetrics.DENSITY_XXHIGH:
            return ViewBuilder.LAYOUT_XXHDPI;

        case DisplayMetrics.DENSITY_XXXHIGH:
            return ViewBuilder.LAYOUT_XXXHDPI;
        }

        return ViewBuilder.LAYOUT_MDPI;
    }

}
