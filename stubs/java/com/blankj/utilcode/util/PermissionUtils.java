/*
 * Stand-in for blankj AndroidUtilCode's PermissionUtils (com.blankj.utilcode.util; the served
 * 1.30.7 is AndroidX bytecode and fails at run time here). Group names (STORAGE, CAMERA, CONTACTS,
 * PHONE) stand for the platform's permissions of that group that the app's manifest declares (all
 * of them when it declares none). request() answers at once when everything is granted;
 * otherwise it opens PermissionActivity, which asks the system and answers with its result
 * (denied-forever: denied and no rationale to show). requestDrawOverlays opens the overlay
 * setting the same way.
 * Needs in the manifest: <activity android:name="com.blankj.utilcode.util.PermissionUtils$PermissionActivity"
 * android:theme="@android:style/Theme.Translucent.NoTitleBar"/>.
 */
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionUtils {

    public interface SingleCallback {
        void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied);
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static final Map<String, String[]> GROUPS = new HashMap<>();

    static {
        GROUPS.put("STORAGE", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        GROUPS.put("CAMERA", new String[]{Manifest.permission.CAMERA});
        GROUPS.put("CONTACTS", new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS});
        GROUPS.put("PHONE", new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS});
    }

    private static final Map<Integer, PermissionUtils> PENDING = new HashMap<>();
    private static int nextId;

    private final List<String> permissions;
    private SingleCallback singleCallback;
    private SimpleCallback simpleCallback;
    private boolean overlay;

    private PermissionUtils(List<String> permissions) {
        this.permissions = permissions;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(expand(permissions));
    }

    public PermissionUtils callback(SingleCallback callback) {
        this.singleCallback = callback;
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.simpleCallback = callback;
        return this;
    }

    public void request() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!granted(p)) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            answer(new ArrayList<>(permissions), new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        open();
    }

    public static boolean isGranted(String... permissions) {
        for (String p : expand(permissions)) {
            if (!granted(p)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGrantedDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(Utils.getApp());
    }

    public static void requestDrawOverlays(SimpleCallback callback) {
        if (isGrantedDrawOverlays()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        PermissionUtils request = new PermissionUtils(new ArrayList<String>());
        request.overlay = true;
        request.simpleCallback = callback;
        request.open();
    }

    private void open() {
        int id = ++nextId;
        PENDING.put(id, this);
        Application app = Utils.getApp();
        Intent intent = new Intent(app, PermissionActivity.class);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    private void answer(List<String> granted, List<String> deniedForever, List<String> denied) {
        boolean all = denied.isEmpty();
        if (singleCallback != null) {
            singleCallback.callback(all, granted, deniedForever, denied);
        }
        if (simpleCallback != null) {
            if (all) {
                simpleCallback.onGranted();
            } else {
                simpleCallback.onDenied();
            }
        }
    }

    private static boolean granted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Utils.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> expand(String... names) {
        List<String> declared = new ArrayList<>();
        Application app = Utils.getApp();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always there
        }
        Set<String> result = new LinkedHashSet<>();
        for (String name : names) {
            String[] group = GROUPS.get(name);
            if (group == null) {
                // A name outside these four groups, such as LOCATION or MICROPHONE, which the real
                // library expands into permissions, is passed to the system unchanged here.
                result.add(name);
                continue;
            }
            List<String> inManifest = new ArrayList<>();
            for (String p : group) {
                if (declared.contains(p)) {
                    inManifest.add(p);
                }
            }
            result.addAll(inManifest.isEmpty() ? Arrays.asList(group) : inManifest);
        }
        return new ArrayList<>(result);
    }

    /** Asks the system for the pending request's permissions (or the overlay setting), then answers it. */
    public static class PermissionActivity extends Activity {

        private PermissionUtils request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            request = PENDING.remove(getIntent().getIntExtra("id", 0));
            if (request == null) {
                finish();
                return;
            }
            if (request.overlay) {
                Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(settings, 2);
            } else {
                requestPermissions(request.permissions.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            for (String p : request.permissions) {
                if (granted(p)) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    if (!shouldShowRequestPermissionRationale(p)) {
                        deniedForever.add(p);
                    }
                }
            }
            PermissionUtils answered = request;
            request = null;
            finish();
            answered.answer(granted, deniedForever, denied);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PermissionUtils answered = request;
            request = null;
            finish();
            if (answered != null && answered.simpleCallback != null) {
                if (isGrantedDrawOverlays()) {
                    answered.simpleCallback.onGranted();
                } else {
                    answered.simpleCallback.onDenied();
                }
            }
        }
    }
}
