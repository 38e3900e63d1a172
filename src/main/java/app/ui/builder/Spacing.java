/*
 * Immutable four-sided padding in pixels; apply copies it onto a view and replaces the view's
 * whole padding, so callers convert density beforehand.
 */
package app.ui.builder;

import android.view.View;

/**
 * Padding of a view, in pixels.
 */
public class Spacing {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * One value for all four sides, as in new Spacing(8).
     */
    public Spacing(int all) {
        this(all, all, all, all);
    }

    public Spacing(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static void apply(View view, Spacing spacing) {
        view.setPadding(spacing.left, spacing.top, spacing.right, spacing.bottom);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
