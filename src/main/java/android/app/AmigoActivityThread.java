/*
 * Adjusts activity launch and configuration for non-default displays. The first method runs only
 * when the floating-window feature flag is on: it swaps in a display-bound base context for
 * activities aimed at a virtual display. The second rewrites a Configuration from a display's
 * metrics whatever the flag's value. Both methods are static and keep no state.
 */
package android.app;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManagerGlobal;
import android.util.AmigoProductFeature;
import android.util.DisplayMetrics;
import android.util.Slog;
import android.view.AmigoDisplay;
import android.view.Display;

public class AmigoActivityThread {
    private static final boolean DEBUG = true;
    private static final String TAG = "AmigoActivityThread";

    public static Context createBaseContextForActivity(ActivityThread.ActivityClientRecord ref, Activity act, ContextImpl appContext, Context baseContext) {
        if (!AmigoProductFeature.GN_FLOATINGWINDOW_SUPPORT) {
            return baseContext;
        }
        // The base context is replaced only when the target display is not the default and its
        // real display's name contains "GN_VIRTUAL". Otherwise the caller's context is kept.
        if (ref.activityInfo.amigoActivityInfo.getDisplayId() != Display.DEFAULT_DISPLAY) {
            Display mDisplay = DisplayManagerGlobal.getInstance().getRealDisplay(ref.activityInfo.amigoActivityInfo.getDisplayId());
            if (mDisplay != null && mDisplay.getName().indexOf("GN_VIRTUAL") >= 0) {
                baseContext = appContext.createDisplayContext(mDisplay);
                ceLog("AmigoActivityThread", "createDisplayContext display:" + mDisplay.toString());
            }
        }
        // The activity token and outer context are set on whichever context is returned, so the
        // activity is tied to the display context when one was made.
        ContextImpl tmp = (ContextImpl) baseContext;
        tmp.amigosetActivityToken(ref.token);
        tmp.setOuterContext(act);
        return baseContext;
    }

    public static void amigoApplyNonDefaultDisplayMetricsToConfigurationLocked(int displayId, DisplayMetrics dm, Configuration mCurConfiguration) {
        mCurConfiguration.densityDpi = dm.densityDpi;
        // The value is truncated, not rounded: 1080 px at density 3.0 gives 360 dp, and 1081 px
        // also gives 360 dp.
        mCurConfiguration.screenWidthDp = (int) (((float) dm.widthPixels) / dm.density);
        mCurConfiguration.screenHeightDp = (int) (((float) dm.heightPixels) / dm.density);
        int sl = Configuration.resetScreenLayout(mCurConfiguration.screenLayout);
        // A square display counts as portrait. reduceScreenLayout always receives the longer side
        // first.
        if (dm.widthPixels > dm.heightPixels) {
            mCurConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
            mCurConfiguration.screenLayout = Configuration.reduceScreenLayout(sl, mCurConfiguration.screenWidthDp, mCurConfiguration.screenHeightDp);
        } else {
            mCurConfiguration.orientation = Configuration.ORIENTATION_PORTRAIT;
            mCurConfiguration.screenLayout = Configuration.reduceScreenLayout(sl, mCurConfiguration.screenHeightDp, mCurConfiguration.screenWidthDp);
        }
        // Displays other than FW_DISPLAY report no touchscreen. Their smallest width is the
        // current width, not the lesser of the two sides.
        if (displayId != AmigoDisplay.FW_DISPLAY) {
            mCurConfiguration.touchscreen = Configuration.TOUCHSCREEN_NOTOUCH;
            mCurConfiguration.smallestScreenWidthDp = mCurConfiguration.screenWidthDp;
            mCurConfiguration.compatScreenWidthDp = mCurConfiguration.screenWidthDp;
            mCurConfiguration.compatScreenHeightDp = mCurConfiguration.screenHeightDp;
            mCurConfiguration.compatSmallestScreenWidthDp = mCurConfiguration.smallestScreenWidthDp;
        }
    }

    private static void ceLog(String tag, String info) {
        Slog.d(tag, "CompoundEye: " + info);
    }
}
