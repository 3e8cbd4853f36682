/*
 * Static helpers for Android runtime permissions. toAppSetting opens the system details page for a
 * package so the user can change its permissions there. requestPermission asks through
 * AndPermission and reports a single boolean, and hasPermission checks without asking.
 * requestPermissionOld asks through RxPermissions and combines the answer for each permission into
 * one result, and each request method reports through PermissionListener.
 */
package com.sollavio.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /**
     * 跳转到应用设置页面
     *
     * @param context     上下文
     * @param requestCode 请求码
     */
    public static void toAppSetting(Activity context, int requestCode, String packageName) {
        // The settings screen is addressed by a "package:" URI, and its result returns to the
        // activity's onActivityResult under requestCode. If starting it throws, the exception is
        // caught and the method simply returns.
        try {
            context.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + packageName)), requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Same as the Activity version, except the result is delivered to the fragment.
     */
    public static void toAppSetting(Fragment fragment, int requestCode, String packageName) {
        try {
            fragment.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + packageName)), requestCode);
        } catch (Exception e) {
        }
    }

    public static void requestPermission(Activity activity, final PermissionListener listener, String... permission) {

        // Both actions drop the permission list they receive and report only a boolean; a null
        // listener is skipped.
        Action<List<String>> listDenied = new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (listener != null) {
                    listener.onPermission(false);
                }
            }
        };
        Action<List<String>> listGranted = new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (listener != null) {
                    listener.onPermission(true);
                }
            }
        };
        // start() only launches the request; the outcome arrives later through the two actions,
        // not as a return value.
        AndPermission
                .with(activity)
                .runtime()
                .permission(permission)
                .onDenied(listDenied)
                .onGranted(listGranted)
                .start();
    }

    /**
     * Fragment counterpart of the method above, with the same reporting.
     */
    public static void requestPermission(Fragment fragment, final PermissionListener listener, String... permission) {

        Action<List<String>> listDenied = new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (listener != null) {
                    listener.onPermission(false);
                }
            }
        };
        Action<List<String>> listGranted = new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (listener != null) {
                    listener.onPermission(true);
                }
            }
        };
        AndPermission
                .with(fragment)
                .runtime()
                .permission(permission)
                .onDenied(listDenied)
                .onGranted(listGranted)
                .start();
    }

    public static boolean hasPermission(Context context, String... permissions) {
        // Checks the current state only and never shows a prompt to the user.
        return AndPermission.hasPermissions(context, permissions);
    }


    public static void requestPermissionOld(Activity activity, final PermissionListener listener, String... permission) {
        // requestEach emits one Permission for each requested name and then completes.
        RxPermissions rxPermissions = new RxPermissions(activity);
        Observable<Permission> observable = rxPermissions.requestEach(permission);
        // Observing on the main thread makes onNext and onComplete, and so the listener, run on
        // the main thread.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Permission>() {
                    int index = 0;
                    // Starts true and is ANDed with each answer, so one refusal makes the result
                    // false: with two permissions, the first granted and the second refused, it
                    // ends false.
                    boolean isAllPass = true;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission permission) {

                        if (permission.granted) {
                            // 用户已经同意该权限
                            isAllPass &= true;
                            Log.e(TAG, "用户已经同意该权限    " + permission.name);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            Log.e(TAG, "用户拒绝了该权限  那么下次再次启动时，还会提示请求权限的对话框  " + permission.name);
                            isAllPass &= false;
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            Log.e(TAG, "用户拒绝了该权限，并且选中 不再询问 " + permission.name);
                            isAllPass &= false;
                        }
                        index++;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Unlike the other request methods, this one calls the listener without a
                        // null check, so listener must be non-null here.
                        listener.onPermission(isAllPass);
                    }
                });
    }

    /**
     * Gets true when the request succeeded as a whole and false otherwise.
     */
    public interface PermissionListener {
        void onPermission(boolean hasPermission);
    }

}
