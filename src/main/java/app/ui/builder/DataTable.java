/*
 * Builds a vertical table in the constructor: an optional header line, then one horizontal line
 * per row, whose cells share the width by weight. Only rows are collected in rowViews, so the
 * overridden listener setters reach them and not the header or the table itself. Because each row
 * carries its spec id, one listener tells rows apart by view id. Set listeners after construction,
 * when rowViews is full.
 */
package app.ui.builder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.theme.style.ColorValue;
import app.core.theme.style.TextStyle;
import lib.app.common.base.spec.view.component.TableSpec;

/**
 * A table: an optional header line, then one line per row with its cells in equal columns. Each
 * row view has the row's id and takes the table's click listeners, so a tap tells the listener
 * which row was chosen.
 */
public class DataTable extends LinearLayout {
    /**
     * Filled only in the constructor, in row order; the header line is never added.
     */
    private final List<View> rowViews = new ArrayList<View>();

    public DataTable(Context context, List<TableSpec.Row> rows, ColorValue background, TextStyle headerStyle, TextStyle rowStyle,
            Spacing textSpacing, Spacing buttonSpacing, Spacing iconSpacing, AssetManager assets, Object unusedA, Object unusedB,
            List<String> headers, int columns, DisplayMetrics metrics) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (background != null) {
            setBackgroundColor(Color.rgb(background.getRed(), background.getGreen(), background.getBlue()));
        }
        // A null or empty header list gives no header line, so the first row becomes the first
        // child.
        if (headers != null && !headers.isEmpty()) {
            addView(line(context, headers, headerStyle, textSpacing, columns));
        }
        for (TableSpec.Row row : rows) {
            LinearLayout line = line(context, row.getCells(), rowStyle, textSpacing, columns);
            line.setId(row.getId());
            line.setClickable(true);
            // Row lines get the button padding while the header line keeps none; the text spacing
            // goes to the cells inside.
            Spacing.apply(line, buttonSpacing);
            rowViews.add(line);
            addView(line);
        }
    }

    private static LinearLayout line(Context context, List<String> cells, TextStyle style, Spacing spacing, int columns) {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        // Each cell has weight 1 and the sum is at least columns: with columns 3 and 2 cells each
        // cell takes a third and the last third stays empty; with 4 cells each takes a quarter.
        line.setWeightSum(Math.max(columns, cells.size()));
        for (String cell : cells) {
            // A null style falls back to a default TextStyle, so header and rows can each be left
            // unstyled.
            TextView text = ViewBuilder.createTextView(context, cell, style == null ? new TextStyle() : style, spacing);
            text.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            line.addView(text);
        }
        return line;
    }

    /** Taps go to the rows, each reported with its own id. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The table view itself gets no listener; each row receives the same one.
        for (View row : rowViews) {
            row.setOnClickListener(listener);
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        for (View row : rowViews) {
            row.setOnLongClickListener(listener);
        }
    }
}
