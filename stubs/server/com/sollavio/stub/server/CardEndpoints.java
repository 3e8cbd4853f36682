// Part of the stand-in for the app's backend (stubs/server): business cards, company dynamics,
// the storage behind card.utils.OssClient uploads, and pay records.
package com.sollavio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cards (one person card "1" and one company card "2" per user), the user's company dynamics,
 * uploaded card media, and pay orders (only those a test adds with {@link #addOrder}).
 */
public class CardEndpoints {
    private static final String PATH = "appservice/business-card/v2/";

    private final StubServer server;
    /** phone + "/" + cardType -> the card as the app sent it (without the token). */
    private final Map<String, JsonObject> cards = new ConcurrentHashMap<>();
    /** phone -> the dynamics list. */
    private final Map<String, JsonArray> dynamics = new ConcurrentHashMap<>();
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final AtomicInteger ids = new AtomicInteger();

    CardEndpoints(StubServer server) {
        this.server = server;
        server.route(PATH + "findCard", this::findCard);
        server.route(PATH + "updateCard", this::updateCard);
        server.route(PATH + "findDynamics", this::findDynamics);
        server.route(PATH + "dynamicsUpdate", this::updateDynamics);
        server.route(PATH + "share", this::share);
        server.route("appservice/oss/upload", this::upload);
        server.route("appservice/pay/orderQuery", this::orderQuery);
    }

    // ---- for tests ----

    /** The saved card of phone ("1" person, "2" company), or null. */
    public JsonObject card(String phone, String cardType) {
        return cards.get(phone + "/" + cardType);
    }

    /** The saved dynamics of phone (empty when none). */
    public JsonArray dynamics(String phone) {
        JsonArray list = dynamics.get(phone);
        return list == null ? new JsonArray() : list;
    }

    /** Adds a pay order of the user with that id, as the pay service would record it; returns its number. */
    public String addOrder(String userId, String bizType, String desp, String goods, String price, String status) {
        Map<String, String> o = new HashMap<>();
        o.put("orderNo", "P" + System.currentTimeMillis() + ids.incrementAndGet());
        o.put("userId", userId);
        o.put("bizType", bizType);
        o.put("desp", desp);
        o.put("goods", goods);
        o.put("price", price);
        o.put("bizStatusDesp", status);
        o.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        orders.add(o);
        return o.get("orderNo");
    }

    void reset() {
        cards.clear();
        dynamics.clear();
        orders.clear();
    }

    // ---- endpoints ----

    /** mobilePhone, token, cardType: the saved card, or an empty one of that type. */
    private Reply findCard(Req req) {
        Accounts.User u = server.accounts.user(req);
        String type = cardType(req.param("cardType"));
        JsonObject card = cards.get(u.mobilePhone + "/" + type);
        if (card == null) {
            card = new JsonObject();
            card.addProperty("mobilePhone", u.mobilePhone);
            card.addProperty("cardType", type);
            card.add("banner", new JsonArray());
            card.add("multiMedia", new JsonArray());
        }
        return Reply.ok(card, "查询成功");
    }

    /** The whole card as a JSON body (token, cardType...); replaces the saved one and answers it. */
    private Reply updateCard(Req req) {
        Accounts.User u = server.accounts.user(req);
        JsonObject card = req.jsonObject().deepCopy();
        String type = cardType(req.param("cardType"));
        card.remove("token");
        card.addProperty("mobilePhone", u.mobilePhone);
        card.addProperty("cardType", type);
        JsonObject old = cards.get(u.mobilePhone + "/" + type);
        if (!card.has("uuid") || card.get("uuid").isJsonNull()) {
            card.addProperty("uuid", old != null && old.has("uuid") ? old.get("uuid").getAsString()
                    : "c" + ids.incrementAndGet());
        }
        card.add("banner", items(card.get("banner"), u.mobilePhone, "banner"));
        card.add("multiMedia", items(card.get("multiMedia"), u.mobilePhone, "card"));
        cards.put(u.mobilePhone + "/" + type, card);
        return Reply.ok(card, "保存成功");
    }

    private Reply findDynamics(Req req) {
        Accounts.User u = server.accounts.user(req);
        return Reply.ok(dynamics(u.mobilePhone), "查询成功");
    }

    /** DynamicInfo {list, token, mobilePhone}: replaces the user's dynamics and answers the saved list. */
    private Reply updateDynamics(Req req) {
        Accounts.User u = server.accounts.user(req);
        JsonElement list = req.jsonObject().get("list");
        if (list == null || !list.isJsonArray()) {
            return Reply.fail(400, "动态列表不能为空");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "remark").isEmpty() || !str(o, "pathUrl").toLowerCase().startsWith("http")) {
                return Reply.fail(400, "动态信息不完整");
            }
        }
        JsonArray saved = items(list, u.mobilePhone, "dynamic");
        dynamics.put(u.mobilePhone, saved);
        return Reply.ok(saved, "保存成功");
    }

    /** What a share of the user's card shows: names and address from the two cards, and its page. */
    private Reply share(Req req) {
        Accounts.User u = server.accounts.user(req);
        JsonObject person = card(u.mobilePhone, "1");
        JsonObject company = card(u.mobilePhone, "2");
        Map<String, String> data = new HashMap<>();
        data.put("userName", person == null ? u.nickName : str(person, "userName"));
        data.put("headPicture", person == null ? u.avatar : str(person, "headPicture"));
        data.put("corporateName", company == null ? "" : str(company, "corporateName"));
        data.put("corporateAddress", company == null ? "" : str(company, "corporateAddress"));
        String uuid = person != null ? str(person, "uuid") : company != null ? str(company, "uuid") : "";
        if (!uuid.isEmpty()) {
            final String phone = u.mobilePhone;
            server.route("card/share/" + uuid, r -> sharePage(phone));
        }
        data.put("url", uuid.isEmpty() ? "" : server.url() + "card/share/" + uuid);
        return Reply.ok(data, "查询成功");
    }

    /** The shared card as a web page, from the cards as saved when it is opened. */
    private Reply sharePage(String phone) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (String type : new String[]{"1", "2"}) {
            JsonObject card = card(phone, type);
            if (card == null) {
                continue;
            }
            for (String field : new String[]{"userName", "signature", "cardPhone", "weChat", "email",
                    "corporateName", "corporateAddress", "tel", "website"}) {
                String value = str(card, field);
                if (!value.isEmpty()) {
                    html.append("<p>").append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
                }
            }
        }
        return Reply.bytes("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** OssClient upload: multipart objectKey + file; answers the address the file is served at. */
    private Reply upload(Req req) {
        Req.Part file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.fail(400, "上传文件为空");
        }
        String key = req.param("objectKey");
        String prefix = key == null || key.isEmpty() ? "oss" : key.replaceAll("\\.[^./]*$", "");
        return Reply.ok(server.files.store(prefix, file), "上传成功");
    }

    /** Form userId, [bizType], pageIndex (from 1), pageSize: the user's orders, newest first. */
    private Reply orderQuery(Req req) {
        String userId = req.param("userId");
        if (userId == null || userId.isEmpty()) {
            return Reply.fail(400, "用户信息有误");
        }
        String bizType = req.param("bizType");
        int page = Math.max(1, num(req.param("pageIndex"), 1));
        int size = Math.max(1, num(req.param("pageSize"), 10));
        List<Map<String, String>> mine = new ArrayList<>();
        synchronized (orders) {
            for (Map<String, String> o : orders) {
                if (userId.equals(o.get("userId")) && (bizType == null || bizType.isEmpty() || bizType.equals(o.get("bizType")))) {
                    mine.add(0, o);
                }
            }
        }
        int from = Math.min(mine.size(), (page - 1) * size);
        Map<String, Object> data = new HashMap<>();
        data.put("dataList", new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + size))));
        return Reply.ok(data, "查询成功");
    }

    // ---- helpers ----

    private static String cardType(String type) {
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Reply.Failure(400, "名片类型有误");
        }
        return type;
    }

    /** A copy of the RichInfo list with owner, kind and an id on each item. */
    private JsonArray items(JsonElement list, String phone, String kind) {
        JsonArray out = new JsonArray();
        if (list == null || !list.isJsonArray()) {
            return out;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (str(o, "id").isEmpty()) {
                o.addProperty("id", String.valueOf(ids.incrementAndGet()));
            }
            o.addProperty("mobilePhone", phone);
            o.addProperty("cardType", kind);
            out.add(o);
        }
        return out;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
