// Part of the stand-in for the app's backend (stubs/server): the call-back request
// (appservice/user/call) and the number-location service (cc/json/mobile_tel_segment.htm).
package com.sollavio.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Call-back calls: a logged-in user (see {@link Accounts#user(Req)}) with minutes left gets the
 * call placed on the line it names; without minutes the call is refused. Tests give minutes with
 * {@link #setMinutes} and read back the calls placed ({@link #placed()}). The number location
 * answers, like the public segment service, a script text whose {@code carrier} comes from the
 * number's prefix.
 */
public class Calls {

    /** A call-back the server has placed: it rings {@code from}, then connects it to {@code to}. */
    public static class Placed {
        public String from;
        public String to;
        public String server;
        public long time;
    }

    /** Mobile number segments (first three digits) of each operator. */
    private static final String[][] SEGMENTS = {
            {"中国移动", "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198"},
            {"中国联通", "130 131 132 145 155 156 166 167 171 175 176 185 186 196"},
            {"中国电信", "133 149 153 173 177 180 181 189 190 191 193 199"},
    };

    private final StubServer server;
    /** phone → minutes left */
    private final Map<String, Integer> minutes = new ConcurrentHashMap<>();
    private final List<Placed> placed = new CopyOnWriteArrayList<>();

    Calls(StubServer server) {
        this.server = server;
        server.route("appservice/user/call", this::callBack);
        server.route("cc/json/mobile_tel_segment.htm", req -> Reply.text(location(req.param("tel"))));
    }

    // ---- for tests ----

    public void setMinutes(String phone, int left) {
        minutes.put(phone, left);
    }

    /** The call-backs placed so far, oldest first. */
    public List<Placed> placed() {
        return new ArrayList<>(placed);
    }

    /** Forgets minutes and placed calls (StubServer.reset does not reach this area). */
    public void reset() {
        minutes.clear();
        placed.clear();
    }

    // ---- endpoints ----

    private Reply callBack(Req req) {
        Accounts.User user = server.accounts.user(req);
        String to = req.param("friendMobilePhone");
        String line = req.param("server");
        if (to == null || to.replaceAll("\\D", "").length() < 3) {
            return Reply.fail(400, "被叫号码不正确");
        }
        if (line == null || line.isEmpty()) {
            return Reply.fail(400, "请选择通话线路");
        }
        if (minutes.getOrDefault(user.mobilePhone, 0) <= 0) {
            return Reply.fail(400, "您的通话余额不足,请充值后再拨");
        }
        Placed p = new Placed();
        p.from = req.param("localMobilePhone") == null ? user.mobilePhone : req.param("localMobilePhone");
        p.to = to;
        p.server = line;
        p.time = System.currentTimeMillis();
        placed.add(p);
        return Reply.ok(to, "回拨成功,请注意接听来电");
    }

    /** The reply of the segment service: a script assignment of an object with single-quoted values. */
    private static String location(String tel) {
        String number = tel == null ? "" : tel.replaceAll("\\D", "").replaceFirst("^86(?=1\\d{10}$)", "");
        String operator = "";
        if (number.length() >= 7) {
            for (String[] segment : SEGMENTS) {
                if ((" " + segment[1] + " ").contains(" " + number.substring(0, 3) + " ")) {
                    operator = segment[0];
                }
            }
        }
        String mts = number.length() >= 7 ? number.substring(0, 7) : number;
        // The province field is always empty here, while the public segment service answers the
        // province the number belongs to. The operator comes only from the number's first three
        // digits.
        return "__GetZoneResult_ = {\n    mts:'" + mts + "',\n    province:'',\n    catName:'" + operator
                + "',\n    telString:'" + number + "',\n    carrier:'" + operator + "'\n}\n";
    }
}
