/*
 * Stand-in for AMap search's PoiItem (com.amap.api.services.core), which no registry serves:
 * one place (id, point, title, address). Parcelable only, so that putExtra("poi", item) is not
 * ambiguous; two items are equal when all four values are.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AMap's PoiItem also carries city, distance, type and other details; this stub keeps only the id,
 * point, title and snippet, and its parcel layout is its own.
 */
public class PoiItem implements Parcelable {

    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PoiItem)) {
            return false;
        }
        PoiItem p = (PoiItem) o;
        return same(poiId, p.poiId) && same(latLonPoint, p.latLonPoint) && same(title, p.title)
                && same(snippet, p.snippet);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = poiId == null ? 0 : poiId.hashCode();
        h = h * 31 + (latLonPoint == null ? 0 : latLonPoint.hashCode());
        h = h * 31 + (title == null ? 0 : title.hashCode());
        return h * 31 + (snippet == null ? 0 : snippet.hashCode());
    }

    @Override
    public String toString() {
        return title == null ? "" : title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiId);
        dest.writeInt(latLonPoint == null ? 0 : 1);
        if (latLonPoint != null) {
            dest.writeDouble(latLonPoint.getLatitude());
            dest.writeDouble(latLonPoint.getLongitude());
        }
        dest.writeString(title);
        dest.writeString(snippet);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            String id = in.readString();
            LatLonPoint point = in.readInt() == 0 ? null : new LatLonPoint(in.readDouble(), in.readDouble());
            String title = in.readString();
            String snippet = in.readString();
            return new PoiItem(id, point, title, snippet);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
