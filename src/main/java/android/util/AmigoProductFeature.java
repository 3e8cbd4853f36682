/*
 * Reads system properties once, when the class loads, into static boolean feature flags, and
 * decides whether the light theme style is active. Each flag is true only when its property equals
 * the expected text, usually "yes". Because the flags are final, property changes made after class
 * load are not seen. isLightTheme asks the theme service for a style code when the theme flag is
 * set, and otherwise falls back to a property.
 */
package android.util;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;


public final class AmigoProductFeature {

    /**
     * widget switch
     */
    public static final boolean GN_WIDGET_SUPPORT = 	SystemProperties.get("ro.gn.widget.support").equals("yes")?true:false;
    /**
     * An unset property reads as an empty string, so this flag is false and isLightTheme skips the
     * theme service.
     */
    public static final boolean GN_THEME_SUPPORT = 		SystemProperties.get("ro.gn.theme.prop").equals("yes")?true:false;
    public static final boolean GN_USBUI_SUPPORT = 		SystemProperties.get("ro.gn.usb.ui.support").equals("yes")?true:false;
    /**
     * This reads the same property as the flag above but compares it with "yes_1_3", so at most
     * one of the two flags can be true.
     */
    public static final boolean GN_USBUI_SUPPORT_1_3 = 	SystemProperties.get("ro.gn.usb.ui.support").equals("yes_1_3")?true:false;
    public static final boolean GN_ShutDownNoConfirm_SUPPORT = SystemProperties.get("ro.gn.shutdown.noconfirm").equals("yes")?true:false;
    public static final boolean GN_SENDERRORREPORT_SUPPORT = "yes".equals(SystemProperties.get("ro.gn.sendreport.support", "no"))?true:false;
    public static final boolean GN_KOMOXO_SUPPORT = 	SystemProperties.get("ro.gn.3rd.komoxo.prop").equals("yes")?true:false;
    public static final boolean GN_FONTTYPECHANGE_SUPPORT = SystemProperties.get("ro.gn.fonttype.change.support","no").equals("yes")?true:false;
    public static final boolean GN_SINGLESCREENWALLPAPER_SUPPORT = SystemProperties.get("ro.gn.singlescreen.support","").equals("yes")?true:false;
    public static final boolean GN_FLIP_SUPPORT = SystemProperties.get("ro.gn.flip.support").equals("yes")?true:false;
    public static final boolean GN_BUTTONLIGHT_SUPPROT = SystemProperties.get("ro.gn.buttonlight").equals("yes")?true:false;
    
    public static final boolean GN_WLAN_SUPPORT = SystemProperties.get("ro.gn.wlan.support").equals("yes")?true:false;
    public static final boolean GN_BT_SUPPORT = SystemProperties.get("ro.gn.bt.support").equals("yes")?true:false;
    public static final boolean GN_GPS_SUPPORT = SystemProperties.get("ro.gn.gps.support").equals("yes")?true:false;
    
    public static final boolean GN_AUDIOPROFILES_SUPPORT = SystemProperties.get("ro.gn.audioprofiles.support").equals("yes")?true:false;
    public static final boolean GN_FLOATINGWINDOW_SUPPORT = SystemProperties.get("ro.gn.floatingwindow.support").equals("yes")?true:false;

    
  /**
   * Whether the current theme style is the light one.
   */
    public static boolean isLightTheme(Context context){
		// The default "0" makes the method return false unless a later step yields exactly "1".
		String themeStyle = "0";
		if (AmigoProductFeature.GN_THEME_SUPPORT) {
		Object mThemeManager = context.getSystemService("theme");
		String fullThemeStyle;
		try {// IThemeManager is the ROM's own interface: reached by reflection
			// The method is called by reflection with argument 3, and any reflective failure
			// becomes null so that the property fallback below is used.
			fullThemeStyle = (String) mThemeManager.getClass().getMethod("getAppThemeStyle", int.class).invoke(mThemeManager, 3);
		} catch (ReflectiveOperationException e) {
			fullThemeStyle = null;
		}
			if(!TextUtils.isEmpty(fullThemeStyle)){
				// The style is the third character of the string, so it needs at least three
				// characters; for example, "ab1c" gives "1".
				themeStyle = fullThemeStyle.substring(2, 3);//获取主题的风格 1为浅颜色主题、0为深色颜色主题
			}else{
				themeStyle = SystemProperties.get("ro.gn.theme.style", "0");
			}
		}else{
			themeStyle = SystemProperties.get("ro.gn.theme.style", "0");
		}
		 // Only the exact text "1" counts as light, so "0", "2" or an empty value all return
		 // false.
		 if ("1".equals(themeStyle)) {
			 return true;
		 }
		 return false;
	   }  
}
