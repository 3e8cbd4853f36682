// Part of the stand-in for the app's backend (stubs/server): the "Me" area: balance, top-up
// packages and orders, prepaid cards and bill records (notices and lines: StartEndpoints).
package com.sollavio.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Balances per phone, the packages on sale, orders made through getPaySign (all unpaid until a
 * test calls {@link #markPaid}), prepaid cards (none valid until a test calls {@link #addPrepaidCard}),
 * and bill records. Every endpoint needs a live login (see {@link Accounts#user(Req)}).
 */
public class Me {
    /** Salt of the order sign, as the app computes it: MD5(cardId + salt + token + phone). */
    public static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    /** A package on sale; fields as the app's ChargeCard, type 0 = minutes, 1 = year (days). */
    public static class Package {
        public String id;
        public String sign;
        public float money;
        public long time;
        transient int type;
    }

    /** An order or a card recharge; fields as the app's ChargeLog. */
    public static class Bill {
        public String id;
        public String mobilePhone;
        public float money;
        public String ordernum;
        public long dealTime;
        public String time;
        public int cardtype;
        public String gdaccount;
        /** 0 unpaid, 1 paid */
        public int status;
        public long createtime;
        public String credit;
        public String optStatus;
        public String chargeStatus;
        /** 1 Alipay, 2 WeChat, 0 prepaid card */
        transient int payType;
        transient String packageId;
    }

    /** What is left on an account; fields as the app's UserBalance. */
    public static class Balance {
        public int id;
        public String mobilePhone;
        public String balanceDesc;
        /** 0 gift minutes, 1 free days, 2 paid minutes */
        public int type;
        public int day;
        public int minute;
        public int initMinute;
    }

    /** Minutes every account gets for free before any top-up. */
    public int giftMinutes = 30;

    private final StubServer server;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final List<Package> packages = new CopyOnWriteArrayList<>();
    private final List<Bill> bills = new CopyOnWriteArrayList<>();
    private final Map<String, Balance> balances = new ConcurrentHashMap<>();
    /** card number → {password, type, amount, used} */
    private final Map<String, String[]> cards = new ConcurrentHashMap<>();
    Me(StubServer server) {
        this.server = server;
        server.route("appservice/card/balance", this::balance);
        server.route("appservice/card/recharge", this::recharge);
        server.route("appservice/paybill/getPayCards", this::payCards);
        server.route("appservice/paybill/ifExistsAccount", this::existsAccount);
        server.route("appservice/paybill/getPaySign", this::paySign);
        server.route("appservice/paybill/queryBillRecords", this::billRecords);
        reset();
    }

    // ---- for tests and the operator ----

    /** Puts a package on sale (type 0 minutes, 1 year in days); returns its id. */
    public String addPackage(int type, float money, long time) {
        Package p = new Package();
        p.id = String.valueOf(ids.incrementAndGet());
        p.type = type;
        p.money = money;
        p.time = time;
        p.sign = type == 0 ? time + "分钟" : time + "天";
        packages.add(p);
        return p.id;
    }

    /** A prepaid card that the recharge endpoint accepts once: type 0 adds minutes, 1 days. */
    public void addPrepaidCard(String cardNo, String password, int type, int amount) {
        cards.put(cardNo, new String[]{password, String.valueOf(type), String.valueOf(amount), "0"});
    }

    /** Marks the order paid (as the payment provider's notice would) and credits its account. */
    public void markPaid(String ordernum) {
        for (Bill b : bills) {
            if (b.ordernum.equals(ordernum) && b.status == 0) {
                Package p = pkg(b.packageId);
                credit(b.gdaccount, p.type, (int) p.time);
                b.status = 1;
                b.dealTime = System.currentTimeMillis();
                b.optStatus = "已支付";
                b.chargeStatus = "充值成功";
                return;
            }
        }
        throw new IllegalArgumentException("no unpaid order " + ordernum);
    }

    /** Bills of phone (orders and card recharges), newest first. */
    public List<Bill> bills(String phone) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills) {
            if (b.mobilePhone.equals(phone)) {
                out.add(0, b);
            }
        }
        return out;
    }

    public Balance balanceOf(String phone) {
        Balance b = balances.get(phone);
        if (b == null) {
            b = new Balance();
            b.id = ids.incrementAndGet();
            b.mobilePhone = phone;
            b.initMinute = giftMinutes;
            balances.put(phone, b);
        }
        return b;
    }

    void reset() {
        packages.clear();
        bills.clear();
        balances.clear();
        cards.clear();
        addPackage(0, 10, 100);
        addPackage(0, 30, 330);
        addPackage(0, 50, 600);
        addPackage(1, 99, 365);
        addPackage(1, 199, 730);
    }

    // ---- endpoints ----

    private Reply balance(Req req) {
        Balance b = balanceOf(server.accounts.user(req).mobilePhone);
        b.type = b.day > 0 ? 1 : b.minute > 0 ? 2 : 0;
        b.balanceDesc = b.type == 1 ? b.day + "天" : b.type == 2 ? b.minute + "分钟" : b.initMinute + "分钟";
        return Reply.ok(b, "查询成功");
    }

    /** Prepaid card: cardNo + password, each card once. */
    private Reply recharge(Req req) {
        Accounts.User u = server.accounts.user(req);
        String[] card = cards.get(String.valueOf(req.param("cardNo")));
        if (card == null || !card[0].equals(req.param("password"))) {
            return Reply.fail(400, "充值卡号或密码错误");
        }
        if (card[3].equals("1")) {
            return Reply.fail(400, "该充值卡已被使用");
        }
        card[3] = "1";
        int type = Integer.parseInt(card[1]);
        int amount = Integer.parseInt(card[2]);
        credit(u.mobilePhone, type, amount);
        Bill b = newBill(u.mobilePhone, u.mobilePhone, type, 0, 0);
        b.status = 1;
        b.dealTime = b.createtime;
        b.optStatus = "充值卡";
        b.chargeStatus = "充值成功";
        return Reply.ok(type == 0 ? amount + "分钟" : amount + "天", "充值成功");
    }

    private Reply payCards(Req req) {
        server.accounts.user(req);
        int type = intParam(req, "type");
        List<Package> out = new ArrayList<>();
        for (Package p : packages) {
            if (p.type == type) {
                out.add(p);
            }
        }
        return Reply.ok(out, "查询成功");
    }

    private Reply existsAccount(Req req) {
        server.accounts.user(req);
        return server.accounts.user(String.valueOf(req.param("account"))) != null
                ? Reply.ok(req.param("account"), "账户存在") : Reply.fail(400, "未找到该账户");
    }

    /**
     * Makes an unpaid order for chargeCardId on gdAccount (or the payer): type 1 answers the
     * Alipay order string, type 2 the WeChat pay request.
     */
    private Reply paySign(Req req) {
        Accounts.User u = server.accounts.user(req);
        String cardId = String.valueOf(req.param("chargeCardId"));
        String sign = Accounts.md5(cardId + SIGN_SALT + req.param("token") + req.param("mobilePhone"));
        if (!sign.equalsIgnoreCase(String.valueOf(req.param("sign")))) {
            return Reply.fail(400, "签名错误");
        }
        Package p = pkg(cardId);
        if (p == null) {
            return Reply.fail(400, "充值卡不存在");
        }
        String account = req.param("gdAccount");
        if (account == null || account.isEmpty()) {
            account = u.mobilePhone;
        }
        int payType = intParam(req, "type");
        if (payType != 1 && payType != 2) {
            return Reply.fail(400, "不支持的支付方式");
        }
        Bill b = newBill(u.mobilePhone, account, p.type, p.money, payType);
        b.packageId = p.id;
        b.optStatus = "未支付";
        b.chargeStatus = "待充值";
        if (payType == 1) {
            return Reply.ok("out_trade_no=" + b.ordernum + "&total_amount=" + p.money
                    + "&subject=" + p.sign + "&sign=" + Accounts.md5(b.ordernum + p.money), "下单成功");
        }
        Map<String, String> wx = new java.util.LinkedHashMap<>();
        wx.put("appId", "WX_APP_ID_PLACEHOLDER");
        wx.put("partnerId", "stub-partner");
        wx.put("prepayId", b.ordernum);
        wx.put("packageStr", "Sign=WXPay");
        wx.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        wx.put("timestamp", String.valueOf(b.createtime / 1000));
        wx.put("sign", Accounts.md5(b.ordernum + wx.get("nonceStr") + wx.get("timestamp")));
        return Reply.ok(wx, "下单成功");
    }

    private Reply billRecords(Req req) {
        return Reply.ok(bills(server.accounts.user(req).mobilePhone), "查询成功");
    }

    // ---- helpers ----

    private Package pkg(String id) {
        for (Package p : packages) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private void credit(String phone, int type, int amount) {
        Balance b = balanceOf(phone);
        if (type == 1) {
            b.day += amount;
        } else {
            b.minute += amount;
        }
    }

    private Bill newBill(String payer, String account, int cardtype, float money, int payType) {
        Bill b = new Bill();
        b.id = String.valueOf(ids.incrementAndGet());
        b.ordernum = "GD" + System.currentTimeMillis() + b.id;
        b.mobilePhone = payer;
        b.gdaccount = account;
        b.cardtype = cardtype;
        b.money = money;
        b.payType = payType;
        b.createtime = System.currentTimeMillis();
        b.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(b.createtime));
        bills.add(b);
        return b;
    }

    private static int intParam(Req req, String name) {
        try {
            return Integer.parseInt(String.valueOf(req.param(name)).trim());
        } catch (NumberFormatException e) {
            throw new Reply.Failure(400, "参数错误: " + name);
        }
    }
}
