/*
 * seconds defaults to 30 when the description gives none.
 */
package lib.app.common.base.spec.view.component;

/**
 * A bar counting down the seconds a code stays valid.
 */
public class ProgressSpec extends Component {
    int seconds;

    public int getSeconds() {
        return seconds;
    }
}
