/*
 * Builds a screen's scrollable body and loads images from the app's assets. createLayout wraps a
 * vertical LinearLayout in a ScrollView that takes the root's remaining height and gives it a
 * BackgroundDrawable, then returns the inner layout for the caller to fill. applyImage instead
 * inserts a header image into a RelativeLayout page. Both rely on loadBitmapDrawable, which turns
 * an IO failure into a ViewException so the failure surfaces as a screen error.
 */
package lib.app.android.presentation.core.ui.helper;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.core.theme.style.ColorValue;
import app.ui.util.Dimens;
import lib.app.android.presentation.core.ui.builder.BackgroundDrawable;
import lib.app.common.base.error.ViewException;
import lib.app.common.base.spec.view.component.ProgressSpec;

/**
 * Builds the body of a screen under its header and loads its images from the assets.
 */
public class LayoutHelper {

    /**
     * Adds a scrolling body to root (background image, optional header image and border line) and
     * returns the vertical layout that takes the components. With dividers, a thin line separates
     * the components; the login screen's body is centred vertically.
     */
    public static LinearLayout createLayout(LinearLayout root, String backgroundImage, String headerImage, ColorValue headerBorder,
            boolean dividers, boolean loginScreen) throws ViewException {
        ScrollView scroll = new ScrollView(root.getContext());
        // A height of 0 with weight 1 lets the scroll view fill whatever space the root's other
        // children leave.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Only the login screen stretches its content to the viewport, which gives its centred
        // body the full height to work with.
        scroll.setFillViewport(loginScreen);
        scroll.setBackground(new BackgroundDrawable(scroll, loadBitmapDrawable(backgroundImage), headerBorder));
        LinearLayout body = new LinearLayout(root.getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        if (loginScreen) {
            // Paired with fillViewport, so the login body is as tall as the screen and vertical
            // centring has room.
            body.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (headerImage != null) {
            ImageView image = new ImageView(root.getContext());
            image.setImageDrawable(loadBitmapDrawable(headerImage));
            body.addView(image);
        }
        if (dividers) {
            GradientDrawable line = new GradientDrawable();
            line.setColor(Color.LTGRAY);
            // The 1×1 size makes each divider one pixel thick.
            line.setSize(1, 1);
            body.setDividerDrawable(line);
            // SHOW_DIVIDER_MIDDLE draws lines only between children, so none appears above the
            // first child or below the last component; when a header image is present it counts as
            // the first child.
            body.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        scroll.addView(body);
        root.addView(scroll);
        return body;
    }

    /**
     * Puts the header image at the top of the page; views that were at the top go below it.
     */
    public static void applyImage(String headerImage, RelativeLayout page) throws ViewException {
        ImageView image = new ImageView(page.getContext());
        image.setId(View.generateViewId());
        image.setImageDrawable(loadBitmapDrawable(headerImage));
        // Every child anchored to the parent's top is moved below the image, so nothing overlaps
        // it, and the child's other rules stay. Each child's params are cast to
        // RelativeLayout.LayoutParams, so every child must carry that type.
        for (int i = 0; i < page.getChildCount(); i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) page.getChildAt(i).getLayoutParams();
            // getRule returns 0 when the rule is unset.
            if (params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.BELOW, image.getId());
            }
        }
        RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Index 0 puts the image first in drawing order; its position on the page comes from the
        // ALIGN_PARENT_TOP rule.
        page.addView(image, 0, top);
    }

    /**
     * The image at an asset path, or null when path is null or empty.
     */
    public static BitmapDrawable loadBitmapDrawable(String path) throws ViewException {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // try-with-resources closes the asset stream after decoding, including when decoding
        // fails.
        try (InputStream in = DPMobileApplication.getAssetManager().open(path)) {
            // The resources come from the current activity, so the bitmap is scaled for that
            // activity's screen density.
            return new BitmapDrawable(DPMobileApplication.getCurrentActivity().getResources(), in);
        } catch (IOException e) {
            // An AlertModel built from this exception shows this message, with the IOException as
            // its details.
            throw new ViewException("Unable to load image " + path, e);
        }
    }

    public static int dp(int dp) {
        return Dimens.dp(dp);
    }

    /** Side of a header icon: 32 dp. */
    public static int iconSize(DisplayMetrics metrics) {
        // Rounded to the nearest pixel, e.g. 32 × 2.75 = 88 px.
        return Math.round(32 * metrics.density);
    }

    /**
     * Sets the bar to count down totalMs and adds it to the layout.
     */
    public static void createProgress(ProgressBar bar, ProgressSpec spec, LinearLayout layout, int totalMs, boolean deferred,
            ArrayList<View> deferredViews) {
        // Max and progress start equal, so the bar opens full; e.g. totalMs 30000 starts the bar
        // at 30000 of 30000.
        bar.setMax(totalMs);
        bar.setProgress(totalMs);
        bar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(bar);
        if (deferred) {
            // Deferred bars are added to the list the caller passes in, together with its other
            // deferred views.
            deferredViews.add(bar);
        }
    }
}
