/*
 * Replaces the IM kit's combined location plugin to give it its own icon and title, and adds
 * guards before the library's click handling runs. In private chats a friend-status check can stop
 * the click. Next, if device location services are off, the user is offered a settings dialog and
 * the click ends. Finally, coarse location, fine location and network-state permissions must all
 * be granted; missing ones only produce toasts, since nothing requests them.
 */
package com.sollavio.apple.chat.single;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.RongHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imlib.model.Conversation;

public class LocationPlugin extends CombineLocationPlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_plugin_location);
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        if (extension.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // A true result from RongHelper ends the click silently here, before the
            // location-service and permission checks.
            if (RongHelper.getInstance().isFriendButUnableChat(extension.getTargetId(), true, false)) {
                return;
            }
        }

        // The device-wide location switch is checked first. When it is off, permissions are not
        // checked on this click at all.
        if (!isLocationEnabled(currentFragment.getContext())) {
            gotoSystemSetting(currentFragment.getContext());
            return;
        }
        boolean bCoarse = PermissionChecker.checkSelfPermission(currentFragment.getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
        boolean bFine = PermissionChecker.checkSelfPermission(currentFragment.getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
        boolean bState = PermissionChecker.checkSelfPermission(currentFragment.getActivity(),
                Manifest.permission.ACCESS_NETWORK_STATE) == PermissionChecker.PERMISSION_GRANTED;
        if (bCoarse && bFine && bState) {
            super.onClick(currentFragment, extension);
        } else {
            // Coarse and fine location share one toast, so a missing network-state permission can
            // add a second toast.
            if (!bCoarse || !bFine)
                Toast.makeText(currentFragment.getActivity(), "请检查定位相关权限", Toast.LENGTH_SHORT).show();
            if (!bState)
                Toast.makeText(currentFragment.getActivity(), "请检查网络状态相关权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true if either the network provider or the GPS provider is enabled; other providers
     * are not considered.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks before leaving the app. The negative button does nothing beyond the dialog's own
     * dismissal.
     */
    private void gotoSystemSetting(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您的定位功能未开启，将影响位置功能使用，是否前往开启")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Needed because the context here is a Fragment's context, which is not
                        // guaranteed to be an Activity, and starting an activity from a
                        // non-Activity context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Fall back to the general settings
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // If even the general settings screen cannot be opened, the error
                                // is only printed and the user stays in the chat.
                                e.printStackTrace();
                            }
                        }
                    }
                }).create().show();
    }
}
