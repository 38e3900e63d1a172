/*
 * Draws four rectangles around a centred square two thirds the length of the shorter side, leaving
 * the square undrawn; for a 1080 by 1920 view the square is 720 pixels, with left 180 and top 600.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Darkens the preview around a centred square window in which the user frames the code.
 */
public class ScannerOverlayView extends View {

    private final Paint paint = new Paint();

    public ScannerOverlayView(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2, top = (h - side) / 2;
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, top + side, w, h, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, w, top + side, paint);
    }
}
