/*
 * The fields are package-private, so SpecReader in this package fills them; an id of -1 means no
 * id was given.
 */
package lib.app.common.base.spec.view.component;

/**
 * One element of a screen; the activity tells the kinds apart with instanceof.
 */
public abstract class Component {
    int id = -1;

    public int getId() {
        return id;
    }
}
