/*
 * An immutable pair of title and path. SpecReader attaches one to a TableSpec read from an "icon"
 * object and marks that table as an icon.
 */
package lib.app.common.base.spec.view.component;

/**
 * The header icon of a screen: its menu title and the asset path of its image.
 */
public class IconSpec {
    private final String title;
    private final String path;

    public IconSpec(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
