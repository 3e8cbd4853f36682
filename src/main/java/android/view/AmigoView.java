package android.view;

/**@hide*/
public final class AmigoView {

    /** @hide */
    public static int clearStatusBarHideVisibility(View.AttachInfo attachInfo, int requested) {
        // Not need to hide/show status bar under FwVirtualDisplay
        if ((attachInfo != null) && (attachInfo.mDisplay.getDisplayId() == AmigoDisplay.FW_DISPLAY)) {
            // On display FW_DISPLAY the status bar is never hidden; all other displays get
            // requested unchanged.
            requested &= ~View.STATUS_BAR_HIDDEN;
            // Also clears the fullscreen flag, along with the status bar hidden flag.
            requested &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        return requested;
    }
}
