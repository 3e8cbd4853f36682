/*
 * Part of the AMap stand-in (com.amap.api.*), which no registry serves: the small place list
 * that the stand-in's POI search and location lookup work on, in place of AMap's online data.
 * Not an AMap class; PoiSearch and AMapLocationClient read it.
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PoiData {

    /** One place of the list. */
    public static final class Place {
        public final String id;
        public final String name;
        public final String type;
        public final String address;
        public final double latitude;
        public final double longitude;
        public final String city;
        public final String cityCode;

        Place(String id, String name, String type, String address, double latitude, double longitude,
              String city, String cityCode) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.cityCode = cityCode;
        }

        public PoiItem toPoiItem() {
            return new PoiItem(id, new LatLonPoint(latitude, longitude), name, address);
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        String bj = "北京市", sh = "上海市", gz = "广州市", sz = "深圳市";
        add("天安门广场", "风景名胜", "东城区东长安街", 39.9031, 116.3976, bj, "010");
        add("故宫博物院", "风景名胜", "东城区景山前街4号", 39.9163, 116.3972, bj, "010");
        add("王府井百货大楼", "购物服务", "东城区王府井大街255号", 39.9136, 116.4109, bj, "010");
        add("北京站", "交通设施服务", "东城区毛家湾胡同甲13号", 39.9029, 116.4271, bj, "010");
        add("北京大学", "科教文化服务", "海淀区颐和园路5号", 39.9928, 116.3105, bj, "010");
        add("全聚德(前门店)", "餐饮服务", "东城区前门大街30号", 39.8979, 116.3977, bj, "010");
        add("北京协和医院", "医疗保健服务", "东城区帅府园1号", 39.9125, 116.4167, bj, "010");
        add("国家体育场", "体育休闲服务", "朝阳区国家体育场南路1号", 39.9929, 116.3965, bj, "010");
        add("北京饭店", "住宿服务", "东城区东长安街33号", 39.9096, 116.4107, bj, "010");
        add("外滩", "风景名胜", "黄浦区中山东一路", 31.2400, 121.4905, sh, "021");
        add("东方明珠广播电视塔", "风景名胜", "浦东新区世纪大道1号", 31.2397, 121.4998, sh, "021");
        add("南京路步行街", "购物服务", "黄浦区南京东路", 31.2368, 121.4776, sh, "021");
        add("上海虹桥站", "交通设施服务", "闵行区申贵路1500号", 31.1944, 121.3203, sh, "021");
        add("复旦大学", "科教文化服务", "杨浦区邯郸路220号", 31.2989, 121.5028, sh, "021");
        add("上海博物馆", "科教文化服务", "黄浦区人民大道201号", 31.2284, 121.4755, sh, "021");
        add("豫园小吃广场", "餐饮服务", "黄浦区豫园路", 31.2272, 121.4920, sh, "021");
        add("广州塔", "风景名胜", "海珠区阅江西路222号", 23.1064, 113.3245, gz, "020");
        add("广州南站", "交通设施服务", "番禺区石壁街", 22.9890, 113.2697, gz, "020");
        add("中山大学", "科教文化服务", "海珠区新港西路135号", 23.0967, 113.2985, gz, "020");
        add("北京路步行街", "购物服务", "越秀区北京路", 23.1253, 113.2699, gz, "020");
        add("陶陶居(第十甫路店)", "餐饮服务", "荔湾区第十甫路20号", 23.1201, 113.2498, gz, "020");
        add("深圳湾公园", "风景名胜", "南山区滨海大道", 22.5065, 113.9601, sz, "0755");
        add("深圳北站", "交通设施服务", "龙华区致远中路28号", 22.6094, 114.0292, sz, "0755");
        add("深圳大学", "科教文化服务", "南山区南海大道3688号", 22.5333, 113.9304, sz, "0755");
        add("华强北商业街", "购物服务", "福田区华强北路", 22.5465, 114.0854, sz, "0755");
        add("深圳市民中心", "政府机构及社会团体", "福田区福中三路", 22.5431, 114.0579, sz, "0755");
    }

    private static void add(String name, String type, String address, double lat, double lon, String city,
                            String cityCode) {
        // Ids come from the city code and the list position, so they are not AMap's own POI ids;
        // for example, the first place gives "B" + "010" + "001" = B010001.
        String id = "B" + cityCode + String.format("%03d", PLACES.size() + 1);
        PLACES.add(new Place(id, name, type, address, lat, lon, city, cityCode));
    }

    private PoiData() {
    }

    public static List<Place> places() {
        return Collections.unmodifiableList(PLACES);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The place closest to the point, or null when none lies within maxMetres. */
    public static Place nearest(double lat, double lon, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : PLACES) {
            double d = distance(lat, lon, p.latitude, p.longitude);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}
