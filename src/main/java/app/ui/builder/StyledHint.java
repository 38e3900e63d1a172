/*
 * Hint text carrying its own typeface, colour and size spans over its whole length; any null
 * argument leaves that aspect to the field's defaults.
 */
package app.ui.builder;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

/**
 * An input hint in the field's typeface and size (pixels), and colour when given.
 */
public class StyledHint extends SpannableString {

    public StyledHint(Typeface typeface, String text, Integer color, Float size) {
        super(text);
        if (typeface != null) {
            setSpan(new TypefaceSpan(typeface), 0, length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (color != null) {
            setSpan(new ForegroundColorSpan(color), 0, length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (size != null) {
            // AbsoluteSizeSpan takes pixels and intValue truncates, so a size of 14.7 becomes 14
            // pixels.
            setSpan(new AbsoluteSizeSpan(size.intValue()), 0, length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
}
