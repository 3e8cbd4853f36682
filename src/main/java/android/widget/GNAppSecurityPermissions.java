/*
 * Collects the permissions an app requests, groups them by permission group into dangerous and
 * normal lists, and builds an Android view that shows each group with its joined permission
 * labels. A constructor gathers PermissionInfo objects into mPermsList. getPermissionsView then
 * inflates the layout, loads strings and drawables, and hands the list to setPermissions.
 * setPermissions groups, sorts and joins labels, records per-group check states, chooses a State
 * and calls showPermissions to fill the lists. For apps without the system flag, most groups get a
 * checkbox whose state starts from a permission content provider (or true), and clicks update the
 * shared check-state map and notify an optional PermissionCheckListener. getPermissionsStatus
 * turns those group states into per-permission results, so it only yields a map after
 * getPermissionsView has run.
 */
package android.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.internal.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens to its own rows, checkboxes and the show-more control; onClick tells them apart by view
 * type and tag.
 */
public class GNAppSecurityPermissions implements View.OnClickListener {
    private static final String TAG = "GNAppSecurityPermissions";
    /**
     * Permissions to display. The first two constructors fill it by copying a HashSet, so its
     * order follows set iteration; the list constructor stores the caller's list reference
     * directly.
     */
    private List<PermissionInfo> mPermsList;
    private PackageManager mPm;
    private LayoutInflater mInflater;
    private Context mContext;
    private LinearLayout mPermsView;
    private View mNoPermsView;
    /**
     * Starts false, so when both kinds exist the normal list stays hidden until the show-more
     * control is clicked.
     */
    private boolean mExpanded;
    private View mShowMore;
    private ImageView mShowMoreIcon;
    private TextView mShowMoreText;
    private LinearLayout mDangerousList;
    private LinearLayout mNonDangerousList;
    /**
     * Maps group name to display label. It is created afresh by setPermissions and seeded with the
     * default group, so getGroupLabel must not run before that.
     */
    private HashMap<String, CharSequence> mGroupLabelCache;
    private static final boolean localLOGV = true;

    /**
     * Both maps are keyed by group name with the joined labels as value, and rows are drawn in
     * HashMap key order, not sorted.
     */
    private Map<String, String>  mDangerousMap;   // this will hold the final dangerous permissions to be shown
    private Map<String, String>  mNormalMap;      // this will hold the final normal permissions to be shown

    private Drawable mShowMaxIcon;
    private Drawable mShowMinIcon;
    /**
     * Chosen in setPermissions from which of the two maps are non-empty; showPermissions switches
     * on it.
     */
    private State mCurrentState;
    private String mDefaultGrpLabel;
    /**
     * Used as the group key for permissions whose group is null; the label cache maps it to
     * mDefaultGrpLabel.
     */
    private String mDefaultGrpName = "DefaultGrp";
    private String mPermFormat;
    private Drawable mNormalIcon;
    private Drawable mDangerousIcon;
    private PermissionCheckListener mPermCheckLsn;
    /**
     * Rows behind this URI carry packagename, permission, permissiongroup and status columns, as
     * used by the queries and insert below.
     */
    private static final Uri GN_PERM_URI = Uri.parse("content://com.amigo.settings.PermissionProvider/permissions");
    /**
     * Keys are "permission&group". setPermissions sets each displayable permission to true, and
     * checkInstalledPerms flips entries to false.
     */
    private Map<String, Boolean> mPkgPermMap;
    private boolean mIsSystemApp = false;
    private String mPkgName;
    /**
     * Keys are "group&label&description", with the group's checkbox state as value. Checkable
     * rows, checkPermGroup and getPermissionsStatus all split these keys on '&' and read the parts
     * by position.
     */
    private Map<String, Boolean> mPermCheckStateMap = new HashMap<String, Boolean>();
    private String[] mCheckedPermGrpKeys;
    private boolean[] mCheckedPermValues;
    /**
     * True only when the system property equals "yes".
     */
    public static boolean mIsWidgetSupport = SystemProperties.get("ro.gn.widget.support").equals("yes");
    private boolean mIsPkgSavedInDB; // used to indicate whether the package name is saved in the db.
    private boolean mIsPkgInstalled; // used to indicate whether the package is new installed.
    private static boolean mIsLastPermView;
    
