/*
 * Stand-in for AMap's AMapLocationClientOption (com.amap.api.location), which no registry serves:
 * the settings AMapLocationClient reads.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;
    boolean cacheEnable = true;
    boolean onceLocation;
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        this.cacheEnable = enable;
        return this;
    }

    /**
     * The mode is only stored: AMapLocationClient never reads it, whereas in AMap the mode picks
     * which sources locate.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }
}
