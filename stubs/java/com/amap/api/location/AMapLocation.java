/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location), which no registry serves: a fix
 * with an error code (0 = success) and the place, city and city code the stand-in found for it
 * in its own place list (empty strings when no place is near).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private String poiName;
    private String city;
    private String cityCode;

    AMapLocation(Location fix, String poiName, String city, String cityCode) {
        super(fix);
        this.errorCode = 0;
        this.poiName = poiName;
        this.city = city;
        this.cityCode = cityCode;
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
