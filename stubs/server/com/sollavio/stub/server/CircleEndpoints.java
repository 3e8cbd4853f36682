// Part of the stand-in for the app's backend (stubs/server): the circle (moments) endpoints,
// appservice/circle/*: posts, praise, comments, visibility, tags, per-friend limits and covers; the
// notices of likes, comments and reminders go to the IM stand-in through ChatEndpoints.im.
package com.sollavio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

/**
 * Posts with their media, praise and comments; who may see a post (seetype 0 public, 1 private,
 * 2 only the listed friends / groups / tags, 3 all but those), the per-friend limits of
 * SetLimitActivity (notseeme: the friend may not see my posts, notseeyou: I don't see theirs,
 * notpl: the friend may not comment on mine), the user's tags and album banners.
 * <p>
 * Friendship and group members come from the chat part of the server (ChatEndpoints).
 */
public class CircleEndpoints {
    private static final String PATH = "appservice/circle/";

    public static class Post {
        public String id;
        public long createTime;
        public String mobilePhone;
        public String content;
        public String location;
        public double jindu;
        public double weidu;
        public int seetype;
        public final Set<String> attention = new LinkedHashSet<>();
        public final Set<String> whoCanSee = new LinkedHashSet<>();
        public final Set<String> whoCantSee = new LinkedHashSet<>();
        public final List<String> groups = new ArrayList<>();
        public final List<Integer> labels = new ArrayList<>();
        public JsonArray medias = new JsonArray();
        public final List<Comment> comments = new ArrayList<>();
        public final List<Praise> praises = new ArrayList<>();
    }

    public static class Comment {
        public String id;
        public String uid;
        public String fid;
        public String content;
    }

    public static class Praise {
        public String id;
        public String uid;
    }

    public static class Tag {
        public int id;
        public String label;
        public final List<String> members = new ArrayList<>();
    }

    public static class Limit {
        public int notseeme;
        public int notseeyou;
        public int notpl;
    }

    private final StubServer server;
    private final Map<String, Post> posts = Collections.synchronizedMap(new LinkedHashMap<String, Post>());
    /** owner -> tags. */
    private final Map<String, List<Tag>> tags = new ConcurrentHashMap<>();
    /** owner -> friend -> what the owner set for that friend. */
    private final Map<String, Map<String, Limit>> limits = new ConcurrentHashMap<>();
    private final Map<String, List<String>> banners = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();


    CircleEndpoints(StubServer server) {
        this.server = server;
        server.route(PATH + "create", this::create);
        server.route(PATH + "list", this::feed);
        server.route(PATH + "listById", this::listById);
        server.route(PATH + "myList", this::myList);
        server.route(PATH + "friendList", this::friendList);
        server.route(PATH + "cover", this::cover);
        server.route(PATH + "banner", this::banner);
        server.route(PATH + "delete", this::delete);
        server.route(PATH + "update", this::update);
        server.route(PATH + "praise", this::praise);
        server.route(PATH + "praiseDelete", this::praiseDelete);
        server.route(PATH + "comment", this::comment);
        server.route(PATH + "commentDelete", this::commentDelete);
        server.route(PATH + "tagList", this::tagList);
        server.route(PATH + "tagListByUser", this::tagListByUser);
        server.route(PATH + "tagUpdate", this::tagUpdate);
        server.route(PATH + "queryIfSetCanSee", this::queryLimits);
        server.route(PATH + "setIfCanComment", this::setLimits);
    }

    // ---- for tests ----

