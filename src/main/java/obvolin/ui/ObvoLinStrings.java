package obvolin.ui;

/**
 * String resource ids used by ObvoLinView.
 */
public final class ObvoLinStrings {
    public static final int MESSAGE_RES = 2131820738;
    public static final int TITLE_RES = 2131820739;
    public static final int DESCRIPTION_FORMAT = 2131820754;
}
