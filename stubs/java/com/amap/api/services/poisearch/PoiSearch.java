/*
 * Stand-in for AMap search's PoiSearch (com.amap.api.services.poisearch), which no registry
 * serves. searchPOI() searches the stand-in's own place list (PoiData) instead of AMap's servers:
 * by keyword (name, address or type), by type ("a|b|c", any of them), by city (name or city
 * code), and, with a bound, by distance from its centre (nearest first); then it cuts the page
 * asked for (pageNum counts from 1).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private final Query query;
    private SearchBound bound;

    /**
     * The context is ignored here.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Answers at once from PoiData without network access and declares no AMapException, unlike
     * AMap's searchPOI, which queries its servers and can throw it.
     */
    public PoiResult searchPOI() {
        List<PoiData.Place> found = new ArrayList<>();
        for (PoiData.Place p : PoiData.places()) {
            if (matchesKeyword(p) && matchesType(p) && matchesCity(p) && inBound(p)) {
                found.add(p);
            }
        }
        if (bound != null) {
            final LatLonPoint c = bound.center;
            Collections.sort(found, new Comparator<PoiData.Place>() {
                @Override
                public int compare(PoiData.Place a, PoiData.Place b) {
                    return Double.compare(
                            PoiData.distance(c.getLatitude(), c.getLongitude(), a.latitude, a.longitude),
                            PoiData.distance(c.getLatitude(), c.getLongitude(), b.latitude, b.longitude));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i).toPoiItem());
        }
        return new PoiResult(page);
    }

    private boolean matchesKeyword(PoiData.Place p) {
        String k = query.keyword == null ? "" : query.keyword.trim().toLowerCase();
        return k.isEmpty() || p.name.toLowerCase().contains(k) || p.address.toLowerCase().contains(k)
                || p.type.contains(k);
    }

    private boolean matchesType(PoiData.Place p) {
        if (TextUtils.isEmpty(query.type)) {
            return true;
        }
        for (String t : query.type.split("\\|")) {
            if (t.trim().equals(p.type)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesCity(PoiData.Place p) {
        String city = query.city;
        return TextUtils.isEmpty(city) || city.equals(p.cityCode) || p.city.startsWith(city);
    }

    private boolean inBound(PoiData.Place p) {
        return bound == null || PoiData.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                p.latitude, p.longitude) <= bound.radius;
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type) {
            this(keyword, type, null);
        }

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