    /** All posts not deleted, oldest first. */
    public List<Post> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts.values());
        }
    }

    /** What owner set for friend (all 0 when nothing was set). */
    public Limit limit(String owner, String friend) {
        Limit l = limits.getOrDefault(owner, Collections.<String, Limit>emptyMap()).get(friend);
        return l == null ? new Limit() : l;
    }

    /** The tags of owner. */
    public List<Tag> tags(String owner) {
        return tags.computeIfAbsent(owner, k -> Collections.synchronizedList(new ArrayList<Tag>()));
    }

    /** Sets the album banner images of phone, as an admin would. */
    public void setBanner(String phone, String... urls) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, urls);
        banners.put(phone, list);
    }

    void reset() {
        posts.clear();
        tags.clear();
        limits.clear();
        banners.clear();
    }

    // ---- who sees what ----

    private boolean isFriend(String a, String b) {
        return a != null && b != null && !a.equals(b) && server.chat.areFriends(a, b);
    }

    /** The member phones of a group, by the group's numeric id (what ChooseIMGroupActivity sends). */
    private Collection<String> groupMembers(String id) {
        for (ChatEndpoints.Group g : server.chat.groups()) {
            if (String.valueOf(g.id).equals(id)) {
                return g.memberIds();
            }
        }
        return Collections.emptyList();
    }

    private boolean inList(Post p, String viewer, Set<String> phones) {
        if (phones.contains(viewer)) {
            return true;
        }
        for (String g : p.groups) {
            if (groupMembers(g).contains(viewer)) {
                return true;
            }
        }
        for (Tag t : tags(p.mobilePhone)) {
            if (p.labels.contains(t.id) && t.members.contains(viewer)) {
                return true;
            }
        }
        return false;
    }

    /** Whether viewer may see p at all (open it, praise it, comment on it). */
    public boolean visible(Post p, String viewer) {
        if (p.mobilePhone.equals(viewer)) {
            return true;
        }
        if (!isFriend(p.mobilePhone, viewer) || limit(p.mobilePhone, viewer).notseeme == 1) {
            return false;
        }
        switch (p.seetype) {
            case 1:
                return false;
            case 2:
                return inList(p, viewer, p.whoCanSee);
            case 3:
                return !inList(p, viewer, p.whoCantSee);
            default:
                return true;
        }
    }

    private Post post(String id, String viewer) {
        Post p = id == null ? null : posts.get(id);
        if (p == null || !visible(p, viewer)) {
            throw new Reply.Failure(404, "该生活圈不存在或无权查看");
        }
        return p;
    }

    private String name(String phone) {
        Accounts.User u = server.accounts.user(phone);
        return u == null || u.nickName == null ? phone : u.nickName;
    }

    private String avatar(String phone) {
        Accounts.User u = server.accounts.user(phone);
        return u == null ? null : u.avatar;
    }

    /** The post as the app's ItemCircle, seen by viewer. */
    private JsonObject view(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("createTime", p.createTime);
        o.addProperty("mobilePhone", p.mobilePhone);
        o.addProperty("name", name(p.mobilePhone));
        o.addProperty("avatar", avatar(p.mobilePhone));
        o.addProperty("content", p.content);
        o.addProperty("seetype", p.seetype);
        o.addProperty("ifStranger", p.mobilePhone.equals(viewer) || isFriend(p.mobilePhone, viewer) ? 0 : 1);
        o.addProperty("jindu", p.jindu);
        o.addProperty("weidu", p.weidu);
        o.addProperty("location", p.location);
        o.addProperty("notpl", limit(p.mobilePhone, viewer).notpl);
        o.add("medias", p.medias);
        o.add("comments", comments(p));
        o.add("dianzans", praises(p));
        return o;
    }

    private JsonArray comments(Post p) {
        JsonArray a = new JsonArray();
        synchronized (p.comments) {
            for (Comment c : p.comments) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("uid", c.uid);
                o.addProperty("name", name(c.uid));
                if (c.fid != null) {
                    o.addProperty("fid", c.fid);
                    o.addProperty("fname", name(c.fid));
                }
                o.addProperty("content", c.content);
                a.add(o);
            }
        }
        return a;
    }

    private JsonArray praises(Post p) {
        JsonArray a = new JsonArray();
        synchronized (p.praises) {
            for (Praise d : p.praises) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("uid", d.uid);
                o.addProperty("name", name(d.uid));
                a.add(o);
            }
        }
        return a;
    }

    /** Newest first, from the post before id "id" (0 or none: from the newest), at most "size". */
    private List<JsonObject> page(Req req, String viewer, BiPredicate<Post, String> filter) {
        int from = intParam(req, "id", 0);
        int size = intParam(req, "size", 10);
        List<Post> all = posts();
        Collections.reverse(all);
        List<JsonObject> out = new ArrayList<>();
        for (Post p : all) {
            if (out.size() >= size) {
                break;
            }
            if ((from <= 0 || Integer.parseInt(p.id) < from) && filter.test(p, viewer)) {
                out.add(view(p, viewer));
            }
        }
        return out;
    }

    private static int intParam(Req req, String name, int def) {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        return (int) Double.parseDouble(v.trim());
    }

    private static Set<String> phones(String joined) {
        Set<String> set = new LinkedHashSet<>();
        if (joined != null) {
            for (String s : joined.split(",")) {
                if (!s.trim().isEmpty()) {
                    set.add(s.trim());
                }
            }
        }
        return set;
    }

    // ---- posts ----

    private Reply create(Req req) {
        Accounts.User me = server.accounts.user(req);
        JsonObject body = req.jsonObject();
        Post p = new Post();
        p.mobilePhone = me.mobilePhone;
        p.content = req.param("content") == null ? "" : req.param("content").trim();
        p.seetype = intParam(req, "seetype", 0);
        if (p.seetype < 0 || p.seetype > 3) {
            return Reply.fail(400, "可见范围错误");
        }
        if (body.has("medias") && body.get("medias").isJsonArray()) {
            for (JsonElement m : body.getAsJsonArray("medias")) {
                if (m.isJsonObject() && m.getAsJsonObject().has("url")) {
                    p.medias.add(m);
                }
            }
        }
        if (p.content.isEmpty() && p.medias.size() == 0) {
            return Reply.fail(400, "请输入文本内容");
        }
        p.location = req.param("location");
        p.jindu = req.param("jindu") == null ? 0 : Double.parseDouble(req.param("jindu"));
        p.weidu = req.param("weidu") == null ? 0 : Double.parseDouble(req.param("weidu"));
        p.attention.addAll(phones(req.param("attentionids")));
        p.whoCanSee.addAll(phones(req.param("whocanseeids")));
        p.whoCantSee.addAll(phones(req.param("whocantsee")));
        if (body.has("qunids") && body.get("qunids").isJsonArray()) {
            for (JsonElement g : body.getAsJsonArray("qunids")) {
                p.groups.add(g.getAsString());
            }
        }
        if (body.has("labels") && body.get("labels").isJsonArray()) {
            for (JsonElement l : body.getAsJsonArray("labels")) {
                p.labels.add((int) l.getAsDouble());
            }
        }
        p.createTime = System.currentTimeMillis();
        p.id = String.valueOf(ids.incrementAndGet());
        posts.put(p.id, p);
        for (String friend : p.attention) {
            notice("ZDY:PyqAttention", me.mobilePhone, friend, p, null);
        }
        return Reply.ok(view(p, me.mobilePhone), "发表成功");
    }

    /** The feed: my posts and my friends' posts that I may see and have not muted. */
    private Reply feed(Req req) {
        Accounts.User me = server.accounts.user(req);
        return Reply.ok(page(req, me.mobilePhone, (p, viewer) -> visible(p, viewer)
                && limit(viewer, p.mobilePhone).notseeyou != 1), "查询成功");
    }

    private Reply listById(Req req) {
        Accounts.User me = server.accounts.user(req);
        Post p = posts.get(String.valueOf(req.param("id")));
        List<JsonObject> out = new ArrayList<>();
        if (p != null && visible(p, me.mobilePhone)) {
            out.add(view(p, me.mobilePhone));
        }
        return Reply.ok(out, "查询成功");
    }

    private Reply myList(Req req) {
        Accounts.User me = server.accounts.user(req);
        return Reply.ok(page(req, me.mobilePhone, (p, viewer) -> p.mobilePhone.equals(viewer)), "查询成功");
    }

    private Reply friendList(Req req) {
        Accounts.User me = server.accounts.user(req);
        final String owner = req.param("friendPhone");
        return Reply.ok(page(req, me.mobilePhone, (p, viewer) -> p.mobilePhone.equals(owner) && visible(p, viewer)), "查询成功");
    }

    /** Up to 4 image addresses (video covers count) of phone's newest posts that I may see. */
    private Reply cover(Req req) {
        Accounts.User me = server.accounts.user(req);
        String owner = req.param("phone");
        List<String> out = new ArrayList<>();
        List<Post> all = posts();
        Collections.reverse(all);
        for (Post p : all) {
            if (!p.mobilePhone.equals(owner) || !visible(p, me.mobilePhone)) {
                continue;
            }
            for (JsonElement m : p.medias) {
                String url = image(m.getAsJsonObject());
                if (url != null && out.size() < 4) {
                    out.add(url);
                }
            }
        }
        return Reply.ok(out, "查询成功");
    }

    /** The image of a media: its address, or a video's cover (null when it has none). */
    private static String image(JsonObject o) {
        boolean video = o.has("type") && o.get("type").getAsInt() == 1;
        return video ? (o.has("urlcover") && !o.get("urlcover").isJsonNull() ? o.get("urlcover").getAsString() : null)
                : o.get("url").getAsString();
    }

    private Reply banner(Req req) {
        server.accounts.user(req);
        String owner = req.param("friendphone");
        List<JsonObject> out = new ArrayList<>();
        List<String> urls = banners.getOrDefault(owner, Collections.<String>emptyList());
        for (int i = 0; i < urls.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("ordernum", i + 1);
            o.addProperty("url", urls.get(i));
            out.add(o);
        }
        return Reply.ok(out, "查询成功");
    }

    private Post own(Req req, String id) {
        Accounts.User me = server.accounts.user(req);
        Post p = post(id, me.mobilePhone);
        if (!p.mobilePhone.equals(me.mobilePhone)) {
            throw new Reply.Failure(403, "只能操作自己的生活圈");
        }
        return p;
    }

    private Reply delete(Req req) {
        Post p = own(req, req.param("id"));
        posts.remove(p.id);
        return Reply.ok(null, "删除成功");
    }

    private Reply update(Req req) {
        Post p = own(req, req.param("id"));
        int sign = intParam(req, "sign", -1);
        if (sign != 0 && sign != 1) {
            return Reply.fail(400, "可见范围错误");
        }
        p.seetype = sign;
        return Reply.ok(null, "设置成功");
    }

    // ---- praise and comments ----

    /**
     * Tells "to" (never oneself) that "from" liked, commented on or reminded him of post p: a
     * command notification named kind whose data is the app's ItemTip.
     */
    private void notice(String kind, String from, String to, Post p, String comment) {
        ChatEndpoints.ImCloud im = server.chat.im;
        if (im == null || to.equals(from)) {
            return;
        }
        JsonObject tip = new JsonObject();
        tip.addProperty("userId", from);
        tip.addProperty("dataId", p.id);
        tip.addProperty("avatar", avatar(from));
        tip.addProperty("name", name(from));
        tip.addProperty("time", System.currentTimeMillis());
        tip.addProperty("content", p.content);
        tip.addProperty("comment", comment);
        tip.addProperty("media", p.medias.size() == 0 ? null : image(p.medias.get(0).getAsJsonObject()));
        im.commandNotification(from, to, kind, tip.toString());
    }

    private Reply praise(Req req) {
        Accounts.User me = server.accounts.user(req);
        Post p = post(req.param("pyqid"), me.mobilePhone);
        synchronized (p.praises) {
            for (Praise d : p.praises) {
                if (d.uid.equals(me.mobilePhone)) {
                    return Reply.fail(400, "已经赞过了");
                }
            }
            Praise d = new Praise();
            d.id = String.valueOf(ids.incrementAndGet());
            d.uid = me.mobilePhone;
            p.praises.add(d);
        }
        notice("ZDY:PyqDianzan", me.mobilePhone, p.mobilePhone, p, null);
        return Reply.ok(praises(p), "点赞成功");
    }

    private Reply praiseDelete(Req req) {
        Accounts.User me = server.accounts.user(req);
        Post p = post(req.param("pyqid"), me.mobilePhone);
        String id = req.param("dianzanid");
        synchronized (p.praises) {
            for (Praise d : p.praises) {
                if (d.id.equals(id)) {
                    if (!d.uid.equals(me.mobilePhone)) {
                        return Reply.fail(403, "只能取消自己的赞");
                    }
                    p.praises.remove(d);
                    return Reply.ok(null, "取消成功");
                }
            }
        }
        return Reply.fail(404, "没有这个赞");
    }

    private Reply comment(Req req) {
        Accounts.User me = server.accounts.user(req);
        Post p = post(req.param("pyqid"), me.mobilePhone);
        String content = req.param("content") == null ? "" : req.param("content").trim();
        if (content.isEmpty()) {
            return Reply.fail(400, "请输入评论内容");
        }
        if (content.length() > 200) {
            return Reply.fail(400, "最多输入200个字");
        }
        if (!p.mobilePhone.equals(me.mobilePhone) && limit(p.mobilePhone, me.mobilePhone).notpl == 1) {
            return Reply.fail(403, "对方设置了不允许评论");
        }
        Comment c = new Comment();
        c.id = String.valueOf(ids.incrementAndGet());
        c.uid = me.mobilePhone;
        String fid = req.param("fid");
        c.fid = fid == null || fid.isEmpty() ? null : fid;
        c.content = content;
        p.comments.add(c);
        notice("ZDY:PyqComment", me.mobilePhone, c.fid != null ? c.fid : p.mobilePhone, p, content);
        return Reply.ok(comments(p), "评论成功");
    }

    private Reply commentDelete(Req req) {
        Accounts.User me = server.accounts.user(req);
        Post p = post(req.param("pyqid"), me.mobilePhone);
        String id = req.param("commentid");
        synchronized (p.comments) {
            for (Comment c : p.comments) {
                if (c.id.equals(id)) {
                    if (!c.uid.equals(me.mobilePhone) && !p.mobilePhone.equals(me.mobilePhone)) {
                        return Reply.fail(403, "只能删除自己的评论");
                    }
                    p.comments.remove(c);
                    return Reply.ok(comments(p), "删除成功");
                }
            }
        }
        return Reply.fail(404, "评论不存在");
    }

    // ---- tags ----

    private JsonObject view(Tag t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("label", t.label);
        JsonArray group = new JsonArray();
        for (String phone : t.members) {
            JsonObject u = new JsonObject();
            u.addProperty("mobilePhone", phone);
            u.addProperty("name", name(phone));
            u.addProperty("avatar", avatar(phone));
            group.add(u);
        }
        o.add("group", group);
        return o;
    }

    private Reply tagList(Req req) {
        Accounts.User me = server.accounts.user(req);
        List<JsonObject> out = new ArrayList<>();
        synchronized (tags(me.mobilePhone)) {
            for (Tag t : tags(me.mobilePhone)) {
                out.add(view(t));
            }
        }
        return Reply.ok(out, "查询成功");
    }

    private Reply tagListByUser(Req req) {
        Accounts.User me = server.accounts.user(req);
        String friend = req.param("friendphone");
        List<JsonObject> out = new ArrayList<>();
        synchronized (tags(me.mobilePhone)) {
            for (Tag t : tags(me.mobilePhone)) {
                if (t.members.contains(friend)) {
                    out.add(view(t));
                }
            }
        }
        return Reply.ok(out, "查询成功");
    }

    /** Creates (id 0 or unknown) or replaces a tag: label and members [{labelphone}]. */
    private Reply tagUpdate(Req req) {
        Accounts.User me = server.accounts.user(req);
        String label = req.param("label") == null ? "" : req.param("label").trim();
        if (label.isEmpty()) {
            return Reply.fail(400, "请输入标签名称");
        }
        int id = intParam(req, "id", 0);
        List<Tag> mine = tags(me.mobilePhone);
        synchronized (mine) {
            Tag tag = null;
            for (Tag t : mine) {
                if (t.id == id) {
                    tag = t;
                } else if (t.label.equals(label)) {
                    return Reply.fail(400, "标签已存在");
                }
            }
            if (tag == null) {
                tag = new Tag();
                tag.id = ids.incrementAndGet();
                mine.add(tag);
            }
            tag.label = label;
            tag.members.clear();
            JsonObject body = req.jsonObject();
            if (body.has("group") && body.get("group").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("group")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u.has("labelphone") && !tag.members.contains(u.get("labelphone").getAsString())) {
                        tag.members.add(u.get("labelphone").getAsString());
                    }
                }
            }
        }
        return Reply.ok(null, "保存成功");
    }

    // ---- per-friend limits ----

    private JsonObject view(String owner, String friend) {
        Limit l = limit(owner, friend);
        JsonObject o = new JsonObject();
        o.addProperty("uid", owner);
        o.addProperty("fid", friend);
        o.addProperty("id", owner + "/" + friend);
        o.addProperty("nickName", name(friend));
        o.addProperty("avatar", avatar(friend));
        o.addProperty("notpl", l.notpl);
        o.addProperty("notseeme", l.notseeme);
        o.addProperty("notseeyou", l.notseeyou);
        return o;
    }

    /** One friend's limits (friendPhone), or every friend I set limits for. */
    private Reply queryLimits(Req req) {
        Accounts.User me = server.accounts.user(req);
        String friend = req.param("friendPhone");
        List<JsonObject> out = new ArrayList<>();
        if (friend != null) {
            out.add(view(me.mobilePhone, friend));
        } else {
            for (String f : limits.getOrDefault(me.mobilePhone, Collections.<String, Limit>emptyMap()).keySet()) {
                out.add(view(me.mobilePhone, f));
            }
        }
        return Reply.ok(out, "查询成功");
    }

    /** friends: [{fid, notseeme|notseeyou|notpl: "1"/"0"}]. */
    private Reply setLimits(Req req) {
        Accounts.User me = server.accounts.user(req);
        JsonObject body = req.jsonObject();
        if (!body.has("friends") || !body.get("friends").isJsonArray()) {
            return Reply.fail(400, "参数错误");
        }
        for (JsonElement e : body.getAsJsonArray("friends")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.has("fid")) {
                return Reply.fail(400, "参数错误");
            }
            String fid = f.get("fid").getAsString();
            if (!isFriend(me.mobilePhone, fid)) {
                return Reply.fail(400, "对方不是你的好友");
            }
            Limit l = limits.computeIfAbsent(me.mobilePhone, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(fid, k -> new Limit());
            if (f.has("notseeme")) {
                l.notseeme = f.get("notseeme").getAsInt();
            }
            if (f.has("notseeyou")) {
                l.notseeyou = f.get("notseeyou").getAsInt();
            }
            if (f.has("notpl")) {
                l.notpl = f.get("notpl").getAsInt();
            }
        }
        return Reply.ok(null, "设置成功");
    }
}
