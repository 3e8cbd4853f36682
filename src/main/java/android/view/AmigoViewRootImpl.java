/*
 * On a touch-down in a window that lacks focus, asks the window session to handle a focus change,
 * passing the window's layout parameters and display id. Other events and actions pass through
 * untouched. Debug output goes through a small tagged logging helper.
 */
package android.view;

import android.os.RemoteException;
import android.util.Slog;

/** @hide */
public class AmigoViewRootImpl {
    private static final String TAG  = "AmigoFWViewRootImpl";
    private static final boolean DEBUG = true;

    /**
     * DEBUG is a compile-time true, so every message is logged with the fixed prefix.
     */
    private static void ceLog(String tag, String msg) {
        if (DEBUG) {
            Slog.d(tag, "CompoundEye: " + msg);
        }
    }
    /**
     * @hide
     */
    public static void handleFocusChange(InputEvent inputEvent, View rootView, Display display, IWindowSession sesstion, android.view.WindowManager.LayoutParams windowAttribute) {
        if (inputEvent instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent)inputEvent;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // A null root view skips the call. The display and session are dereferenced
                    // without checks, so they must be non-null here.
                    if (rootView != null && !rootView.hasWindowFocus()) {
                        final int displayId = display.getDisplayId();
                        ceLog(TAG, "display.id:" + displayId);
                        // A RemoteException from this session call is caught and ignored, so it
                        // never reaches the caller.
                        sesstion.amigoHandleFocusChange(windowAttribute, displayId);
                    }
                } catch (RemoteException e) {
                }
            }
        }
    }
}
