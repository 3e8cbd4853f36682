/*
 * A Resources subclass that routes drawables, colors, color state lists and raw streams through
 * the "theme" system service before using the platform lookups. Each themed path takes the system
 * context from the current ActivityThread when initResource was not called, then fetches the
 * service once and keeps it. The service's toggle count is compared with mSwitchThemeCount, so the
 * first lookup after a theme switch asks the service to reload. updateConfiguration clears the
 * cache and reinitializes the service when the theme name changes.
 */
package android.content.res;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AmigoProductFeature;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.gionee.common.theme.IThemeManager;

import java.io.InputStream;

public class AmigoResources extends Resources {
	private Context mContext;
	   public static final String SYSTEM_RESOURCES_PACKAGE = "android";
	   private String mPackageName = null;
	   /**
	    * Starts at -1, so the first themed lookup requests a reload unless the service's count is
	    * also -1.
	    */
	   private int mSwitchThemeCount = -1;
	   /**
	    * Icon resource id of the first non-system package seen by loadThemeDrawable, and zero
	    * until then; drawables with this id are handled as the app icon.
	    */
	   private int iconId = 0;
	   private static final String TAG="AmigoResources";
	   private IThemeManager mThemeManager;
	   
	   public AmigoResources() {
	        super();
	    }
	   
