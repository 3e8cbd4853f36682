// Part of the stand-in for the app's backend (stubs/server): what the app asks for at start-up and
// on its main tabs: banners (appservice/adpicture), system notices (appservice/sysnotice/*), the
// version check, the platform caller numbers, the call line list and the call-fee offer.
package com.sollavio.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Banners by type, notices with who has read them, the latest app version, the caller numbers,
 * the call lines and who has taken the call-fee offer. Tests add what a server admin would
 * publish ({@link #addBanner}, {@link #addNotice}, ...) and read back what the app did
 * ({@link #isRead}, {@link #hasTakenCallFee}).
 */
public class StartEndpoints {

    /** A banner as the server sends it: the fields of the app's ContactBanner and BannerBean. */
    public static class Banner {
        public int id;
        public String name;
        public String imgUrl;
        public String jumpLink;
        public String url;
        public String jumpUrl;
        public String type = "NET_IMAGE";
        public int sequenceNum;
    }

    /** A system notice: the fields of the app's Notice. */
    public static class Notice {
        public String id;
        public String title;
        public String content;
        public long createTime;
        public int ifread;
    }

    private final StubServer server;
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<String, List<Banner>> banners = new ConcurrentHashMap<>();
    private final List<Notice> notices = new CopyOnWriteArrayList<>();
    /** notice id → phones that have read it */
    private final Map<String, Set<String>> readBy = new ConcurrentHashMap<>();
    private final List<String> callers = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> lines = new CopyOnWriteArrayList<>();
    private final Set<String> callFeeTaken = ConcurrentHashMap.newKeySet();
    private volatile String callFeeTips;
    private volatile String version;
    private volatile String force = "0";
    private volatile String note;
    private volatile String downloadUrl;

    StartEndpoints(StubServer server) {
        this.server = server;
        server.route("appservice/adpicture", req -> Reply.ok(banners(req.param("type")), "成功"));
        server.route("appservice/sysnotice/notice", this::latestNotice);
        server.route("appservice/sysnotice/getnotreadnum", req -> Reply.ok(unread(server.accounts.user(req).mobilePhone).size(), "成功"));
        server.route("appservice/sysnotice/list", this::listNotices);
        server.route("appservice/sysnotice/readnotice", this::readNotice);
        server.route("appservice/service/update", this::update);
        server.route("appservice/service/callers", req -> Reply.ok(new ArrayList<>(callers), "成功"));
        server.route("appservice/server/list", req -> Reply.ok(new ArrayList<>(lines), "成功"));
        server.route("appservice/card/partyStatus", this::partyStatus);
        server.route("appservice/card/partyRecharge", this::partyRecharge);
    }

    // ---- for tests (what a server admin publishes, and what the app did) ----

    /** Publishes a banner of type (e.g. "zhuye_banner_1080"); its picture is a PNG the server serves. */
    public Banner addBanner(String type, String name, String jumpLink) throws IOException {
        Banner b = new Banner();
        b.id = ids.incrementAndGet();
        b.name = name;
        b.jumpLink = jumpLink;
        b.jumpUrl = jumpLink;
        b.imgUrl = server.files.store("banner", new Req.Part(name + ".png", "image/png", picture(b.id)));
        b.url = b.imgUrl;
        List<Banner> list = banners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
        b.sequenceNum = list.size() + 1;
        list.add(b);
        return b;
    }

    public Notice addNotice(String title, String content) {
        Notice n = new Notice();
        n.id = String.valueOf(ids.incrementAndGet());
        n.title = title;
        n.content = content;
        n.createTime = System.currentTimeMillis();
        notices.add(n);
        readBy.put(n.id, ConcurrentHashMap.newKeySet());
        return n;
    }

    /** How many notices phone has not read. */
    public int unreadCount(String phone) {
        return unread(phone).size();
    }

    public boolean isRead(String noticeId, String phone) {
        Set<String> phones = readBy.get(noticeId);
        return phones != null && phones.contains(phone);
    }

    /** Publishes a version; force "0" ignore, "1" offer, "2" mandatory. */
    public void setVersion(String version, String force, String note, String downloadUrl) {
        this.version = version;
        this.force = force;
        this.note = note;
        this.downloadUrl = downloadUrl;
    }

    public void addCaller(String number) {
        callers.add(number);
    }

    public void addLine(String name, String value) {
        Map<String, Object> line = new java.util.LinkedHashMap<>();
        line.put("name", name);
        line.put("value", value);
        line.put("selected", false);
        lines.add(line);
    }

    /** Opens the call-fee offer with these tips; null closes it. */
    public void offerCallFee(String tips) {
        this.callFeeTips = tips;
    }

    public boolean hasTakenCallFee(String phone) {
        return callFeeTaken.contains(phone);
    }

    void reset() {
        banners.clear();
        notices.clear();
        readBy.clear();
        callers.clear();
        lines.clear();
        callFeeTaken.clear();
        callFeeTips = null;
        version = null;
        force = "0";
    }

    // ---- endpoints ----

    private List<Banner> banners(String type) {
        List<Banner> list = type == null ? null : banners.get(type);
        return list == null ? new ArrayList<Banner>() : new ArrayList<>(list);
    }

    private List<Notice> unread(String phone) {
        List<Notice> out = new ArrayList<>();
        for (Notice n : notices) {
            if (!isRead(n.id, phone)) {
                out.add(n);
            }
        }
        return out;
    }

    private Notice copy(Notice n, String phone) {
        Notice c = new Notice();
        c.id = n.id;
        c.title = n.title;
        c.content = n.content;
        c.createTime = n.createTime;
        c.ifread = isRead(n.id, phone) ? 1 : 0;
        return c;
    }

    /** The newest notice the user has not read, or no data. */
    private Reply latestNotice(Req req) {
        String phone = server.accounts.user(req).mobilePhone;
        List<Notice> unread = unread(phone);
        return Reply.ok(unread.isEmpty() ? null : copy(unread.get(unread.size() - 1), phone), "成功");
    }

    private Reply listNotices(Req req) {
        String phone = server.accounts.user(req).mobilePhone;
        List<Notice> out = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            out.add(copy(notices.get(i), phone));
        }
        return Reply.ok(out, "成功");
    }

    private Reply readNotice(Req req) {
        String phone = server.accounts.user(req).mobilePhone;
        Set<String> phones = readBy.get(String.valueOf(req.param("id")));
        if (phones == null) {
            return Reply.fail(400, "通知不存在");
        }
        phones.add(phone);
        return Reply.ok(null, "成功");
    }

    /** The Version reply has no envelope: version, force, data (download url), statusmsg (note). */
    private Reply update(Req req) {
        Map<String, Object> v = new java.util.LinkedHashMap<>();
        v.put("flag", true);
        v.put("code", 200);
        v.put("version", version == null ? req.param("version") : version);
        v.put("force", version == null ? "0" : force);
        v.put("data", downloadUrl);
        v.put("statusmsg", version == null ? "已是最新版本" : note);
        return Reply.raw(v);
    }

    private Reply partyStatus(Req req) {
        String phone = server.accounts.user(req).mobilePhone;
        Map<String, Object> status = new java.util.LinkedHashMap<>();
        status.put("mobilePhone", phone);
        status.put("type", callFeeTips == null ? 0 : 1);
        status.put("jionedParty", callFeeTaken.contains(phone));
        status.put("tips", callFeeTips);
        return Reply.ok(status, "成功");
    }

    private Reply partyRecharge(Req req) {
        String phone = server.accounts.user(req).mobilePhone;
        if (callFeeTips == null) {
            return Reply.fail(400, "活动已结束");
        }
        if (!callFeeTaken.add(phone)) {
            return Reply.fail(400, "您已领取过话费");
        }
        return Reply.ok(null, "领取成功");
    }

    /** A plain coloured picture with the banner's number on it. */
    private static byte[] picture(int id) throws IOException {
        BufferedImage img = new BufferedImage(360, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x5194EB + id * 0x1F3D % 0x404040));
        g.fillRect(0, 0, 360, 150);
        g.setColor(Color.WHITE);
        g.fillRect(20, 60, 40 + (id % 10) * 20, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
