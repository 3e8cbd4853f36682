/*
 * Stand-in for the RongCloud SDK's io.rong.message.LocationMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds coordinates, poi, image URI and extra as JSON through encode and the byte[] constructor.
 * Missing coordinates read as 0 and missing strings as null, and the URI goes through toUri and
 * uriString.
 */
@MessageTag(value = "RC:LBSMsg", flag = 3)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;
    private String extra;

    public LocationMessage() {
    }

    public LocationMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.lat = json.optDouble("lat", 0);
        this.lng = json.optDouble("lng", 0);
        this.poi = json.optString("poi", null);
        this.imgUri = toUri(json, "imgUri");
        this.extra = json.optString("extra", null);
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage obj = new LocationMessage();
        obj.lat = lat;
        obj.lng = lng;
        obj.poi = poi;
        obj.imgUri = imgUri;
        return obj;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("poi", poi);
            json.put("imgUri", uriString(imgUri));
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
