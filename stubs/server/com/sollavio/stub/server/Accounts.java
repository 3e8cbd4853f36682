// Part of the stand-in for the app's backend (stubs/server): accounts, login tokens, SMS and
// image-captcha codes, and the user endpoints (appservice/user/*).
package com.sollavio.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Users with their passwords, the login tokens issued, the SMS codes sent to phones and the image
 * captchas issued, plus the endpoints that use them. Endpoints that take a token answer code 201
 * ("登录信息已过期") when it is not a live login token of that phone: see {@link #user(Req)}.
 */
public class Accounts {

    /** A registered user; the fields are those of the app's UserBean. */
    public static class User {
        public String id;
        public String nickName;
        public String mobilePhone;
        public String token;
        public String avatar = "";
        /** MD5 of the password, as a server would store it. */
        public String password;
        public String status = "1";
        public String createTime;
        public String lastLoginTime;
        public String sign;
        public String sex;
        public String myid;
        public int joingroupset;
        public int addmeset;
        transient String secret;
    }

    /** 3x5 dot patterns of 0-9, row by row, most significant bit first. */
    private static final int[] DIGITS = {
            0b111101101101111, 0b010110010010111, 0b111001111100111, 0b111001111001111, 0b101101111001001,
            0b111100111001111, 0b111100111101111, 0b111001001001001, 0b111101111101111, 0b111101111001111};

    private static final String EXPIRED = "登录信息已过期，请重新登录";

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** token → phone */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** phone → last SMS code sent */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** captcha session id → code drawn in the image */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private volatile String lastCaptchaSession;

    Accounts(StubServer server) {
        this.server = server;
        server.route("appservice/user/isRegister", this::isRegister);
        server.route("appservice/user/login", this::login);
        server.route("appservice/user/verifCode", this::imageCaptcha);
        server.route("appservice/user/validateCode", this::sendSms);
        server.route("appservice/user/registerValidate", this::checkSms);
        server.route("appservice/user/registerValidateCode", this::registerWithSms);
        server.route("appservice/user/register", this::register);
        server.route("appservice/user/resetForgotedPwd", this::resetForgotten);
        server.route("appservice/user/resetPassword", this::changePassword);
        server.route("appservice/user/logout", this::logout);
        server.route("appservice/user/find", this::find);
        server.route("appservice/user/update", this::update);
    }

    // ---- for tests (what a phone or an admin would see) ----

    /** Registers a user as the register endpoint would; returns it. */
    public User addUser(String phone, String password) {
        User u = new User();
        u.id = String.valueOf(ids.incrementAndGet());
        u.mobilePhone = phone;
        u.nickName = phone;
        u.createTime = now();
        setPassword(u, password);
        users.put(phone, u);
        return u;
    }

    public User user(String phone) {
        return users.get(phone);
    }

    /** Every registered user. */
    public java.util.Collection<User> users() {
        return users.values();
    }

    /** Whether password is the user's current one. */
    public boolean passwordIs(String phone, String password) {
        User u = users.get(phone);
        return u != null && u.secret.equals(password);
    }

    /** The last SMS code sent to phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The code drawn in the image captcha of that session, or null once used. */
    public String imageCode(String sessionId) {
        return captchas.get(sessionId);
    }

    /** The session id of the last image captcha issued. */
    public String lastCaptchaSession() {
        return lastCaptchaSession;
    }

    /** The live login token of phone, or null when logged out. */
    public String tokenOf(String phone) {
        User u = users.get(phone);
        return u == null || u.token == null || !tokens.containsKey(u.token) ? null : u.token;
    }

    /** Logs phone in as the login endpoint would and returns the new token. */
    public String loginToken(String phone) {
        return issueToken(users.get(phone));
    }

    /**
     * The user whose live token the request carries (params mobilePhone and token); otherwise
     * throws a code 201 reply, the app's "login expired".
     */
    public User user(Req req) {
        String phone = tokens.get(String.valueOf(req.param("token")));
        String claimed = req.param("mobilePhone");
        if (phone == null || (claimed != null && !claimed.equals(phone))) {
            throw new Reply.Failure(201, EXPIRED);
        }
        return users.get(phone);
    }

    void reset() {
        users.clear();
        tokens.clear();
        smsCodes.clear();
        captchas.clear();
        lastCaptchaSession = null;
    }

    // ---- endpoints ----

    /** Login step 1: token must be the MD5 of the phone number; flag tells whether it is registered. */
    private Reply isRegister(Req req) {
        String phone = phone(req);
        if (!md5(phone).equalsIgnoreCase(String.valueOf(req.param("token")))) {
            return Reply.fail(400, "校验失败");
        }
        return users.containsKey(phone) ? Reply.ok(null, "该手机号已注册")
                : Reply.envelope(false, 200, "该手机号未注册", null);
    }

    private Reply login(Req req) {
        String phone = phone(req);
        User u = users.get(phone);
        if (u == null) {
            return Reply.fail(400, "该手机号未注册");
        }
        if (!u.secret.equals(req.param("password"))) {
            return Reply.fail(400, "密码错误");
        }
        issueToken(u);
        u.lastLoginTime = now();
        return Reply.ok(u, "登录成功");
    }

    /** A new image captcha: data is the PNG in Base64, statusmsg its session id. */
    private Reply imageCaptcha(Req req) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        String session = UUID.randomUUID().toString().replace("-", "");
        captchas.put(session, code);
        lastCaptchaSession = session;
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        // Digits drawn from a 3x5 dot font (no system fonts needed), 4 px a dot.
        for (int i = 0; i < code.length(); i++) {
            int rows = DIGITS[code.charAt(i) - '0'];
            for (int dot = 0; dot < 15; dot++) {
                if ((rows >> (14 - dot) & 1) != 0) {
                    g.fillRect(14 + i * 20 + dot % 3 * 4, 10 + dot / 3 * 4, 4, 4);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Reply.ok(Base64.getEncoder().encodeToString(png.toByteArray()), session);
    }

    /** Sends an SMS code to mobilePhone once the image code (param code) matches its session. */
    private Reply sendSms(Req req) {
        String phone = phone(req);
        String session = String.valueOf(req.param("sessionId"));
        String expected = captchas.get(session);
        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(req.param("code")).trim())) {
            return Reply.fail(400, "图形验证码错误");
        }
        captchas.remove(session);
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, sms);
        // The code is only printed to standard output; no text message is sent to the phone.
        System.out.println("StubServer SMS to " + phone + ": " + sms);
        return Reply.ok(null, "验证码已发送");
    }

    /** Checks the SMS code (param validateCode) without using it up. */
    private Reply checkSms(Req req) {
        String phone = phone(req);
        return smsMatches(phone, req) ? Reply.ok(null, "验证成功") : Reply.fail(400, "验证码错误");
    }

    /** Registration with the SMS code: creates the user and logs it in. */
    private Reply registerWithSms(Req req) {
        String phone = phone(req);
        if (!smsMatches(phone, req)) {
            return Reply.fail(400, "验证码错误");
        }
        if (users.containsKey(phone)) {
            return Reply.fail(400, "该手机号已注册");
        }
        smsCodes.remove(phone);
        return newUser(phone, req.param("password"));
    }

    /** Registration without SMS. */
    private Reply register(Req req) {
        String phone = phone(req);
        if (users.containsKey(phone)) {
            return Reply.fail(400, "该手机号已注册");
        }
        return newUser(phone, req.param("password"));
    }

    /** Forgotten password: a new one against the SMS code; every login of the user ends. */
    private Reply resetForgotten(Req req) {
        String phone = phone(req);
        User u = users.get(phone);
        if (u == null) {
            return Reply.fail(400, "该手机号未注册");
        }
        if (!smsMatches(phone, req)) {
            return Reply.fail(400, "验证码错误");
        }
        if (!validPassword(req.param("password"))) {
            return Reply.fail(400, "密码格式不正确");
        }
        smsCodes.remove(phone);
        setPassword(u, req.param("password"));
        dropToken(u);
        return Reply.ok(null, "密码重置成功");
    }

    /** Change password (password = old, newPassword): answers the user with a new token. */
    private Reply changePassword(Req req) {
        User u = user(req);
        if (!u.secret.equals(req.param("password"))) {
            return Reply.fail(400, "原密码错误");
        }
        if (!validPassword(req.param("newPassword"))) {
            return Reply.fail(400, "密码格式不正确");
        }
        setPassword(u, req.param("newPassword"));
        issueToken(u);
        return Reply.ok(u, "密码修改成功");
    }

    private Reply logout(Req req) {
        dropToken(user(req));
        return Reply.ok(null, "退出成功");
    }

    /** Users whose phone is keyphone (the caller must be logged in). */
    private Reply find(Req req) {
        user(req);
        List<User> found = new ArrayList<>();
        User u = users.get(String.valueOf(req.param("keyphone")));
        if (u != null) {
            found.add(publicView(u));
        }
        return Reply.ok(found, "查询成功");
    }

    /** Profile update, form-encoded or multipart with an avatar in part "file". */
    private Reply update(Req req) {
        User u = user(req);
        for (String key : new String[]{"nickName", "sign", "myid", "sex"}) {
            if (req.param(key) != null) {
                if (key.equals("myid") && !req.param(key).equals(u.myid) && myidTaken(req.param(key))) {
                    return Reply.fail(400, "该ID已被使用");
                }
                setField(u, key, req.param(key));
            }
        }
        if (req.files.containsKey("file")) {
            u.avatar = server.files.store("avatar-" + u.id, req.files.get("file"));
        }
        return Reply.ok(u, "修改成功");
    }

    // ---- helpers ----

    private Reply newUser(String phone, String password) {
        if (!validPassword(password)) {
            return Reply.fail(400, "密码格式不正确");
        }
        User u = addUser(phone, password);
        issueToken(u);
        u.lastLoginTime = now();
        return Reply.ok(u, "注册成功");
    }

    /** The mobilePhone param; an answer "手机号格式不正确" unless it is 11 digits. */
    private String phone(Req req) {
        String phone = req.param("mobilePhone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Reply.Failure(400, "手机号格式不正确");
        }
        return phone;
    }

    private boolean smsMatches(String phone, Req req) {
        String code = smsCodes.get(phone);
        return code != null && code.equals(String.valueOf(req.param("validateCode")).trim());
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    private void setPassword(User u, String password) {
        u.secret = password;
        u.password = md5(password);
    }

    private String issueToken(User u) {
        dropToken(u);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.mobilePhone);
        return u.token;
    }

    private void dropToken(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
        }
    }

    private boolean myidTaken(String myid) {
        for (User other : users.values()) {
            if (myid.equals(other.myid)) {
                return true;
            }
        }
        return false;
    }

    private static void setField(User u, String key, String value) {
        switch (key) {
            case "nickName": u.nickName = value; break;
            case "sign": u.sign = value; break;
            case "myid": u.myid = value; break;
            default: u.sex = value; break;
        }
    }

    /** The user as others see it: no token, no password. */
    static User publicView(User u) {
        User v = StubServer.GSON.fromJson(StubServer.GSON.toJson(u), User.class);
        v.token = null;
        v.password = null;
        return v;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