	   public AmigoResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
	        super(assets, metrics, config);
	    }
	   
	   public AmigoResources(AssetManager assets, DisplayMetrics metrics, Configuration config, CompatibilityInfo compatInfo) {
	        super(assets, metrics, config,compatInfo);
	    }

		   /**
		    * Optional: every themed path falls back to the current ActivityThread's system context
		    * when this was not called.
		    */
		   public void initResource(Context context){
			   this.mContext=context;
		    }

			protected ColorStateList getThemeColor(int id) {
		    	ColorStateList mThemeColor=null;
		    	if (mContext == null&&ActivityThread.currentActivityThread()!=null) {
					mContext=ActivityThread.currentActivityThread().getSystemContext();
				}
		    	if (mContext != null) {
		    		if(mThemeManager==null){
		    			mThemeManager = (IThemeManager) mContext.getSystemService("theme");
		    		}
		    		int count=mThemeManager.getThemeToggleFlag();
		    		boolean reload = false;
	                // Only the first lookup after the service's toggle count changes passes
	                // reload=true; storing the count makes later lookups reuse what the service
	                // has already loaded.
	                if (count != mSwitchThemeCount) {
	                	reload = true;
	                	mSwitchThemeCount = count;
	                }
	                mThemeColor=mThemeManager.loadColorStateList(this, id, reload);
				}
		    	return mThemeColor;
			}

		    protected Drawable loadThemeDrawable(
	                TypedValue value, int id) {
	            Drawable dr=null;
	            // Color values get no drawable here; loadDrawable handles them through
	            // getThemeColor.
	            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
	            } else {
	            	try {
	                    if (mPackageName == null && id != 0) {
	                        mPackageName = getResourcePackageName(id);
	                    }
	                    
	                    // Ids below 0x7f000000 are looked up under "android", and ids above it
	                    // switch back to the id's own package. For example, 0x01080000 gives
	                    // "android" and 0x7f020001 gives getResourcePackageName's result; an id
	                    // exactly equal to 0x7f000000 changes nothing.
	                    if (id < 0x7f000000&&mPackageName!=null&&!mPackageName.equals("android")) {
	                        mPackageName = "android";
	                    }
	                    
	                    if (id > 0x7f000000 && mPackageName!=null&&mPackageName.equals("android")) {
	                        mPackageName = getResourcePackageName(id);
	                    }
	                    if (mContext == null&&ActivityThread.currentActivityThread()!=null) {
	                        mContext=ActivityThread.currentActivityThread().getSystemContext();
	                    }
	                    
	                    if (mContext != null) {
	                    	if(mThemeManager==null){
	                    		mThemeManager = (IThemeManager) mContext.getSystemService("theme");
	                    	}
	                    	// The icon id is fetched only once, for the first non-system package;
	                    	// an unknown package throws, and the catch below then returns null.
	                    	if (iconId==0 && !SYSTEM_RESOURCES_PACKAGE.equals(mPackageName)) {
								PackageInfo info=mContext.getPackageManager().getPackageInfo(mPackageName, 0);
								iconId=info.applicationInfo.icon;
								Log.d(TAG, "Resource loadThemeDrawable ### "+info.packageName +" icon "+info.applicationInfo.icon);
							}
	                        int count = mThemeManager.getThemeToggleFlag();
	                        boolean reload = false;
	                        if (count != mSwitchThemeCount) {
	                        	reload = true;
	                        	mSwitchThemeCount = count;
	                        }
	                        String resName = null;
	                        if (id != 0) {
	                        	resName = getResourceEntryName(id);
	                        }
	                        if (resName!=null) {
	                        	// The last argument tells the service whether this drawable is the
	                        	// app icon.
	                        	dr=mThemeManager.loadDrawable(mAssets, value, mPackageName,
	                                    resName, reload, this,iconId==id);
							}
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    // Any failure yields null, so loadDrawable falls back to the platform
	                    // lookup.
	                    return null;
	                }
	            }
	            return dr;
	        }
		
    /**
     * Unlike loadThemeDrawable, this does not adjust mPackageName by id range; it uses whatever
     * package name is already cached, or the one for this id if none is cached.
     */
    protected InputStream openThemeRawResource(int id) {
    	Log.d(TAG, "Resource openThemeRawResource ### ");
        try {
            if (mPackageName == null && id != 0) {
                mPackageName = getResourcePackageName(id);
            }
            if (mContext == null&&ActivityThread.currentActivityThread()!=null) {
                mContext=ActivityThread.currentActivityThread().getSystemContext();
            }
            if (mContext != null) {
            	if(mThemeManager==null){
            		mThemeManager = (IThemeManager) mContext.getSystemService("theme");
            	}
                int count = mThemeManager.getThemeToggleFlag();
                boolean reload = false;
                if (count != mSwitchThemeCount) {
                	reload = true;
                	mSwitchThemeCount = count;
                }
                String resName = null;
                if (id != 0) {
                	resName = getResourceEntryName(id);
                }
                if (resName!=null) {
                	return mThemeManager.openRawResource(mPackageName,
                            resName, reload,this);
				}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Null means there is no themed stream, and openRawResource then opens the platform
        // resource.
        return null;
    }
    
    @Override
    Drawable loadDrawable(TypedValue value, int id) {
    	// Takes the same lock on mTmpValue as getColor, openRawResource and
    	// amigoLoadDrawableByPackageManager.
    	synchronized (mTmpValue) {
	    	if (AmigoProductFeature.GN_THEME_SUPPORT) {
		        Drawable dr=loadThemeDrawable(value, id);
	    		if (dr!=null) {
	        		return dr;
	    		}
	    	}
	    		// Lookup order: themed drawable, then a themed color turned into a flat
	    		// ColorDrawable of its default color, then the platform drawable.
	    		boolean isThemeColor=value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
	    		if (isThemeColor&&AmigoProductFeature.GN_THEME_SUPPORT) {
	    			ColorStateList mThemeColor=getThemeColor(id);
	    			if (mThemeColor!=null) {
		    			return new ColorDrawable(mThemeColor.getDefaultColor());
					}
		    	}
	    		Drawable d=super.loadDrawable(value, id);
	    		// A platform drawable whose id is the app icon goes through the service's
	    		// getAppIcon, so the icon is still processed by the theme even without a themed
	    		// replacement.
	    		if (iconId == id && d != null && !isThemeColor) {
		    		if (mContext == null&&ActivityThread.currentActivityThread()!=null) {
		                mContext=ActivityThread.currentActivityThread().getSystemContext();
		            }
	    			  if (mContext != null) {
		                	if(mThemeManager==null){
		                		mThemeManager = (IThemeManager) mContext.getSystemService("theme");
		                	}
		                	d = mThemeManager.getAppIcon(d);
		                }
				}
	    		return d;
    	}
	}
    
    @Override
    ColorStateList loadColorStateList(TypedValue value, int id) {
    	// String values count too, because a color resource can point to a color state list file
    	// by path.
    	boolean isThemeColor=(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)||(value.type == TypedValue.TYPE_STRING);
    	if (isThemeColor) {
			ColorStateList mThemeColor=getThemeColor(id);
			if (mThemeColor!=null) {
				return mThemeColor;
			}
		}
    	return super.loadColorStateList(value, id);
	}
    
    @Override
    public int getColor(int id) {
    	synchronized (this.mTmpValue) {
    		
        	TypedValue value = mTmpValue;
        	// Passing true resolves references, so value.type describes the final value rather
        	// than a reference.
        	super.getValue(id, value, true);
        	if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT){
        		ColorStateList mThemeColor=getThemeColor(id);
    			if (mThemeColor!=null) {
    				return  mThemeColor.getDefaultColor();
    			}
        	}
        	// This range also covers plain integer types; for them the themed lookup runs, and
        	// without a match value.data is returned as the color.
        	if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        		
				ColorStateList mThemeColor=getThemeColor(id);
    			if (mThemeColor!=null) {
    				return  mThemeColor.getDefaultColor();
    			}
				return value.data;
			}
        	
        	if(value.type == TypedValue.TYPE_STRING){
        		// A default color of 0 counts as not found and falls through to the platform
        		// getColor.
        		int color = loadColorStateList(value, id).getDefaultColor();
        		if(color != 0){
        			return color;
        		}
        	}
            return super.getColor(id);
		}
	}
    
    @Override
    public void updateConfiguration(Configuration config,
            DisplayMetrics metrics,CompatibilityInfo compat) {
        try {
	        // Fills in the stored theme name from Configuration.getTheme when it is unset, so the
	        // comparison below has a value to compare.
	        if (mTmpConfig.theme == null) {
	            mTmpConfig.theme = Configuration.getTheme();
	        }
            
	        boolean isThemeChanged=false; 
	        // A null incoming theme also counts as a change, so every such call clears the cache
	        // and reinitializes the service.
	        if (config.theme==null||!mTmpConfig.theme.equals(config.theme)) {
	        	isThemeChanged = true;
	        	Log.d("AmigoTheme","needClearPreloader = true");
			}
	        if (isThemeChanged) {
			   clearCache();
			    if (mContext == null && ActivityThread.currentActivityThread() != null) {
	                   mContext=ActivityThread.currentActivityThread().getSystemContext();
	            }
			    if (mContext != null) {
		            if(mThemeManager==null){
		            	mThemeManager = (IThemeManager) mContext.getSystemService("theme");
		            }
		            mThemeManager.reInitial();
			    }
        }
        } catch (Exception e) {
        }
        // Runs whether the theme handling above succeeded or threw, because that exception is
        // swallowed.
        super.updateConfiguration(config, metrics, compat);
     	}
	    
    
    @Override
    public InputStream openRawResource(int id, TypedValue value)
            throws NotFoundException {
    	synchronized (mTmpValue) {
			try {
				// Tries the themed stream first; any failure is ignored and the platform stream is
				// opened instead.
				if (AmigoProductFeature.GN_THEME_SUPPORT) {
					InputStream gnInputStream=openThemeRawResource(id);
					if (gnInputStream != null) {
						return gnInputStream;
					}
				}
			} catch (Exception e) {
			}
	    	return super.openRawResource(id, value);
    	}
    }
    
	/**
	 * Package-manager path: a themed drawable is returned as is; otherwise the platform drawable
	 * goes through amigoAddBottom, so every drawable loaded this way is processed by the service's
	 * getAppIcon, not only the one matching iconId.
	 */
	@Override
	Drawable amigoLoadDrawableByPackageManager(TypedValue value, int id) {
		synchronized (mTmpValue) {
			if (AmigoProductFeature.GN_THEME_SUPPORT) {
			        Drawable dr = null;
			        if ((dr=loadThemeDrawable(value, id)) != null) {
			            return dr;
			        }
			        
			        dr=super.loadDrawable(value, id);
					return amigoAddBottom(dr);
			}else {
				 return super.loadDrawable(value, id);
			}
		}
	}
	
	/**
	 * Returns d unchanged when it is null or when no context can be found; otherwise returns the
	 * service's getAppIcon result.
	 */
	Drawable amigoAddBottom(Drawable d) {
		if (d != null) {
			if (mContext == null && ActivityThread.currentActivityThread() != null) {
				mContext = ActivityThread.currentActivityThread().getSystemContext();
			}
			if (mContext != null) {
				if (mThemeManager == null) {
					mThemeManager = (IThemeManager) mContext.getSystemService("theme");
				}
				d = mThemeManager.getAppIcon(d);
			}
		}
		return d;
	}
}
