/*
 * Constants for a virtual display: its id, its name, and string codes for closed, visible and
 * hidden states.
 */
package android.view;

/** @hide */
public final class AmigoDisplay {
    public static final int FW_DISPLAY = 1;
    public static final String FW_DISPLAY_NAME = "GN_VIRTUAL";
    //display state
    public static final String FW_DISPLAY_CLOSE = "0";
    public static final String FW_DISPLAY_VISIBLE = "1";
    public static final String FW_DISPLAY_HIDDEN = "2";
}
