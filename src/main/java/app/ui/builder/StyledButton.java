/*
 * Button whose view id is fixed at construction and whose text keeps its configured case instead
 * of the default all caps.
 */
package app.ui.builder;

import android.content.Context;
import android.widget.Button;

/**
 * A screen button that carries the id it sends when tapped.
 */
public class StyledButton extends Button {

    public StyledButton(Context context, int id) {
        super(context);
        setId(id);
        setAllCaps(false);
    }
}
