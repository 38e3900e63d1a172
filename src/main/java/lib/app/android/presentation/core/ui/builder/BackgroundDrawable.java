/*
 * Draws a screen's background. On every draw the bitmap is scaled to the drawable's bounds, then
 * an optional solid strip 2 dp high is painted across the top. The strip's colour and width are
 * fixed at construction. The static fadeInViews helper is separate from the drawing and animates
 * the views' alpha.
 */
package lib.app.android.presentation.core.ui.builder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

import app.core.theme.style.ColorValue;

/**
 * A screen background: the background image stretched over the view, with an optional coloured
 * line along its top edge.
 */
public class BackgroundDrawable extends Drawable {
    private final BitmapDrawable image;
    private final Paint border;
    private final float borderWidth;

    public BackgroundDrawable(View view, BitmapDrawable image, ColorValue borderColor) {
        this.image = image;
        // Converts 2 dp to pixels, e.g. 2 × 3.0 density gives a 6 px strip.
        this.borderWidth = 2 * view.getResources().getDisplayMetrics().density;
        if (borderColor == null) {
            this.border = null;
        } else {
            this.border = new Paint();
            // Color.rgb sets alpha to 255, so the strip is always opaque.
            this.border.setColor(Color.rgb(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue()));
        }
    }

    /**
     * Fades the views in over 300 ms.
     */
    public static void fadeInViews(ArrayList<View> views) {
        for (View view : views) {
            // Alpha is set to 0 first so the fade begins from invisible; the animation runs
            // without an explicit start call.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(300);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (image != null) {
            // Bounds are copied on each draw so the image follows any change in the view's size.
            image.setBounds(getBounds());
            image.draw(canvas);
        }
        if (border != null) {
            canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().top + borderWidth, border);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Without an image only the strip is painted and the rest stays see-through, so the
        // drawable reports translucent.
        return image == null ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
