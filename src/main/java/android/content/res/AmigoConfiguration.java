/*
 * Static helpers that fold a Configuration's theme name into change masks, hash codes and
 * comparisons.
 */
package android.content.res;

import android.content.pm.AmigoActivityInfo;

/** {@hide} */
public class AmigoConfiguration {
	public static int computeThemeConfiguration(Configuration cfg, String theme, int changes) {
	        // The bit is set only when cfg.theme is non-null and either theme is null or the two
	        // names differ; a null cfg.theme never sets it.
	        if(cfg.theme != null && (theme == null || !theme.equals(cfg.theme))) {
	        	changes |= AmigoActivityInfo.CONFIG_THEME;
	        }
	    return changes;
	}
    public static int hashCode(int h, String theme) {
        return h = (h * 31 + (theme != null ? theme.hashCode() : 0));
    }
    
    public static String computeTheme(Configuration cfg, String theme) {
        // Yields cfg.theme when it is set and differs from theme; otherwise theme is kept.
        return cfg.theme != null && (theme == null || !theme.equals(cfg.theme)) ?
                cfg.theme != null ? cfg.theme : null : theme;
    }
    
    /**
     * A nonzero n wins; only a tie falls through to the string comparison, and that call throws if
     * lhs is null.
     */
    public static int compareTo(int n, String lhs, String rhs) {
        if (n != 0) {
            return n;
        }

        return lhs.compareTo(rhs);
    }
}
