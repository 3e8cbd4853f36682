/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.plugin.CombineLocationPlugin (no registry serves
 * the SDK): asks the app's RongIM.LocationProvider for a location (or, with none, takes the
 * device's last known location) and sends it as a LocationMessage.
 */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

public class CombineLocationPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_mylocation);
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension) {
        final Context context = currentFragment.getContext();
        final Conversation.ConversationType type = extension.getConversationType();
        final String targetId = extension.getTargetId();
        RongIM.LocationProvider provider = RongIM.getLocationProvider();
        if (provider != null) {
            provider.onStartLocation(context, new RongIM.LocationProvider.LocationCallback() {
                @Override
                public void onSuccess(LocationMessage message) {
                    send(type, targetId, message);
                    extension.collapseExtension();
                }

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            Toast.makeText(context, "无法获取当前位置", Toast.LENGTH_SHORT).show();
            return;
        }
        send(type, targetId, LocationMessage.obtain(location.getLatitude(), location.getLongitude(), "", null));
        extension.collapseExtension();
    }

    private static void send(Conversation.ConversationType type, String targetId, LocationMessage message) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, message), "[位置]", null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
