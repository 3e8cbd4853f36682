/*
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location), which no registry serves.
 * It locates through the device's own LocationManager (GPS and network providers; the last known
 * fix when the cache is allowed, otherwise the next update, given up after 30 s) and names the
 * fix from the stand-in's place list (PoiData): nearest place, its city and city code. Results
 * reach the listener on the main thread; error 12 = no location permission, 13 = no fix.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes come straight from the platform LocationManager, so coordinates are the WGS-84 values
 * Android reports, unlike AMap's client, which reports GCJ-02 coordinates inside China. Whatever
 * mode the option holds, both GPS and network providers are tried.
 */
public class AMapLocationClient {

    private static final long FIX_TIMEOUT = 30000;
    /** A fix farther than this from every known place gets no place or city name. */
    private static final double NAME_RANGE = 50000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handler.removeCallbacks(timeout);
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(13);
        }
    };

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                    && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                fail(12);
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = new ArrayList<>();
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager != null && manager.isProviderEnabled(p)) {
                    providers.add(p);
                }
            }
            if (providers.isEmpty()) {
                fail(13);
                return;
            }
            try {
                if (option.cacheEnable) {
                    Location newest = null;
                    for (String p : providers) {
                        Location l = manager.getLastKnownLocation(p);
                        if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                            newest = l;
                        }
                    }
                    if (newest != null) {
                        deliver(newest);
                        return;
                    }
                }
                for (String p : providers) {
                    manager.requestLocationUpdates(p, option.interval, 0, updates, Looper.getMainLooper());
                }
                handler.postDelayed(timeout, FIX_TIMEOUT);
            } catch (SecurityException e) {
                fail(12);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
        handler.removeCallbacks(timeout);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        PoiData.Place place = PoiData.nearest(fix.getLatitude(), fix.getLongitude(), NAME_RANGE);
        AMapLocation location = place == null ? new AMapLocation(fix, "", "", "")
                : new AMapLocation(fix, place.name, place.city, place.cityCode);
        finishOrRepeat();
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void fail(int code) {
        if (!started) {
            return;
        }
        finishOrRepeat();
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(code));
        }
    }

    private void finishOrRepeat() {
        if (option.onceLocation) {
            stopLocation();
        } else {
            handler.removeCallbacks(locate);
            handler.postDelayed(locate, option.interval);
        }
    }
}
