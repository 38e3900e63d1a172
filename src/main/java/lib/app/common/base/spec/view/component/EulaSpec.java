/*
 * Read from an "eula" object: "file" gives the asset name, and the style falls back to the view's
 * default text style.
 */
package lib.app.common.base.spec.view.component;

import app.core.theme.style.TextStyle;

/**
 * The licence screen: the file under assets/eula/ and the style of its text.
 */
public class EulaSpec extends Component {
    String fileName;
    TextStyle style;

    public String getFileName() {
        return fileName;
    }

    public TextStyle getStyle() {
        return style;
    }
}
