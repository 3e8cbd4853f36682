/*
 * When the system property read at class load is exactly "yes", a zero icon id or a missing
 * drawable is replaced by the package manager's default activity icon; otherwise dr is returned
 * unchanged.
 */
package android.content.pm;

import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.util.Log;

public class AmigoThemeTools {
    private static final boolean GN_THEME_SUPPORT = SystemProperties.get("ro.gn.theme.prop").equals("yes");
    public static Drawable loadIcon(PackageManager mPm, int iconId, String packageName, Drawable dr) {
        if (GN_THEME_SUPPORT) {
            if (iconId == 0 || dr == null) { 
                if(iconId == 0)Log.d("ThemeManager","packageName====="+packageName);
                return mPm.getDefaultActivityIcon();
            }
        }
        return dr;
    }

}