    /**
     * Builds the list from a parsed package: its requested permissions, plus those requested by
     * every package sharing its user id, are resolved to PermissionInfo and collected in a set
     * before being copied to mPermsList. A null package leaves the list empty and the package
     * fields unset.
     */
    public GNAppSecurityPermissions(Context context, PackageParser.Package pkgInfo) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mPermsList = new ArrayList<PermissionInfo>();
        Set<PermissionInfo> permSet = new HashSet<PermissionInfo>();

        if(pkgInfo == null) {
            return;
        }
        if(pkgInfo.requestedPermissions != null) {
        	final ArrayList<String> permList = pkgInfo.requestedPermissions;
            int size = permList.size();
            if (size > 0) {
                // Process requested permissions
                String[] strList = permList.toArray(new String[size]);
                extractPerms(strList, permSet);
            }
        }
        // Retrieve list of permissions for packages which  use shared UIDs.
        if(pkgInfo.mSharedUserId != null) {
            // Any failure here is only logged; permissions already gathered are kept.
            try {
                int sharedUid = mPm.getUidForSharedUser(pkgInfo.mSharedUserId);
                getAllUsedPermissions(sharedUid, permSet);
                // This system-flag result is overwritten below whenever the installed-package
                // lookup succeeds.
                ApplicationInfo appInfo = mPm.getApplicationInfo(pkgInfo.packageName, -1);

                // Any set flag bit makes the result positive, so > 0 acts as a non-zero test here.
                if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                	mIsSystemApp = true;
                }
                
            } catch (NameNotFoundException e) {
                Log.d(TAG, "Could'nt retrieve shared user id for:"+
                        pkgInfo.packageName);
            }
        }
        
		mPkgName = pkgInfo.packageName;
        // Both lookups feed setPermissions, where, together with the system flag, they decide
        // whether each permission is inserted into the provider.
        mIsPkgSavedInDB = isPkgSavedInDB(mPkgName);
        mIsPkgInstalled = isPkgInstalled(mPkgName);
        
        ApplicationInfo appInfo = null;
		// If the package manager cannot find the name, this lookup throws and mIsSystemApp keeps
		// the value from the shared-user block, or false.
		try {
			appInfo = mPm.getPackageInfo(pkgInfo.packageName, PackageManager.GET_PERMISSIONS).applicationInfo;
			if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				mIsSystemApp = true;
			} else {
				mIsSystemApp = false;
			}
			Log.w("GNAppSecurityPermissions", "packageName = " + pkgInfo.packageName + ", mIsSystemApp = " + mIsSystemApp);
		} catch (NameNotFoundException e) {
			Log.w(TAG, "Could'nt retrieve shared user id for:"+
					pkgInfo.packageName);
		}

        // Add permissions to the list
        for(PermissionInfo tmpInfo  : permSet) {
            mPermsList.add(tmpInfo);
        }
    }

	/**
	 * Builds the list from an installed package: every package sharing its uid contributes its
	 * requested permissions. If the name is unknown, it returns at once, leaving the list empty
	 * and mPkgName null.
	 */
	public GNAppSecurityPermissions(Context context, String pkgName) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mPermsList = new ArrayList<PermissionInfo>();
        Set<PermissionInfo> permSet = new HashSet<PermissionInfo>();
        PackageInfo pInfo;
        
        try{
            pInfo = mPm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
        }catch (NameNotFoundException e) {
            Log.d(TAG, "Could'nt retrieve permissions for package:"+pkgName);
            return;
        }
        // A uid of -1 is skipped, so such a package ends with no permissions and mIsSystemApp
        // false.
        if((pInfo.applicationInfo != null) && (pInfo.applicationInfo.uid != -1)) {
            getAllUsedPermissions(pInfo.applicationInfo.uid, permSet);
            if((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                mIsSystemApp = true;
            } else {
                mIsSystemApp = false;
            }
        }
        
        // Add permissions to the list
        for(PermissionInfo tmpInfo  : permSet) {
            mPermsList.add(tmpInfo);
        }
        
        mPkgName = pkgName;
        mIsPkgSavedInDB = isPkgSavedInDB(mPkgName);
        mIsPkgInstalled = isPkgInstalled(mPkgName);
    }


    /**
     * Takes a ready list. Package name, system flag and provider flags keep their defaults, so
     * groups other than storage get checkboxes that start checked.
     */
    public GNAppSecurityPermissions(Context context, List<PermissionInfo> permList) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mPermsList = permList;
    }
    
    /**
     * Optional; while it is null, checkbox changes only update the in-memory maps.
     */
    public void setPermissionCheckListener (PermissionCheckListener listener) {
    	mPermCheckLsn = listener;
    }

    /**
     * Builds a plain, non-checkable row for callers outside this class. The chosen bullet drawable
     * is set, but the row hides its icon view.
     */
    public static View getPermissionItemView(Context context, CharSequence grpName, CharSequence desc, boolean dangerous) {
        return getPermissionItemView(context, (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE), grpName, desc, dangerous,
                context.getResources().getDrawable(dangerous ? R.drawable.ic_bullet_key_permission :
                	R.drawable.ic_text_dot));
    }

    /*
     * Utility method to get list of permissions.
     */
    private void getAllUsedPermissions(int sharedUid, Set<PermissionInfo> permSet) {
        // Covers the package and any others sharing the uid; a null or empty answer adds nothing.
        String sharedPkgList[] = mPm.getPackagesForUid(sharedUid);
        if((sharedPkgList == null) || (sharedPkgList.length == 0)) {
            return;
        }
        for(String sharedPkg : sharedPkgList) {
            getPermissionsForPackage(sharedPkg, permSet);
        }
    }

    /**
     * Unknown packages are logged and skipped, so the other packages of the uid still contribute.
     */
    private void getPermissionsForPackage(String packageName, Set<PermissionInfo> permSet) {
        PackageInfo pInfo;
        try{
            pInfo = mPm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        }catch (NameNotFoundException e) {
            Log.d(TAG, "Could'nt retrieve permissions for package:"+packageName);
            return;
        }
        if(pInfo != null && (pInfo.requestedPermissions != null)) {
            extractPerms(pInfo.requestedPermissions, permSet);
        }
    }

    /**
     * Resolves each name through the package manager and adds the result to the set; unknown names
     * are logged and skipped.
     */
    private void extractPerms(String strList[], Set<PermissionInfo> permSet) {
        if((strList == null) || (strList.length == 0)) {
            return;
        }
        for(String permName : strList) {
            try {
                PermissionInfo tmpPermInfo = mPm.getPermissionInfo(permName, 0);
                if(tmpPermInfo == null) {
                    continue;
                }
                permSet.add(tmpPermInfo);
            } catch (NameNotFoundException e) {
                Log.d(TAG, "Ignoring unknown permission:"+permName);
            }
        }
    }

    /**
     * Counts gathered permissions before filtering, so it can include ones with other protection
     * levels that are never shown.
     */
    public int getPermissionCount() {
        return mPermsList.size();
    }

    /**
     * Must be called before getPermissionsStatus or any click handling: it creates the inflater,
     * views and drawables those paths use, then runs setPermissions. Each call inflates a fresh
     * layout and rebuilds all maps.
     */
    public View getPermissionsView() {
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPermsView = (LinearLayout) mInflater.inflate(
                gionee.R.layout.zzzzz_gn_app_perms_summary, null);
        mShowMore = mPermsView.findViewById(gionee.R.id.zzzzz_gn_show_more);
        mShowMoreIcon = (ImageView) mShowMore.findViewById(gionee.R.id.zzzzz_gn_show_more_icon); 
        mShowMoreText = (TextView) mShowMore.findViewById(gionee.R.id.zzzzz_gn_show_more_text);
        mDangerousList = (LinearLayout) mPermsView.findViewById(gionee.R.id.zzzzz_gn_dangerous_perms_list);
        mNonDangerousList = (LinearLayout) mPermsView.findViewById(gionee.R.id.zzzzz_gn_non_dangerous_perms_list);
        mNoPermsView = (View) mPermsView.findViewById(gionee.R.id.zzzzz_gn_no_permissions);
        // The show-more view is never given a tag, which is how onClick tells it apart from
        // permission rows.
        mShowMore.setClickable(true);
        mShowMore.setOnClickListener(this);
        mShowMore.setFocusable(true);
        mDefaultGrpLabel = mContext.getString(gionee.R.string.zzzzz_gn_default_permission_group);
        mPermFormat = mContext.getString(gionee.R.string.zzzzz_gn_permissions_format);
        mNormalIcon = mContext.getResources().getDrawable(com.android.internal.R.drawable.ic_text_dot);
        mDangerousIcon = mContext.getResources().getDrawable(com.android.internal.R.drawable.ic_bullet_key_permission);
        // The close drawable is shown while the normal list is expanded, and the open one while it
        // is collapsed.
        mShowMaxIcon =
            mContext.getResources().getDrawable(com.android.internal.R.drawable.expander_close_holo_dark);
        mShowMinIcon =
            mContext.getResources().getDrawable(com.android.internal.R.drawable.expander_open_holo_dark);
        setPermissions(mPermsList);
        return mPermsView;
    }

    /**
     * Drops one trailing period so labels can be chained; for example, "read contacts." becomes
     * "read contacts". Null or empty input returns null.
     */
    private String canonicalizeGroupDesc(String grpDesc) {
        if(grpDesc == null || grpDesc.length() == 0)
            return null;
        int N = grpDesc.length()-1;
        return (grpDesc.charAt(N)== '.') ? grpDesc.substring(0, N):grpDesc;
    }

    /**
     * Folds one more label into a running description. With no running text, the label itself is
     * returned. Otherwise the running text, minus any trailing period, and the label are passed to
     * mPermFormat. With labels A and B, the first call yields A and the second formats A with B.
     */
    private String formatPermissions(String groupDesc, CharSequence permDesc) {
        if(groupDesc == null) {
            return permDesc == null ? null:permDesc.toString();
        }
        groupDesc = canonicalizeGroupDesc(groupDesc);
        return permDesc==null? groupDesc :String.format(mPermFormat, groupDesc, permDesc.toString());
    }

    /**
     * Returns the cached label, the default label for a null name, or loads and caches the group's
     * label. An unknown group returns null and is not cached, so it is looked up again on every
     * call.
     */
    private CharSequence getGroupLabel(String grpName){
        if(grpName == null) {
            return mDefaultGrpLabel;
        }else {
            CharSequence cVal = mGroupLabelCache.get(grpName);
            if(cVal != null) {
                return cVal;
            }
        }
        PermissionGroupInfo pgi;
        try {
            pgi = mPm.getPermissionGroupInfo(grpName, 0);
        }catch(NameNotFoundException e) {
            Log.d(TAG, "Invalid group name:"+grpName);
        return null;
        }
        CharSequence label = pgi.loadLabel(mPm).toString();
        mGroupLabelCache.put(grpName, label);
        return label;
    }

    /**
     * Rebuilds one list view from scratch, with one row per group in map order. System apps and
     * the storage group get plain rows; other groups get checkbox rows whose state comes from
     * mPermCheckStateMap.
     */
    private void displayPermissions(boolean dangerous) {
        Map<String, String> permList = dangerous?mDangerousMap:mNormalMap;
        LinearLayout permListView = dangerous?mDangerousList:mNonDangerousList;
        
        // First clean out any existing stuff in the permission list.
        permListView.removeAllViews();
        // Now inflate and append items one by one
        int i = 0;
        Set<String> grpSet = permList.keySet();
        for(String grpName : grpSet) {
        	// A null label is passed on as is; the row then shows only the description.
        	CharSequence grpLabel = getGroupLabel(grpName);
            if(localLOGV) Log.d(TAG, "Adding view group:"+grpLabel
                    + ", desc:" + permList.get(grpName));
            View view = null;
        	// The storage group never gets a checkbox, whatever the app.
        	if(mIsSystemApp || grpName.equals("android.permission-group.STORAGE")) {
			 view = getPermissionItemView(grpLabel, permList.get(grpName), dangerous);
			 } else {
				 view = getPermissionItemViewCheckable(mContext, mInflater, grpLabel, permList.get(grpName), dangerous, false);
			 }
            // i counts rows added so far; when it reaches the group count, this row is the last
            // one.
            i++;
            // hide the divider after the last dangerous item
            if ((i == grpSet.size()) && dangerous) {
				View divider = view.findViewById(gionee.R.id.zzzzz_gn_list_divider);
			    divider.setVisibility(View.GONE);
            }
           permListView.addView(view);
        }
    }

    private void displayNoPermissions() {
        mNoPermsView.setVisibility(View.VISIBLE);
    }

    private View getPermissionItemView(CharSequence grpName, CharSequence desc, boolean dangerous) {
        return getPermissionItemView(mContext, mInflater, grpName, desc, dangerous,
                dangerous ? mDangerousIcon:mNormalIcon);
    }

    /**
     * Looks for the state entry whose description part equals this row's description, then tags
     * both the checkbox and the row with that key so clicks can find the group again.
     */
    private View getPermissionItemViewCheckable(Context context, LayoutInflater inflater,
            CharSequence grpName, CharSequence desc, boolean dangerous, boolean newPermPg){

        View permView = inflater.inflate(gionee.R.layout.zzzzz_gn_app_permission_item, null);
        CheckBox ckBox = (CheckBox)permView.findViewById(gionee.R.id.zzzzz_gn_permission_checkbox);
        String str = null;
        boolean checked = false;
        // Rows are matched to state entries by description text only, not by group name.
        String whichGrp = desc.toString();
        for(Map.Entry<String, Boolean> entry : mPermCheckStateMap.entrySet()) {
        	str = entry.getKey();
        	String [] grpAndVal = str.split("&");
            boolean isChecked = entry.getValue();
            isChecked = false;
        	if(grpAndVal[2].equals(whichGrp)) {
        		checked = entry.getValue();
        		break;
        	}
        }
        ckBox.setChecked(checked);
        ckBox.setOnClickListener(this);
        permView.setOnClickListener(this);
        ckBox.setTag(str);
        permView.setTag(str);
        TextView grpNameView = (TextView)permView.findViewById(gionee.R.id.zzzzz_gn_permission_group);
        TextView permDescView = (TextView)permView.findViewById(gionee.R.id.zzzzz_gn_permission_list);
        // Without a label, as for an unknown group, the description takes the group line and the
        // second line is hidden.
        if (grpName != null) {
            grpNameView.setText(grpName);
            permDescView.setText(desc);
        } else {
            grpNameView.setText(desc);
            permDescView.setVisibility(View.GONE);
        }
        return permView;
    }

    /**
     * Shared by the static and instance helpers. Both the checkbox and the icon are hidden,
     * leaving two text lines.
     */
    private static View getPermissionItemView(Context context, LayoutInflater inflater,
            CharSequence grpName, CharSequence desc, boolean dangerous, Drawable icon) {
        View permView = inflater.inflate(gionee.R.layout.zzzzz_gn_app_permission_item, null);
        TextView grpNameView = (TextView)permView.findViewById(gionee.R.id.zzzzz_gn_permission_group);
        TextView permDescView = (TextView)permView.findViewById(gionee.R.id.zzzzz_gn_permission_list);
        ImageView imgView = (ImageView)permView.findViewById(gionee.R.id.zzzzz_gn_perm_icon);
        imgView.setImageDrawable(icon);
        CheckBox ckBox = (CheckBox)permView.findViewById(gionee.R.id.zzzzz_gn_permission_checkbox);
        ckBox.setVisibility(View.GONE);
        imgView.setVisibility(View.GONE);              // no need to show icon here
        if (grpName != null) {
            grpNameView.setText(grpName);
            permDescView.setText(desc);
        } else {
            grpNameView.setText(desc);
            permDescView.setVisibility(View.GONE);
        }
        return permView;
    }

	/**
	 * Re-renders from mCurrentState. It is called after setPermissions, after the expand toggle,
	 * and when a checkbox change touches more than one state entry.
	 */
	private void showPermissions() {
        switch (mCurrentState) {
            case NO_PERMS : 
                displayNoPermissions();
                break;
            case DANGEROUS_ONLY :
                displayPermissions(true);
                break;
            case NORMAL_ONLY :
                displayPermissions(false);
                break;
            case BOTH :
                // Display dangerous permissions first
                displayPermissions(true);
                // While collapsed, the normal list is hidden, but any rows it already holds stay
                // in it.
                if(mExpanded){
                    // show the second list
                    displayPermissions(false);
                    mShowMoreIcon.setImageDrawable(mShowMaxIcon);
                    mShowMoreText.setText(gionee.R.string.zzzzz_gn_perms_hide);
                    mNonDangerousList.setVisibility(View.VISIBLE);
                }else{
                    mShowMoreIcon.setImageDrawable(mShowMinIcon);
                    mShowMoreText.setText(gionee.R.string.zzzzz_gn_perms_show_all);
                    mNonDangerousList.setVisibility(View.GONE);
                }
                // The show-more control is made visible only in this case; other states leave it
                // as the layout has it.
                mShowMore.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * NO_PERMS shows the empty message; BOTH adds the show-more control for expanding the normal
     * list.
     */
    private enum State {
        NO_PERMS,
        DANGEROUS_ONLY,
        NORMAL_ONLY,
        BOTH
    }
    
    /**
     * Only the exact dangerous or normal levels pass; a level carrying any extra flag bits, or any
     * other base level, is left out.
     */
    private boolean isDisplayablePermission(PermissionInfo pInfo) {
        return (pInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS ||
                pInfo.protectionLevel == PermissionInfo.PROTECTION_NORMAL);
    }

    /**
     * For each group, joins its sorted permission labels into one description and stores it in
     * permDescMap. It also records the group's checkbox state: true by default, or the provider's
     * status when the package already has rows there. Groups whose joined description is null are
     * skipped.
     */
    private void aggregateGroupDescs(Map<String, List<PermissionInfo>> permList, Map<String, String> permDescMap) {
        if(permList == null) {
            return;
        }
        if(permDescMap == null) {
            return;
        }
        
		if(mPermCheckStateMap == null) {
			mPermCheckStateMap = new HashMap<String, Boolean>();
		}
		
        Iterator<String> it = permList.keySet().iterator();
        while(it.hasNext()) {
            String grpName = it.next();
            List<PermissionInfo> grpPermList = permList.get(grpName);
            if(grpPermList == null) {
                continue;
            }
            String desc = null;
            for(PermissionInfo permInfo : grpPermList) {
                // Get description
                desc = formatPermissions(desc, permInfo.loadLabel(mPm));
            }
            if(desc != null) {
                if(localLOGV) Log.d(TAG, "Group:"+grpName+" GroupLabel:"
                        +getGroupLabel(grpName)+
                        " description:"+desc.toString());              
                
                boolean isChecked = true;

                if(mIsPkgSavedInDB) {
                	isChecked = isPermGranted(grpName, mPkgName);
                }
                                
                // The key embeds label and description so rows can be matched by description and
                // linked by label; the same group present in both maps yields two keys.
                mPermCheckStateMap.put(grpName+"&"+(getGroupLabel(grpName) + "&" + desc.toString()), isChecked);
                permDescMap.put(grpName, desc.toString());
            }
        }
    }

    /**
     * Resets every map, then, for each displayable permission, files it in the dangerous or normal
     * bucket under its group and marks it true in mPkgPermMap. For a non-system app with no
     * provider rows whose package the manager can find, it also inserts a granted row. After
     * joining descriptions, it derives the state; for example, two dangerous groups and no normal
     * ones give DANGEROUS_ONLY.
     */
    private void setPermissions(List<PermissionInfo> permList) {
        mGroupLabelCache = new HashMap<String, CharSequence>();
        mGroupLabelCache.put(mDefaultGrpName, mDefaultGrpLabel);
        mDangerousMap = new HashMap<String, String>();
        mNormalMap = new HashMap<String, String>();
        mPkgPermMap = new HashMap<String, Boolean>(); // keyed by permission and group, true while the group is granted
        Map<String, List<PermissionInfo>> dangerousPerms = new HashMap<String, List<PermissionInfo>>();
        Map<String, List<PermissionInfo>> normalPerms = new HashMap<String, List<PermissionInfo>>();
        PermissionInfoComparator permComparator = new PermissionInfoComparator(mPm);
        if(permList != null) {
            for (PermissionInfo pInfo : permList) {
                if(localLOGV) Log.d(TAG, "Processing permission:"+pInfo.name);
                if(!isDisplayablePermission(pInfo)) {
                    if(localLOGV) Log.d(TAG, "Permission:"+pInfo.name+" is not displayable");
                    continue;
                }
                boolean dangerous =
                    ((pInfo.protectionLevel&PermissionInfo.PROTECTION_DANGEROUS) != 0);
                Map<String, List<PermissionInfo>> permInfoMap = dangerous?dangerousPerms:normalPerms;
                String grpName = pInfo.group != null ? pInfo.group : mDefaultGrpName;
                mPkgPermMap.put(pInfo.name + "&" + grpName, true);
                if(localLOGV) Log.d(TAG, "Permission:"+pInfo.name+" belongs to group:"+grpName);
                Log.e("GNAppSecurityPermissions", "!mIsSystemApp = " + !mIsSystemApp + "  !mIsPkgSavedInDB = " + !mIsPkgSavedInDB + " !mIsPkgInstalled = " + !mIsPkgInstalled);
                
                // mIsPkgInstalled is false when the package manager finds the package, so this
                // inserts only for a found, non-system package with no stored rows. Each
                // permission gets its own row.
                if(!mIsSystemApp && !mIsPkgSavedInDB && !mIsPkgInstalled) {
                	Log.d(TAG, "this check is for jingmo shengji.");
                	insertPermToDB(pInfo.name, grpName);
                }
                
                // The first permission of a group just starts its list; later ones go through the
                // sorted insert below.
                List<PermissionInfo> grpPermList = permInfoMap.get(grpName);
                if(grpPermList == null) {
                    grpPermList = new ArrayList<PermissionInfo>();
                    permInfoMap.put(grpName, grpPermList);
                    grpPermList.add(pInfo);
                    continue;
                }
                // Lists stay sorted by label under the collator. A negative result encodes the
                // insertion point: for labels [A, C] and new label B, binarySearch returns -2, and
                // -(-2)-1 puts B at index 1. An equal label gives idx >= 0, so a second permission
                // with the same label is not added.
                int idx = Collections.binarySearch(grpPermList, pInfo, permComparator);
                //add only if permission is not already present
                if(localLOGV) Log.d(TAG, "idx="+idx+", list.size="+grpPermList.size());
                if(idx < 0) {
                    grpPermList.add(-idx-1, pInfo);
                }
            }
            aggregateGroupDescs(dangerousPerms, mDangerousMap);
            aggregateGroupDescs(normalPerms, mNormalMap);
        }
        mCurrentState = State.NO_PERMS;
        if(mDangerousMap.size() > 0) {
            mCurrentState = (mNormalMap.size()>0) ? State.BOTH : State.DANGEROUS_ONLY;
        }else if(mNormalMap.size() > 0) {
            mCurrentState = State.NORMAL_ONLY;
        }
        if(localLOGV) Log.d(TAG, "mCurrentState="+mCurrentState);
        showPermissions();
    }
    
    /**
     * For every group whose checkbox is off, marks all of that group's permissions false in
     * mPkgPermMap, then returns that map itself, keyed "permission&group". Only false is written
     * here; the true values come from setPermissions. Before getPermissionsView has run, the
     * result is null.
     */
    public Map<String, Boolean> getPermissionsStatus() {
    	if(mPermCheckStateMap == null) {
    		return null;
    	}
    	
    	String key = null;
    	boolean val = false;
    	
    	Map<String, Boolean> checkStateMap = new HashMap<String, Boolean>();
    	
        for(Map.Entry<String, Boolean> entry : mPermCheckStateMap.entrySet()) {
        	key = entry.getKey();
        	val = entry.getValue();
        	
        	if(val != true) {
        		String [] grpAndVal = key.split("&");
        		// Part 0 of the state key is the group name.
        		checkInstalledPerms(grpAndVal[0]);
        	}
    	}
        
        return mPkgPermMap;
    }
    
    /**
     * Matches on part 1 of each "permission&group" key. Replacing the value of an existing key is
     * not a structural change, so the put inside the entry loop does not raise
     * ConcurrentModificationException.
     */
    private void checkInstalledPerms(String grpName) {
    	String key = null;
    	String keyGrpName = null;
    	String [] permAndGrp;
    	
    	if(mPkgPermMap == null) {
    		return;
    	}
    	
    	for(Map.Entry<String, Boolean> entry : mPkgPermMap.entrySet()) {
    		key = entry.getKey();
    		permAndGrp = key.split("&");
    		keyGrpName = permAndGrp[1];
    		
    		if(keyGrpName.equals(grpName)) {
    			mPkgPermMap.put(key, false);
    		}
    	}
    }
    
    // judge package is saved in the db.
    private boolean isPkgSavedInDB(String pkgName) {
		// True when any provider row exists for the package name; a null cursor counts as not
		// saved.
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(GN_PERM_URI, new String[] {"_id"}, " packagename = ?", new String[] { pkgName}, null);
		if(cursor != null) {
			result = cursor.moveToFirst();
			if(result) {
				Log.d(TAG, "check package installed!");
			}
			cursor.close();
		}
		
		return result;
	}
    
    // true when the package cannot be found, i.e. it is not installed yet
    private boolean isPkgInstalled(String pkgName) {
    	// GET_UNINSTALLED_PACKAGES lets the lookup also match packages removed with their data
    	// kept. The exception is swallowed, so appInfo stays null when nothing matches.
    	ApplicationInfo appInfo = null;
    	try {
			appInfo = mPm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (NameNotFoundException e) {
		}

		return appInfo == null ? true : false;
	}
    
    
    /**
     * Reads the first matching row's status: a positive value means granted, while no row or a
     * null cursor yields false.
     */
    private boolean isPermGranted(String grpName, String pkgName) {
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(GN_PERM_URI, new String[] {"status"}, " packagename = ? and permissiongroup = ?", new String[] { pkgName,grpName}, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				result = cursor.getInt(0) > 0 ? true : false;
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Adds one row with status 1, the value isPermGranted reads as granted.
	 */
	private void insertPermToDB(String perm, String grpName) {
		ContentValues cv = new ContentValues();
		cv.put("packagename", mPkgName);
		cv.put("permission", perm);
		cv.put("permissiongroup", grpName);
		cv.put("status", 1);
		mContext.getContentResolver().insert(GN_PERM_URI, cv);
	}
    
    // keys are "group&label&description"; all entries sharing the label get the new state
    private void checkPermGroup(String grpDesc, boolean checked) {
    	// Applies the new state to every entry with the same label, so a group shown in both lists
    	// changes together, and passes the group name from the clicked key to the listener. A
    	// redraw is needed only when more than one entry changed, because the clicked box already
    	// shows its own state.
    	String [] grpAndVal = grpDesc.split("&");
    	String grpLabel = grpAndVal[1];
    	int count = 0;
    	
    	for(Map.Entry<String, Boolean> entry : mPermCheckStateMap.entrySet()) {
			String key = entry.getKey();
			String [] tmpAll = key.split("&");
			String keyLabel = tmpAll[1];
			
			if(grpLabel.equals(keyLabel)) {
				count ++;
				mPermCheckStateMap.put(key, checked);
			}
		}
    	
    	if(mPermCheckLsn != null) {
    		String grpName = grpDesc.split("&")[0];
    		mPermCheckLsn.onPermChecked(checked, grpName, mPkgName);
    	}
    	
    	if (count > 1) {
			showPermissions();
		}

    }

    /**
     * A CheckBox has already toggled itself, so its current state is applied. A tagged row toggles
     * its box by hand. An untagged view is the show-more control and flips mExpanded.
     */
    @Override
    public void onClick(View v) {
        // Toggle and dis/enable showing permissions.
    	if(v instanceof CheckBox) {
    		String grpDesc = (String)v.getTag();
    		CheckBox checkBox = (CheckBox)v;
    		
    		checkPermGroup(grpDesc, checkBox.isChecked());
    	}else {
    		String key = (String)v.getTag();
    		if(key != null)
    		{
    			// The row toggles its own checkbox here because a click on the row outside the box
    			// does not reach it.
    			CheckBox checkBox = (CheckBox)v.findViewById(gionee.R.id.zzzzz_gn_permission_checkbox);
    			boolean isChecked = checkBox.isChecked();
    			checkBox.setChecked(!isChecked);
    			checkPermGroup(key, !isChecked);
    		}else {
    		if(localLOGV) Log.d(TAG, "mExpanded="+mExpanded);
    		// The redraw only changes what is shown in the BOTH state, where it expands or
    		// collapses the normal list.
    		mExpanded = !mExpanded;
    		showPermissions();
        }
    	}
    }

    /**
     * Orders by loaded label under the default-locale Collator; labels are loaded again on every
     * comparison.
     */
    private static class PermissionInfoComparator implements Comparator<PermissionInfo> {
        private final Collator sCollator = Collator.getInstance();
        private PackageManager mPm;
        PermissionInfoComparator(PackageManager pm) {
            mPm = pm;
        }
        public final int compare(PermissionInfo a, PermissionInfo b) {
            CharSequence sa = a.loadLabel(mPm);
            CharSequence sb = b.loadLabel(mPm);
            return sCollator.compare(sa, sb);
        }
    }
    
    /**
     * Called after each checkbox change with the new state, the group name and mPkgName.
     */
    public interface PermissionCheckListener{
    	void onPermChecked(boolean isChecked, String groupName, String pkgName);
    }
}
