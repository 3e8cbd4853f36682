/*
 * Stand-in for MobSDK (com.mob), which no registry serves: getContext() hands back the running
 * application, which the real SDK captures when the app starts.
 */
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
