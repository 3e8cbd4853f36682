/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), which no registry serves.
 * init() registers the device locally: it makes a registration id once (kept in the app's
 * preferences) and announces it with the registration broadcast to the app's own receivers, as
 * the push service would. No push server is reached, so no message arrives by itself; the
 * constants are the broadcast actions and extras that com.sollavio.apple.push.MyJPushReceiver
 * and the main screens read.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        // Here this only controls the single log line in init, not the library's logging.
        debug = enable;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String regId = prefs.getString("registration_id", null);
        if (regId == null) {
            // The id is 18 random hex characters made on the device, while real JPush receives its
            // id from its server once connected.
            regId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("registration_id", regId).apply();
        }
        if (debug) {
            Log.d("JPush", "init, registration id " + regId);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        app.sendBroadcast(intent);
    }
}
