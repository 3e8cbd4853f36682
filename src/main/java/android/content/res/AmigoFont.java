/*
 * Helpers for a switchable font type, most of them active only when a product feature flag is on.
 * The font type is stored as a string in the persist.sys.fonttype system property: getFontType
 * reads it, saveFontType writes it, and the compute and hash methods fold it into configuration
 * changes. The createTypeFace overloads build a typeface from the file at FONT_PATH when that file
 * exists and is non-empty.
 */
package android.content.res;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemProperties;
import android.util.AmigoProductFeature;
import android.view.WindowManagerGlobal;

import java.io.File;

/** {@hide} */
public class AmigoFont {
	
	public static final String FONT_PATH = "/data/misc/gionee/fonts/gionee_font.ttf";

	public static int computeFontConfiguration(Configuration cfg, String font, int changes) {
		if (AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT) {
			// font must be non-null whenever cfg.fontType is set, because equals is called on it.
			if(cfg.fontType != null && !font.equals(cfg.fontType)) {
	        	// configuration change bit for the font type
	        	changes |= 0x20000000;
	        }
	    }
		return changes;
	}
	
	public static String computeFont(Configuration cfg,String font) {
		if (AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT
				&& cfg.fontType != null && !font.equals(cfg.fontType)) {
			return cfg.fontType;
		} else {
			return font;
		}
	}
	
   
   public static String getFontType(){
	   String fontType  = SystemProperties.get("persist.sys.fonttype", null);
       // An unset property and an empty one both map to "0".
       if (fontType == null || "".equals(fontType)) {
    	   fontType = "0";
       }
       return fontType;
   }

   public static String updateFontType(String fontType){
	      if(AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT){
	    	  fontType = getFontType();
	      }
	      return fontType;
  }
   
   public static void saveFontType(String fontType, boolean changesFontType){
	   if (AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT) {
           // The property is written only when the caller reports a change, so an unchanged font
           // type is not written again.
           if(fontType != null && changesFontType){
          	 SystemProperties.set("persist.sys.fonttype", fontType);
           }
       }
   }
	
    public static int hashCode(int h, String fontType) {
        if(AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT){
       	 // Uses the same 31-multiplier step as AmigoConfiguration.hashCode; with the flag off, h
       	 // passes through and the font type has no effect on the hash.
       	 h = (h * 31 + (fontType != null ? fontType.hashCode() : 0));
        }
        return h;
     }
    
    public static void freeHardwareCacheIfNeeded(int variousChanges){
        // release drawing caches when change bit 0x40000000 is set
    	if(AmigoProductFeature.GN_KOMOXO_SUPPORT) {
    		if (variousChanges != 0) {
	            if ((variousChanges & 0x40000000) != 0) {
	            	Canvas.freeCaches();
	                Canvas.freeTextLayoutCaches();
	                WindowManagerGlobal.getInstance().freeHardwareCaches();
	            }
	        }
    	}
     }
    
	public static void createTypeFace(Typeface typeface) {
		if (AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT
				&& typeface == null) {
			 File f = new File(FONT_PATH);
			  try {
				  if(f.exists() && f.length() > 0){
					  Typeface.createFromFile(f);
				  }
			  } catch (Exception e) {
				 e.getCause();
				 e.printStackTrace();
			  }
		}
	}

    public static Typeface createTypeFace(Typeface typeface,int typefaceType) {
    	 if (AmigoProductFeature.GN_FONTTYPECHANGE_SUPPORT) {

			  File f = new File(FONT_PATH);
			  try {
				  if(f.exists() && f.length() > 0){
					  typeface = Typeface.createFromFile( f);
				  }
			  } catch (Exception e) {
				  e.getCause();
				  e.printStackTrace();
				// On a load failure, the platform default for the style becomes the base that the
				// create call below restyles.
				typeface = Typeface.defaultFromStyle(typefaceType);
			  }
			   // Applies the requested style to whichever typeface is held now: the one loaded
			   // from the file, the fallback, or the argument itself when the file is missing or
			   // empty.
			   typeface = Typeface.create(typeface, typefaceType );
		  }else{
			  // With the flag off, the typeface argument is ignored and the platform default for
			  // the style is returned.
			  typeface = Typeface.defaultFromStyle(typefaceType);
		  }
    	return typeface;
    }
}
