/*
 * Constant paddings per density bucket: each group holds its medium-density value scaled by the
 * bucket's standard factor and rounded, so BUTTON_MDPI 8 times 1.5 gives BUTTON_HDPI 12 and times
 * about 1.33 gives BUTTON_TVDPI 11. Interface fields are implicitly public static final.
 */
package app.ui.constants;

import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import app.ui.builder.Spacing;

/**
 * Paddings (in pixels) for each screen density bucket, and the shared layout params of rows and
 * buttons.
 */
public interface DensityValues {
    Spacing ICON_LDPI = new Spacing(3);
    Spacing ICON_MDPI = new Spacing(4);
    Spacing ICON_HDPI = new Spacing(6);
    Spacing ICON_TVDPI = new Spacing(5);
    Spacing ICON_XHDPI = new Spacing(8);
    Spacing ICON_XXHDPI = new Spacing(12);
    Spacing ICON_XXXHDPI = new Spacing(16);

    Spacing TEXT_LDPI = new Spacing(4);
    Spacing TEXT_MDPI = new Spacing(6);
    Spacing TEXT_HDPI = new Spacing(9);
    Spacing TEXT_TVDPI = new Spacing(8);
    Spacing TEXT_XHDPI = new Spacing(12);
    Spacing TEXT_XXHDPI = new Spacing(18);
    Spacing TEXT_XXXHDPI = new Spacing(24);

    Spacing BUTTON_LDPI = new Spacing(6);
    Spacing BUTTON_MDPI = new Spacing(8);
    Spacing BUTTON_HDPI = new Spacing(12);
    Spacing BUTTON_TVDPI = new Spacing(11);
    Spacing BUTTON_XHDPI = new Spacing(16);
    Spacing BUTTON_XXHDPI = new Spacing(24);
    Spacing BUTTON_XXXHDPI = new Spacing(32);

    Spacing SEPARATOR_LDPI = new Spacing(2);
    Spacing SEPARATOR_MDPI = new Spacing(2);
    Spacing SEPARATOR_HDPI = new Spacing(3);
    Spacing SEPARATOR_TVDPI = new Spacing(3);
    Spacing SEPARATOR_XHDPI = new Spacing(4);
    Spacing SEPARATOR_XXHDPI = new Spacing(6);
    Spacing SEPARATOR_XXXHDPI = new Spacing(8);

    Spacing LAYOUT_LDPI = new Spacing(8);
    Spacing LAYOUT_MDPI = new Spacing(10);
    Spacing LAYOUT_HDPI = new Spacing(15);
    Spacing LAYOUT_TVDPI = new Spacing(13);
    Spacing LAYOUT_XHDPI = new Spacing(20);
    Spacing LAYOUT_XXHDPI = new Spacing(30);
    Spacing LAYOUT_XXXHDPI = new Spacing(40);

    /**
     * Pads only top and bottom, 8 pixels each, the same at every density.
     */
    Spacing ROW_SPACING = new Spacing(0, 8, 0, 8);
    Spacing CONTAINER_SPACING = new Spacing(10, 6, 10, 6);

    /**
     * These LayoutParams are single shared instances, so every view given one of these constants
     * shares that object with all the others.
     */
    LayoutParams ROW_LAYOUT_PARAMS = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Width 0 with weight 1 makes the buttons of one horizontal row split the free width equally,
     * a third each for three buttons.
     */
    LinearLayout.LayoutParams BUTTON_LAYOUT_PARAMS = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
}
