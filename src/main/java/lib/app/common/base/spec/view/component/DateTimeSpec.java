package lib.app.common.base.spec.view.component;

/**
 * A date and time picker whose value (ms since 1970, GMT) is read back by id.
 */
public class DateTimeSpec extends Component {
}
