// Part of the stand-in for the app's backend (stubs/server): the chat side: IM token, friends
// (requests, remarks, blacklist), groups (members, roles, notices, mutes, invitations) and
// collections (appservice/friend/*, appservice/im/*, appservice/collect/*, user/chatToken).
package com.sollavio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Friendships are kept per side: {@code relation(me, other)} is how me sees other, with the
 * app's statuses (10 request sent, 11 request received, 20 friends, 21 ignored, 30 deleted).
 * Groups keep their members in joining order, the owner (groupManagerMobilePhone), mutes and each
 * member's own flags (nickname, do-not-disturb, on top). Group changes are told to the IM
 * stand-in through {@link #im} when one is set (see {@link ImCloud}).
 */
public class ChatEndpoints {

    /**
     * In-memory chat backend for tests. The constructor registers every route with the server, and
     * each handler first resolves the caller with server.accounts.user(req) before reading or
     * changing five shared stores: per-side relations, groups by groupId, pending invites,
     * collections per phone, and issued IM tokens. Handlers reject bad input with Reply.fail,
     * while the helpers memberGroup, owner, invite and findUser-based checks throw Reply.Failure
     * instead. After a change, friend and group handlers report it to the im listener, but only
     * when that listener is non-null. A single counter starting at 100 numbers groups, invites, IM
     * tokens and collection items, and reset() clears the stores but not that counter.
     */
    public static final int SEND_APPLY = 10;
    public static final int RECV_APPLY = 11;
    public static final int HAS_ADD = 20;
    public static final int IGNORE_APPLY = 21;
    public static final int HAS_DEL = 30;

    /** How one user sees another. */
    public static class Relation {
        /**
         * A Relation that rel() has just created has status 0. This happens, for example, when
         * someone is only blacklisted. applies() skips status 0, and view() reports it as "0".
         */
        public int status;
        public String remark;
        public String message;
        /**
         * The black flag is independent of status. addBlack can set it on a status-0 relation, and
         * deleteFriend leaves it as it is.
         */
        public boolean black;
        /**
         * Holds the milliseconds of the last request or befriending, which applies() sorts on,
         * newest first. ignore() does not change it.
         */
        public long time;
    }

    /**
     * Holds one member's state in one group. Only forbidden is set on someone else's behalf, by
     * the owner through forbidden() or cleared by transfer(). The nickname and the two flags
     * change only through that member's own updateMember.
     */
    public static class Member {
        public String mobile;
        public String qunnickname;
        public boolean forbidden;
        public boolean iftrouble;
        public boolean iffront;
    }

    public static class Group {
        public int id;
        public String groupId;
        public String groupName;
        public String groupManagerMobilePhone;
        public String announcement;
        /**
         * Starts as "" so info() never sends a null avatar before a portrait is uploaded.
         */
        public String avatar = "";
        public boolean ifvalidate;
        public long createTime;
        /**
         * Keyed by phone in joining order. createGroup joins the creator first, and transfer()
         * does not reorder the members.
         */
        public final Map<String, Member> members = new LinkedHashMap<>();

        /**
         * Returns a copy, so later joins or removals do not change a list already handed to the im
         * listener.
         */
        public List<String> memberIds() {
            return new ArrayList<>(members.keySet());
        }
    }

    /** 10/11/12: a join request waiting for the owner; 20/21/22: an invitation waiting for the invitee. */
    public static class Invite {
        /**
         * Taken from the shared counter. invite() matches it as text against the inviteId
         * parameter.
         */
        public int id;
        public String groupId;
        public String inviter;
        public String invitee;
        /**
         * approveInvite rewrites this field: the first digit keeps the kind ("1" request, "2"
         * invitation), and the second becomes "1" for approved or "2" for refused. For example, an
         * approved "10" becomes "11".
         */
        public String status;
        public long addTime;
        public long modifyTime;
    }

    /**
     * What the IM cloud must learn from the server, as RongCloud's server API would: group
     * membership, mutes, and the group notification messages ("Create", "Add", "Kicked", "Quit",
     * "Dismiss", "Rename", "Transfer").
     */
    public interface ImCloud {
        /** The IM token was issued for userId. */
        void imToken(String token, String userId);

        /** A friend request (operation "Request") or its acceptance ("AcceptResponse"). */
        void contactNotification(String operation, String from, String to, String message);

        /**
         * Receives the complete member list after each change, and an empty list when the group is
         * dismissed.
         */
        void groupMembers(String groupId, String groupName, List<String> members);

        /**
         * Called once per affected member, and never for the owner.
         */
        void groupMuted(String groupId, String userId, boolean muted);

        /**
         * Receives data as a JSON text, which is "{}" when the operation has no extra data (see
         * notify).
         */
        void groupNotification(String operatorId, String groupId, String operation, String data, String message);

        /** A command notification from one user to another ("invite": a group invitation waits for to's
         *  decision; the circle's "ZDY:Pyq…" notices). */
        void commandNotification(String from, String to, String name, String data);
    }

    private final StubServer server;
    /**
     * Outer key is me, inner key is other. Each side has its own Relation, created lazily by
     * rel().
     */
    private final Map<String, Map<String, Relation>> relations = new ConcurrentHashMap<>();
    /**
     * Keyed by groupId, which has the form "g" plus the numeric id.
     */
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so clearInvites can remove entries while iterating over it.
     */
    private final List<Invite> invites = new CopyOnWriteArrayList<>();
    /**
     * Holds each phone's collections, newest first, because collectAdd inserts at index 0.
     */
    private final Map<String, List<JsonObject>> collects = new ConcurrentHashMap<>();
    /**
     * Maps a token to a phone. Tokens never expire, so several tokens can point to the same user.
     */
    private final Map<String, String> imTokens = new ConcurrentHashMap<>();
    /**
     * Starts at 100, so the first id handed out is 101. For example, the first group created is
     * "g101".
     */
    private final AtomicInteger ids = new AtomicInteger(100);

    /** The IM stand-in to tell about tokens, requests and group changes; null: nobody. */
    public volatile ImCloud im = new RongCloudBridge();

    /**
     * Two path pairs share one handler: friend/list with v3/allFriends, and approveInvite with
     * approveGroupInvited.
     */
    ChatEndpoints(StubServer server) {
        this.server = server;
        server.route("appservice/user/chatToken", this::chatToken);
        server.route("appservice/friend/search", this::searchOne);
        server.route("appservice/friend/v3/userInfo", this::userInfo);
        server.route("appservice/friend/v3/apply", this::apply);
        server.route("appservice/friend/add", this::add);
        server.route("appservice/friend/v3/ignore", this::ignore);
        server.route("appservice/friend/v3/applyList", this::applyList);
        server.route("appservice/friend/list", this::friendList);
        server.route("appservice/friend/v3/allFriends", this::friendList);
        server.route("appservice/friend/delete", this::deleteFriend);
        server.route("appservice/friend/remark", this::remark);
        server.route("appservice/friend/v3/blacklist", this::blacklist);
        server.route("appservice/friend/v3/addblack", this::addBlack);
        server.route("appservice/friend/v3/deleteblack", this::deleteBlack);
        server.route("appservice/friend/check", this::checkInstall);
        server.route("appservice/im/createGroup", this::createGroup);
        server.route("appservice/im/groupBaseInfo", this::groupBaseInfo);
        server.route("appservice/im/listGroup", this::listGroup);
        server.route("appservice/im/searchGroup", this::searchGroup);
        server.route("appservice/im/update", this::updateGroup);
        server.route("appservice/im/v3/groupmemberupdate", this::updateMember);
        server.route("appservice/im/v3/forbidden", this::forbidden);
        server.route("appservice/im/v3/updatemanager", this::transfer);
        server.route("appservice/im/quitGroup", this::quit);
        server.route("appservice/im/dismissGroup", this::dismiss);
        server.route("appservice/im/kickOutGroup", this::kick);
        server.route("appservice/im/v3/tryToInvite", this::tryToInvite);
        server.route("appservice/im/v3/getInviteInfo", this::inviteInfo);
        server.route("appservice/im/v3/approveInvite", this::approveInvite);
        server.route("appservice/im/v3/approveGroupInvited", this::approveInvite);
        server.route("appservice/im/v3/deleteInvite", this::deleteInvite);
        server.route("appservice/im/v3/clearAll", this::clearInvites);
        server.route("appservice/collect/list", this::collectList);
        server.route("appservice/collect/add", this::collectAdd);
        server.route("appservice/collect/delete", this::collectDelete);
    }

    // ---- for tests ----

    /** How me sees other, or null when they never met. */
    public Relation relation(String me, String other) {
        // Returns null both for an unknown me and for an unknown other.
        Map<String, Relation> mine = relations.get(me);
        return mine == null ? null : mine.get(other);
    }

    /**
     * Both sides must hold status 20. A one-sided 20 does not count as friendship.
     */
    public boolean areFriends(String a, String b) {
        Relation ab = relation(a, b);
        Relation ba = relation(b, a);
        return ab != null && ab.status == HAS_ADD && ba != null && ba.status == HAS_ADD;
    }

    /** Makes a and b friends, as an accepted request would. */
    public void makeFriends(String a, String b) {
        // Sends no remark and no IM notification, unlike the add route.
        befriend(a, b, null, null);
    }

    /**
     * Returns the live object, so a test that changes it changes the server's state.
     */
    public Group group(String groupId) {
        return groups.get(groupId);
    }

    /**
     * Returns a snapshot list, but the Group objects in it are still live.
     */
    public List<Group> groups() {
        return new ArrayList<>(groups.values());
    }

    /** The user id the IM token was issued for, or null. */
    public String imUserOf(String imToken) {
        // String.valueOf turns a null token into "null", which keeps ConcurrentHashMap.get from
        // throwing on a null key.
        return imTokens.get(String.valueOf(imToken));
    }

    /**
     * Leaves the id counter and the im listener as they are, so ids keep rising across resets.
     */
    void reset() {
        relations.clear();
        groups.clear();
        invites.clear();
        collects.clear();
        imTokens.clear();
    }

    // ---- IM token ----

    /** A token for the IM cloud; {@link #imUserOf} tells whose it is. */
    private Reply chatToken(Req req) {
        Accounts.User u = server.accounts.user(req);
        // The token is "im-", the counter in hex, "-", and the first 12 characters of an md5 over
        // the phone and nanoTime. For example, counter 101 gives "im-65-" plus those 12
        // characters.
        String token = "im-" + Integer.toHexString(ids.incrementAndGet()) + "-" + Accounts.md5(u.mobilePhone + System.nanoTime()).substring(0, 12);
        // Each call issues a new token, and earlier tokens stay mapped.
        imTokens.put(token, u.mobilePhone);
        if (im != null) {
            im.imToken(token, u.mobilePhone);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("rongyunToken", token);
        return Reply.ok(data, "获取成功");
    }

    // ---- friends ----

    private Reply searchOne(Req req) {
        Accounts.User me = server.accounts.user(req);
        Accounts.User found = findUser(req.param("id"));
        // An unknown user still gives an ok reply, with null data and a not-found message.
        // userInfo fails with 400 in the same case.
        return Reply.ok(found == null ? null : view(me.mobilePhone, found), found == null ? "该用户不存在" : "查询成功");
    }

    private Reply userInfo(Req req) {
        Accounts.User me = server.accounts.user(req);
        // findUser accepts a phone, a myid, or a numeric id.
        Accounts.User found = findUser(req.param("id"));
        if (found == null) {
            return Reply.fail(400, "该用户不存在");
        }
        return Reply.ok(view(me.mobilePhone, found), "查询成功");
    }

    /**
     * A friend request. Already friends: flag false with the friend; a user who lets anyone add
     * him (addmeset != 0): friends at once; otherwise the request waits for the other side.
     */
    private Reply apply(Req req) {
        Accounts.User me = server.accounts.user(req);
        // String.valueOf makes a missing friend parameter the text "null" rather than null.
        Accounts.User other = server.accounts.user(String.valueOf(req.param("friend")));
        if (other == null) {
            return Reply.fail(400, "该用户不存在");
        }
        if (other.mobilePhone.equals(me.mobilePhone)) {
            return Reply.fail(400, "不能添加自己");
        }
        if (areFriends(me.mobilePhone, other.mobilePhone)) {
            // Answers with the flag false and code 400, but still includes the friend's view.
            return Reply.envelope(false, 400, "对方已经是你的好友", view(me.mobilePhone, other));
        }
        // This direct-add branch sends no IM notification, and the remark parameter becomes my
        // remark of the other user.
        if (other.addmeset != 0) {
            befriend(me.mobilePhone, other.mobilePhone, req.param("remark"), null);
            return Reply.ok(view(me.mobilePhone, other), "添加成功");
        }
        // Overwrites whatever statuses both sides had before. For example, a 30 after a deletion
        // or a 21 after an ignore becomes a fresh 10/11 pair.
        Relation mine = rel(me.mobilePhone, other.mobilePhone);
        mine.status = SEND_APPLY;
        mine.message = req.param("message");
        mine.time = System.currentTimeMillis();
        Relation theirs = rel(other.mobilePhone, me.mobilePhone);
        theirs.status = RECV_APPLY;
        theirs.message = req.param("message");
        theirs.time = mine.time;
        // Sent only after both sides have their new status and message.
        if (im != null) {
            im.contactNotification("Request", me.mobilePhone, other.mobilePhone, mine.message);
        }
        return Reply.ok(view(me.mobilePhone, other), "好友申请已发送");
    }

    /** Accepts the other's request (or adds directly); answers with my request list. */
    private Reply add(Req req) {
        Accounts.User me = server.accounts.user(req);
        Accounts.User other = server.accounts.user(String.valueOf(req.param("friend")));
        if (other == null) {
            return Reply.fail(400, "该用户不存在");
        }
        // Sets both sides to 20 whatever they were before, even with no request pending.
        befriend(me.mobilePhone, other.mobilePhone, null, req.param("remark"));
        if (im != null) {
            // The caller, who is the one accepting, is reported as from, and the other user as to.
            im.contactNotification("AcceptResponse", me.mobilePhone, other.mobilePhone, "我们已经是好友了");
        }
        return Reply.ok(applies(me.mobilePhone), "添加成功");
    }

    private Reply ignore(Req req) {
        Accounts.User me = server.accounts.user(req);
        // Only a received request (status 11) can be ignored. The sender's side stays at 10.
        Relation mine = relation(me.mobilePhone, String.valueOf(req.param("friend")));
        if (mine == null || mine.status != RECV_APPLY) {
            return Reply.fail(400, "没有该好友申请");
        }
        mine.status = IGNORE_APPLY;
        return Reply.ok(applies(me.mobilePhone), "已忽略");
    }

    private Reply applyList(Req req) {
        Accounts.User me = server.accounts.user(req);
        return Reply.ok(applies(me.mobilePhone), "查询成功");
    }

    /** Users whose relation has the status asked (default 20: friends). */
    private Reply friendList(Req req) {
        Accounts.User me = server.accounts.user(req);
        int status = req.param("status") == null ? HAS_ADD : Integer.parseInt(req.param("status"));
        List<JsonObject> list = new ArrayList<>();
        Map<String, Relation> mine = relations.get(me.mobilePhone);
        if (mine != null) {
            for (Map.Entry<String, Relation> e : mine.entrySet()) {
                Accounts.User u = server.accounts.user(e.getKey());
                // Relations with users who are no longer in accounts are skipped.
                if (u != null && e.getValue().status == status) {
                    list.add(view(me.mobilePhone, u));
                }
            }
        }
        return Reply.ok(list, "查询成功");
    }

    private Reply deleteFriend(Req req) {
        Accounts.User me = server.accounts.user(req);
        String other = String.valueOf(req.param("friend"));
        // Both sides must be friends. Afterwards both become 30, while remarks and black flags are
        // kept, and applies() still lists the pair.
        if (!areFriends(me.mobilePhone, other)) {
            return Reply.fail(400, "对方不是你的好友");
        }
        relation(me.mobilePhone, other).status = HAS_DEL;
        relation(other, me.mobilePhone).status = HAS_DEL;
        return Reply.ok(null, "删除成功");
    }

    private Reply remark(Req req) {
        Accounts.User me = server.accounts.user(req);
        Relation mine = relation(me.mobilePhone, String.valueOf(req.param("friend")));
        // Only a friend can be remarked. A missing remark parameter stores null and so clears the
        // remark.
        if (mine == null || mine.status != HAS_ADD) {
            return Reply.fail(400, "对方不是你的好友");
        }
        mine.remark = req.param("remark");
        return Reply.ok(mine.remark, "修改成功");
    }

    private Reply blacklist(Req req) {
        Accounts.User me = server.accounts.user(req);
        return Reply.ok(blackList(me.mobilePhone), "查询成功");
    }

    private Reply addBlack(Req req) {
        Accounts.User me = server.accounts.user(req);
        Accounts.User other = server.accounts.user(String.valueOf(req.param("blackmobilePhone")));
        if (other == null) {
            return Reply.fail(400, "该用户不存在");
        }
        // Creates a status-0 relation if none exists. Friendship status is not touched.
        rel(me.mobilePhone, other.mobilePhone).black = true;
        return Reply.ok(blackList(me.mobilePhone), "已加入黑名单");
    }

    private Reply deleteBlack(Req req) {
        Accounts.User me = server.accounts.user(req);
        Relation mine = relation(me.mobilePhone, String.valueOf(req.param("blackmobilePhone")));
        if (mine == null || !mine.black) {
            return Reply.fail(400, "对方不在黑名单中");
        }
        mine.black = false;
        return Reply.ok(blackList(me.mobilePhone), "已移出黑名单");
    }

    /** Which of the comma-joined phones have an account. */
    private Reply checkInstall(Req req) {
        // Called only for its check of the caller. The returned user is not used.
        server.accounts.user(req);
        List<String> found = new ArrayList<>();
        for (String phone : String.valueOf(req.param("phones")).split(",")) {
            // Keeps only digits. For example, "+86 138-0000-0000" becomes "8613800000000". A phone
            // that is already found is not added again, so the first-seen order is kept.
            String p = phone.replaceAll("[^0-9]", "");
            if (!p.isEmpty() && server.accounts.user(p) != null && !found.contains(p)) {
                found.add(p);
            }
        }
        return Reply.ok(found, "查询成功");
    }

    // ---- groups ----

    private Reply createGroup(Req req) {
        Accounts.User me = server.accounts.user(req);
        String name = req.param("groupName");
        if (name == null || name.trim().isEmpty()) {
            return Reply.fail(400, "请输入群名称");
        }
        Group g = new Group();
        // The id comes from the shared counter. For example, 101 gives groupId "g101".
        g.id = ids.incrementAndGet();
        g.groupId = "g" + g.id;
        g.groupName = name.trim();
        g.groupManagerMobilePhone = me.mobilePhone;
        g.createTime = System.currentTimeMillis();
        // The creator joins first, so the owner leads the member order.
        join(g, me.mobilePhone);
        // Phones without an account are skipped. Listing the creator again replaces his Member
        // with a fresh one in the same position.
        for (String phone : split(req.param("listUser"))) {
            if (server.accounts.user(phone) != null) {
                join(g, phone);
            }
        }
        // The group is stored first, then the im listener learns its members, and only then is
        // "Create" sent.
        groups.put(g.groupId, g);
        tellMembers(g);
        notify(me.mobilePhone, g, "Create", null, "创建了群组");
        return Reply.ok(info(g, me.mobilePhone), "创建成功");
    }

    private Reply groupBaseInfo(Req req) {
        Accounts.User me = server.accounts.user(req);
        // memberGroup throws when the group is missing or the caller is not a member.
        Group g = memberGroup(req, me);
        JsonObject detail = info(g, me.mobilePhone);
        JsonArray list = new JsonArray();
        for (Member m : g.members.values()) {
            Accounts.User u = server.accounts.user(m.mobile);
            JsonObject o = new JsonObject();
            // The account's id is sent as a number.
            o.addProperty("userId", Integer.parseInt(u.id));
            o.addProperty("mobile", u.mobilePhone);
            o.addProperty("nickName", u.nickName);
            o.addProperty("avatar", u.avatar == null ? "" : u.avatar);
            Relation r = relation(me.mobilePhone, m.mobile);
            // A member's remark appears only when that member is the caller's friend, as in
            // view().
            o.addProperty("remark", r == null || r.status != HAS_ADD ? null : r.remark);
            o.addProperty("qunnickname", m.qunnickname);
            o.addProperty("forbidden", m.forbidden);
            list.add(o);
        }
        detail.add("listGroup", list);
        return Reply.ok(detail, "查询成功");
    }

    private Reply listGroup(Req req) {
        Accounts.User me = server.accounts.user(req);
        List<JsonObject> list = new ArrayList<>();
        for (Group g : groups.values()) {
            // Lists only the groups whose members include the caller.
            if (g.members.containsKey(me.mobilePhone)) {
                list.add(info(g, me.mobilePhone));
            }
        }
        return Reply.ok(list, "查询成功");
    }

    private Reply searchGroup(Req req) {
        Accounts.User me = server.accounts.user(req);
        String key = String.valueOf(req.param("keyWords"));
        List<JsonObject> list = new ArrayList<>();
        for (Group g : groups.values()) {
            // Matches a name containing the key or an exact groupId, across all groups, not only
            // the caller's own.
            if (g.groupName.contains(key) || g.groupId.equals(key)) {
                list.add(info(g, me.mobilePhone));
            }
        }
        return Reply.ok(list, "查询成功");
    }

    /** Name, notice or join validation (owner), or the portrait (multipart part "file"). */
    private Reply updateGroup(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        // A "file" part makes this a portrait change that returns at once, so any other parameters
        // in the same request are ignored. Any member may make this change.
        if (req.files.containsKey("file")) {
            g.avatar = server.files.store("group-" + g.groupId, req.files.get("file"));
            return Reply.ok(g.avatar, "修改成功");
        }
        if (req.param("groupName") != null) {
            if (req.param("groupName").trim().isEmpty()) {
                return Reply.fail(400, "请输入群名称");
            }
            g.groupName = req.param("groupName").trim();
            // Any member may rename the group. The new name reaches the im listener before the
            // "Rename" notification does.
            tellMembers(g);
            JsonObject data = new JsonObject();
            data.addProperty("targetGroupName", g.groupName);
            // data has the form {"targetGroupName": new name}.
            notify(me.mobilePhone, g, "Rename", data.toString(), "群名称已改为：" + g.groupName);
        }
        if (req.param("announcement") != null || req.param("ifvalidate") != null) {
            // Only announcement and ifvalidate require the owner.
            owner(g, me);
            if (req.param("announcement") != null) {
                g.announcement = req.param("announcement");
            }
            if (req.param("ifvalidate") != null) {
                // "1" turns validation on, and any other value turns it off.
                g.ifvalidate = "1".equals(req.param("ifvalidate"));
            }
        }
        return Reply.ok(null, "修改成功");
    }

    /** My own flags in the group: nickname, do-not-disturb, on top. */
    private Reply updateMember(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        // Never null here, because memberGroup has already confirmed membership.
        Member m = g.members.get(me.mobilePhone);
        if (req.param("nickname") != null) {
            m.qunnickname = req.param("nickname");
        }
        if (req.param("iftrouble") != null) {
            // An absent parameter leaves the flag unchanged, while any value other than "1" clears
            // it.
            m.iftrouble = "1".equals(req.param("iftrouble"));
        }
        if (req.param("iffront") != null) {
            m.iffront = "1".equals(req.param("iffront"));
        }
        return Reply.ok(null, "修改成功");
    }

    /** Owner mutes or unmutes the members listed (the owner himself is never muted). */
    private Reply forbidden(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        owner(g, me);
        // "1" mutes, and any other value, including none, unmutes.
        boolean mute = "1".equals(req.param("ifforbidden"));
        for (String phone : split(req.param("listUser"))) {
            Member m = g.members.get(phone);
            // Listed phones that are not members, and the owner's own phone, are skipped silently.
            if (m != null && !phone.equals(g.groupManagerMobilePhone)) {
                m.forbidden = mute;
                if (im != null) {
                    im.groupMuted(g.groupId, phone, mute);
                }
            }
        }
        // the group chat's member long-press shows data as its toast
        String done = mute ? "禁言成功" : "解除禁言成功";
        return Reply.ok(done, done);
    }

    private Reply transfer(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        owner(g, me);
        // A missing parameter is null, which containsKey does not find, so the request fails with
        // 400. Naming oneself passes and still sends "Transfer".
        String next = req.param("group_manager_mobilePhone");
        if (!g.members.containsKey(next)) {
            return Reply.fail(400, "对方不是群成员");
        }
        g.groupManagerMobilePhone = next;
        // The new owner is unmuted, because forbidden() never mutes an owner.
        g.members.get(next).forbidden = false;
        // Membership is unchanged, so only the notification is sent, not a new member list.
        notify(me.mobilePhone, g, "Transfer", null, "群主已转让");
        return Reply.ok(null, "转让成功");
    }

    private Reply quit(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        // The owner must transfer ownership or dismiss the group; he cannot leave it.
        if (me.mobilePhone.equals(g.groupManagerMobilePhone)) {
            return Reply.fail(400, "群主不能退出群组，请先转让群主或解散群组");
        }
        // The quitter is removed before the im listener is told, so the member list sent excludes
        // him.
        g.members.remove(me.mobilePhone);
        tellMembers(g);
        notify(me.mobilePhone, g, "Quit", null, "退出了群聊");
        return Reply.ok(null, "已退出群组");
    }

    private Reply dismiss(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        owner(g, me);
        // Sent while the group still has its members. After that the group is dropped and an empty
        // member list goes out. Its invites stay in invites: owners no longer see the join
        // requests, and approving any of them fails.
        notify(me.mobilePhone, g, "Dismiss", null, "该群已解散");
        groups.remove(g.groupId);
        g.members.clear();
        tellMembers(g);
        return Reply.ok(null, "已解散群组");
    }

    private Reply kick(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        owner(g, me);
        JsonArray kicked = new JsonArray();
        for (String phone : split(req.param("kickOutUserId"))) {
            // The owner himself and non-members are skipped, so kicked holds only the phones
            // actually removed.
            if (!phone.equals(me.mobilePhone) && g.members.remove(phone) != null) {
                kicked.add(phone);
            }
        }
        JsonObject data = new JsonObject();
        data.add("targetUserIds", kicked);
        // Sent before the im listener learns the new members, while the kicked users are still in
        // its list. It is sent even when kicked is empty.
        notify(me.mobilePhone, g, "Kicked", data.toString(), "移出了群聊");
        tellMembers(g);
        return Reply.ok(null, "移除成功");
    }

    /**
     * Members invite friends: with join validation on, each waits, told by an "invite" command:
     * a member's invitation is a request for the owner (status 10), the owner's an invitation for
     * the invitee (status 20). Without validation they join at once.
     */
    private Reply tryToInvite(Req req) {
        Accounts.User me = server.accounts.user(req);
        Group g = memberGroup(req, me);
        boolean byOwner = me.mobilePhone.equals(g.groupManagerMobilePhone);
        List<String> joined = new ArrayList<>();
        int waiting = 0;
        for (String phone : split(req.param("userList"))) {
            // Unknown phones and existing members are skipped. Without validation, a repeated
            // phone is skipped because the first occurrence has already joined.
            if (server.accounts.user(phone) == null || g.members.containsKey(phone)) {
                continue;
            }
            if (g.ifvalidate) {
                Accounts.User invitee = server.accounts.user(phone);
                JsonObject data = new JsonObject();
                data.addProperty("content", byOwner ? me.nickName + " 邀请你加入群聊 " + g.groupName
                        : me.nickName + " 邀请 " + invitee.nickName + " 加入群聊 " + g.groupName);
                // An owner's invitation gets status "20" and waits for the invitee. A member's
                // gets "10" and waits for the owner. The command goes to the same person who must
                // decide.
                newInvite(g, me.mobilePhone, phone, byOwner ? "20" : "10");
                if (im != null) {
                    im.commandNotification(me.mobilePhone, byOwner ? phone : g.groupManagerMobilePhone, "invite", data.toString());
                }
                waiting++;
            } else {
                join(g, phone);
                joined.add(phone);
            }
        }
        // Only users who joined at once are reported, with the caller as the operator of "Add".
        if (!joined.isEmpty()) {
            tellMembers(g);
            JsonObject data = new JsonObject();
            data.add("targetUserIds", StubServer.GSON.toJsonTree(joined));
            notify(me.mobilePhone, g, "Add", data.toString(), "加入了群聊");
        }
        // The data text depends on the outcome, while the message is always the same. For example,
        // a member inviting two users with validation on gets waiting 2 and the text asking to
        // wait for the owner.
        return Reply.ok(waiting == 0 ? "邀请成功" : byOwner ? "已发送邀请，等待对方确认" : "已发送邀请，等待群主确认", "邀请成功");
    }

    /** Requests the caller must decide: join requests of his groups, and invitations to him. */
    private Reply inviteInfo(Req req) {
        Accounts.User me = server.accounts.user(req);
        List<JsonObject> list = new ArrayList<>();
        for (Invite i : invites) {
            Group g = groups.get(i.groupId);
            // Statuses starting with "1" are join requests, shown to whoever owns the group now.
            // All others are invitations, shown to the invitee. Decided entries (11, 12, 21, 22)
            // are listed too.
            boolean mine = i.status.startsWith("1") ? g != null && me.mobilePhone.equals(g.groupManagerMobilePhone)
                    : me.mobilePhone.equals(i.invitee);
            if (mine) {
                list.add(inviteView(i, g));
            }
        }
        return Reply.ok(list, "查询成功");
    }

    private Reply approveInvite(Req req) {
        Accounts.User me = server.accounts.user(req);
        // invite() throws a 400 when no invite has the given inviteId.
        Invite i = invite(req);
        Group g = groups.get(i.groupId);
        if (g == null) {
            return Reply.fail(400, "该群已解散");
        }
        boolean request = i.status.equals("10");
        // A request must still be "10" and the caller must be the current owner. An invitation
        // must still be "20" and the caller must be the invitee. Anything already decided fails
        // here.
        if (request ? !me.mobilePhone.equals(g.groupManagerMobilePhone) : !(i.status.equals("20") && me.mobilePhone.equals(i.invitee))) {
            return Reply.fail(400, "无权处理该邀请");
        }
        boolean approve = "1".equals(req.param("approve"));
        // For example, an owner approving a "10" makes it "11", and an invitee refusing a "20"
        // makes it "22".
        i.status = (request ? "1" : "2") + (approve ? "1" : "2");
        i.modifyTime = System.currentTimeMillis();
        // Joins only when the invitee is not already a member. The "Add" notification names the
        // inviter as operator, not the approver.
        if (approve && !g.members.containsKey(i.invitee)) {
            join(g, i.invitee);
            tellMembers(g);
            JsonObject data = new JsonObject();
            data.add("targetUserIds", StubServer.GSON.toJsonTree(Arrays.asList(i.invitee)));
            notify(i.inviter, g, "Add", data.toString(), "加入了群聊");
        }
        return Reply.ok(approve ? "已同意" : "已拒绝", "操作成功");
    }

    private Reply deleteInvite(Req req) {
        server.accounts.user(req);
        // invite() throws a 400 when the id is unknown.
        invites.remove(invite(req));
        return Reply.ok(null, "删除成功");
    }

    private Reply clearInvites(Req req) {
        Accounts.User me = server.accounts.user(req);
        // The copy-on-write list iterates over a snapshot, so removing inside the loop is allowed.
        // It removes invitations to the caller and any invites for groups he owns.
        for (Invite i : invites) {
            Group g = groups.get(i.groupId);
            if (me.mobilePhone.equals(i.invitee) || (g != null && me.mobilePhone.equals(g.groupManagerMobilePhone))) {
                invites.remove(i);
            }
        }
        return Reply.ok(null, "已清空");
    }

    // ---- collections ----

    private Reply collectList(Req req) {
        Accounts.User me = server.accounts.user(req);
        // Returns a copy of the list, newest first.
        return Reply.ok(new ArrayList<>(collectsOf(me.mobilePhone)), "查询成功");
    }

    private Reply collectAdd(Req req) {
        Accounts.User me = server.accounts.user(req);
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(ids.incrementAndGet()));
        c.addProperty("mobilePhone", me.mobilePhone);
        for (String key : new String[]{"title", "sourceFrom", "media_type", "avatar", "avatar1", "content", "typename"}) {
            // A missing parameter becomes a JSON null property.
            c.addProperty(key, req.param(key));
        }
        String created = req.param("createtime");
        // Only an all-digit createtime is kept. For example, "abc" or a missing value is replaced
        // by the current time in milliseconds.
        c.addProperty("createtime", created == null || !created.matches("\\d+") ? System.currentTimeMillis() : Long.parseLong(created));
        // Inserted at the front, which keeps the list newest first.
        collectsOf(me.mobilePhone).add(0, c);
        return Reply.ok(null, "收藏成功");
    }

    private Reply collectDelete(Req req) {
        Accounts.User me = server.accounts.user(req);
        List<String> gone = split(req.param("collectids"));
        // Ids that match nothing are ignored.
        collectsOf(me.mobilePhone).removeIf(c -> gone.contains(c.get("id").getAsString()));
        return Reply.ok(null, "删除成功");
    }

    // ---- helpers ----

    private Relation rel(String me, String other) {
        // Creates both map levels on first use. A new Relation has status 0 and is not a friend.
        return relations.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).computeIfAbsent(other, k -> new Relation());
    }

    private void befriend(String me, String other, String myRemark, String remarkOfMe) {
        Relation mine = rel(me, other);
        Relation theirs = rel(other, me);
        mine.status = HAS_ADD;
        theirs.status = HAS_ADD;
        // A null remark keeps the previous remark. Message fields and black flags are left
        // unchanged.
        if (myRemark != null) {
            mine.remark = myRemark;
        }
        // Both sides get the same timestamp, so the pair sorts together in applies().
        mine.time = theirs.time = System.currentTimeMillis();
    }

    /** By phone, then by the user's chosen id (myid), then by the numeric id. */
    private Accounts.User findUser(String key) {
        // Returns null for a null key.
        if (key == null) {
            return null;
        }
        // A phone lookup is tried first.
        Accounts.User u = server.accounts.user(key);
        if (u != null) {
            return u;
        }
        for (Accounts.User each : server.accounts.users()) {
            // Each user is checked for a matching myid or id, and the first user in users() order
            // that matches wins.
            if (key.equals(each.myid) || key.equals(each.id)) {
                return each;
            }
        }
        return null;
    }

    /**
     * A user as me sees him: public fields plus remark, relation status and blacklist flags; the
     * times in milliseconds (the friend beans read them as numbers).
     */
    private JsonObject view(String me, Accounts.User u) {
        // Starts from the public fields, then replaces both times with milliseconds parsed by
        // millis().
        JsonObject o = StubServer.GSON.toJsonTree(Accounts.publicView(u)).getAsJsonObject();
        o.addProperty("createTime", millis(u.createTime));
        o.addProperty("lastLoginTime", millis(u.lastLoginTime));
        Relation mine = relation(me, u.mobilePhone);
        Relation theirs = relation(u.mobilePhone, me);
        int status = mine == null ? 0 : mine.status;
        // The same number is sent as text in status and as a number in friendstatus. applies()
        // then overwrites status with the number.
        o.addProperty("status", String.valueOf(status));
        o.addProperty("friendstatus", status);
        // The remark is shown only while the users are friends, so a deleted friend's remark is
        // hidden but kept.
        o.addProperty("remark", mine == null || status != HAS_ADD ? null : mine.remark);
        o.addProperty("message", mine == null ? null : mine.message);
        // isBlackList means me blacklisted u, and isFriendBlackList means u blacklisted me.
        o.addProperty("isBlackList", mine != null && mine.black ? 1 : 0);
        o.addProperty("isFriendBlackList", theirs != null && theirs.black ? 1 : 0);
        return o;
    }

    /** Everyone me has a request with, newest first, with the status as me sees it. */
    private List<JsonObject> applies(String me) {
        List<JsonObject> list = new ArrayList<>();
        Map<String, Relation> mine = relations.get(me);
        if (mine != null) {
            List<Map.Entry<String, Relation>> entries = new ArrayList<>(mine.entrySet());
            // Sorted by time, newest first. For example, a request at time 200 comes before a
            // friendship made at time 100.
            entries.sort((a, b) -> Long.compare(b.getValue().time, a.getValue().time));
            for (Map.Entry<String, Relation> e : entries) {
                Accounts.User u = server.accounts.user(e.getKey());
                // Includes every non-zero status, so friends (20) and deletions (30) appear too.
                // Relations that exist only because of blacklisting (status 0) and users no longer
                // in accounts are left out.
                if (u != null && e.getValue().status != 0) {
                    JsonObject o = view(me, u);
                    o.addProperty("status", e.getValue().status);
                    list.add(o);
                }
            }
        }
        return list;
    }

    private List<JsonObject> blackList(String me) {
        List<JsonObject> list = new ArrayList<>();
        Map<String, Relation> mine = relations.get(me);
        if (mine != null) {
            for (Map.Entry<String, Relation> e : mine.entrySet()) {
                Accounts.User u = server.accounts.user(e.getKey());
                // The order follows the ConcurrentHashMap, which is not sorted.
                if (u != null && e.getValue().black) {
                    list.add(view(me, u));
                }
            }
        }
        return list;
    }

    private void join(Group g, String phone) {
        Member m = new Member();
        m.mobile = phone;
        // Replaces any existing Member for that phone with fresh default flags, at the same
        // position in the order.
        g.members.put(phone, m);
    }

    /** The group of param groupId, if the caller is a member. */
    private Group memberGroup(Req req, Accounts.User me) {
        // A missing groupId becomes the text "null", which names no group.
        Group g = groups.get(String.valueOf(req.param("groupId")));
        if (g == null) {
            throw new Reply.Failure(400, "该群不存在或已解散");
        }
        if (!g.members.containsKey(me.mobilePhone)) {
            throw new Reply.Failure(400, "你不是该群成员");
        }
        return g;
    }

    private void owner(Group g, Accounts.User me) {
        if (!me.mobilePhone.equals(g.groupManagerMobilePhone)) {
            throw new Reply.Failure(400, "只有群主才能操作");
        }
    }

    /** GroupInfo as me sees it. */
    private JsonObject info(Group g, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        // These two values do not vary: delFlag is always "0", and mobile repeats the owner's
        // phone.
        o.addProperty("delFlag", "0");
        o.addProperty("groupId", g.groupId);
        o.addProperty("groupName", g.groupName);
        o.addProperty("groupManagerMobilePhone", g.groupManagerMobilePhone);
        o.addProperty("mobile", g.groupManagerMobilePhone);
        o.addProperty("announcement", g.announcement);
        o.addProperty("avatar", g.avatar);
        o.addProperty("count", g.members.size());
        o.addProperty("createTime", g.createTime);
        Accounts.User owner = server.accounts.user(g.groupManagerMobilePhone);
        // Gives 0 when the owner's account is not found.
        o.addProperty("createUserId", owner == null ? 0 : Integer.parseInt(owner.id));
        // Null for a caller who is not a member, as happens from searchGroup. Then the per-member
        // flags are false and nickname is null.
        Member m = g.members.get(me);
        o.addProperty("ifforbidden", m != null && m.forbidden);
        o.addProperty("ifvalidate", g.ifvalidate);
        o.addProperty("iffront", m != null && m.iffront);
        o.addProperty("iftrouble", m != null && m.iftrouble);
        o.addProperty("nickname", m == null ? null : m.qunnickname);
        return o;
    }

    private void newInvite(Group g, String inviter, String invitee, String status) {
        Invite i = new Invite();
        i.id = ids.incrementAndGet();
        i.groupId = g.groupId;
        i.inviter = inviter;
        i.invitee = invitee;
        i.status = status;
        // Both times start equal, and approveInvite later updates only modifyTime.
        i.addTime = i.modifyTime = System.currentTimeMillis();
        invites.add(i);
    }

    private Invite invite(Req req) {
        for (Invite i : invites) {
            // Compares ids as text. A missing inviteId matches nothing, so the method throws.
            if (String.valueOf(i.id).equals(req.param("inviteId"))) {
                return i;
            }
        }
        throw new Reply.Failure(400, "该邀请不存在");
    }

    private JsonObject inviteView(Invite i, Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("groupId", i.groupId);
        o.addProperty("inviter", i.inviter);
        o.addProperty("invitee", i.invitee);
        o.addProperty("addTime", i.addTime);
        o.addProperty("modifyTime", i.modifyTime);
        o.addProperty("status", i.status);
        // Both values are "" once the group has been dismissed.
        o.addProperty("groupName", g == null ? "" : g.groupName);
        o.addProperty("groupAvatar", g == null ? "" : g.avatar);
        o.add("inviterUser", StubServer.GSON.toJsonTree(Accounts.publicView(server.accounts.user(i.inviter))));
        JsonArray invitees = new JsonArray();
        invitees.add(StubServer.GSON.toJsonTree(Accounts.publicView(server.accounts.user(i.invitee))));
        o.add("inviteeList", invitees);
        return o;
    }

    private List<JsonObject> collectsOf(String phone) {
        // Creates and stores an empty list on first use, even when called from a plain list
        // request.
        return collects.computeIfAbsent(phone, k -> new CopyOnWriteArrayList<>());
    }

    private void tellMembers(Group g) {
        if (im != null) {
            im.groupMembers(g.groupId, g.groupName, g.memberIds());
        }
    }

    private void notify(String operator, Group g, String operation, String data, String message) {
        if (im != null) {
            // Null data is sent as "{}".
            im.groupNotification(operator, g.groupId, operation, data == null ? "{}" : data, message);
        }
    }

    private static long millis(String time) {
        try {
            // Parsed with the JVM's default time zone. Null, or text not in the "yyyy-MM-dd
            // HH:mm:ss" form, gives 0.
            return time == null ? 0 : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null) {
            // Trims each piece and drops blank ones. For example, " a, ,b," gives [a, b].
            for (String s : joined.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
