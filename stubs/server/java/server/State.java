// Stand-in for the app's backend server, which can't be had here: the in-memory state, seeded from one plain data file.
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** All the server knows: the seed data (stations, tariffs, catalogue) and what requests have changed (users, orders, money). */
final class State {
    static final long DAY = 24 * 3600_000L;

    final String url;
    final Map<String, Object> data, cfg;
    final List<Map<String, Object>> stations;
    final Map<String, Map<String, Object>> stationById = new LinkedHashMap<>();
    /** gunId -> {station, pile, gun} rows of the seed data; a gun's "status" changes as charges start and end. */
    final Map<String, Object[]> guns = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();            // mobile -> {code, purpose, sentAtMillis}
    final Set<String> smsTokens = new HashSet<>();
    final Map<String, Order> orders = new LinkedHashMap<>();      // by uuid
    final Map<String, Map<String, Object>> recharges = new LinkedHashMap<>(); // by orderNo
    final Set<String> usedCards = new HashSet<>(), usedCodes = new HashSet<>(), notices = new HashSet<>(); // notices: red-packet request ids seen
    final List<Map<String, Object>> invoices = new ArrayList<>(), refunds = new ArrayList<>(), business = new ArrayList<>(), crashes = new ArrayList<>();
    final Map<String, StubServer.Raw> files = new HashMap<>();
    final Random rnd = new Random();
    int seq, pageViews;

    static final class User {
        String uuid, mobile, pwd, name = "", headUrl = "", sex = "", birth = "", district = "";
        long chargeCard, cash, card, increment, freeze, points;
        final List<Map<String, Object>> cars = new ArrayList<>(), coupons = new ArrayList<>(), addresses = new ArrayList<>(),
                messages = new ArrayList<>(), ledger = new ArrayList<>(), pointLog = new ArrayList<>(), exchanges = new ArrayList<>(),
                feedback = new ArrayList<>(), packets = new ArrayList<>(), cardRecords = new ArrayList<>(), giftRecords = new ArrayList<>();
        final Set<String> collects = new LinkedHashSet<>();
        long available() { return cash + card + increment; }
    }

    /** A charging order; while status is 0 its figures are recomputed from the time since start. */
    static final class Order {
        String uuid, orderNum, userUuid, stationUuid, gunId, pileNum, carCode, operatorId;
        int pileType, status, stopReason = -1, startSoc;
        double kw, volt;
        long begin, end, degree, money;
        boolean invoiced;
        List<Map<String, Object>> segments = new ArrayList<>(), payDetails = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    State(String dataFile, String url) throws Exception {
        this.url = url;
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8).replace("{server}", url);
        data = StubServer.GSON.fromJson(text, Map.class);
        cfg = map(data.get("config"));
        stations = list(data.get("stations"));
        for (Map<String, Object> st : stations) {
            stationById.put(str(st.get("uuid")), st);
            for (Map<String, Object> pile : list(st.get("piles")))
                for (Map<String, Object> gun : list(pile.get("guns"))) guns.put(str(gun.get("gunId")), new Object[]{st, pile, gun});
        }
        for (Map<String, Object> u : list(data.get("users"))) {
            User x = newUser(str(u.get("mobile")), str(u.get("password")));
            users.remove(x.uuid);
            x.uuid = str(u.get("uuid"));
            users.put(x.uuid, x);
            x.name = str(u.get("name"));
            if (lng(u.get("cash")) > 0) credit(x, "cash", lng(u.get("cash")), "账户初始余额");
            if (lng(u.get("points")) > 0) points(x, lng(u.get("points")) - x.points, "账户初始积分");
        }
        for (Map<String, Object> f : list(data.get("feedback"))) userByMobile(str(f.get("mobile"))).feedback.add(new LinkedHashMap<>(f));
        for (Map<String, Object> c : list(data.get("userCoupons"))) { // seeded coupons: status 0 unused, 1 used, 3 reclaimed; past endTime = expired
            Map<String, Object> given = giveCoupon(userByMobile(str(c.get("mobile"))), couponTemplate(str(c.get("couponUuid"))));
            for (String k : new String[]{"status", "beginTime", "endTime"}) given.put(k, c.get(k));
        }
        store("app-" + str(map(data.get("appVersion")).get("version")) + ".apk", "application/vnd.android.package-archive",
                ("placeholder package " + map(data.get("appVersion")).get("version")).getBytes(StandardCharsets.UTF_8));
    }

    // ---- users, tokens, SMS ----
    User newUser(String mobile, String pwd) {
        User u = new User();
        u.uuid = id("u");
        u.mobile = mobile;
        u.pwd = hash(pwd);
        u.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        u.chargeCard = 10_000_000L + users.size() + 1;
        users.put(u.uuid, u);
        points(u, lng(cfg.get("registerPoints")), "注册赠送");
        for (Map<String, Object> m : list(data.get("messages")))
            message(u, str(m.get("title")), str(m.get("content")), str(m.get("link")), str(m.get("linkHelp")));
        return u;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User userByToken(String token) { return token == null || token.isEmpty() ? null : users.get(tokens.get(token)); }

    String login(User u) { String t = UUID.randomUUID().toString().replace("-", ""); tokens.put(t, u.uuid); return t; }

    String smsCode(String mobile) { String[] s = sms.get(mobile); return s == null ? null : s[0]; }

    /** Checks the last code sent to this mobile for this purpose; a used code is dropped. */
    void checkSms(String mobile, String code, String purpose, boolean use) {
        String[] s = sms.get(mobile);
        if (code.isEmpty()) throw new StubServer.Fail("请输入验证码");
        if (s == null || !s[1].equals(purpose) || !s[0].equals(code)) throw new StubServer.Fail("验证码错误");
        if (now() - Long.parseLong(s[2]) > lng(cfg.get("smsTtlSeconds")) * 1000) throw new StubServer.Fail("验证码已过期，请重新获取");
        if (use) sms.remove(mobile);
    }

    // ---- money and points ----
    void credit(User u, String kind, long money, String detail) {
        if ("cash".equals(kind)) u.cash += money;
        else if ("card".equals(kind)) u.card += money;
        else u.increment += money;
        ledger(u, detail, money, 1);
    }

    /** Takes money from the wallet (gift money first, then card, then cash); answers what paid how much. */
    List<Map<String, Object>> pay(User u, long money, String detail) {
        List<Map<String, Object>> out = new ArrayList<>();
        long t = Math.min(money, u.increment); u.increment -= t; money -= t;
        if (t > 0) out.add(row("name", "赠送余额", "money", t));
        t = Math.min(money, u.card); u.card -= t; money -= t;
        if (t > 0) out.add(row("name", "充值卡余额", "money", t));
        t = Math.min(money, u.cash); u.cash -= t;
        if (t > 0) out.add(row("name", "账户余额", "money", t));
        long sum = 0;
        for (Map<String, Object> m : out) sum += lng(m.get("money"));
        if (sum > 0) ledger(u, detail, sum, 0);
        return out;
    }

    /** type 1 money in, 0 money out (the balance details screen shows 0 as "-"). */
    void ledger(User u, String detail, long money, int type) {
        u.ledger.add(0, row("uuid", id("bl"), "detail", detail, "totalMoney", money, "type", type, "ctime", fmt(now())));
    }

    void points(User u, long delta, String detail) {
        if (delta == 0) return;
        u.points += delta;
        u.pointLog.add(0, row("sourceDetail", detail, "getTime", fmt(now()), "type", delta > 0 ? 0 : 1, "alteration", Math.abs(delta)));
    }

    void message(User u, String title, String content, String link, String linkHelp) {
        u.messages.add(0, row("uuid", id("msg"), "title", title, "content", content, "link", link, "linkHelp", linkHelp, "sendTime", fmt(now()), "read", 0));
    }

    Map<String, Object> giveCoupon(User u, Map<String, Object> tpl) {
        long now = now();
        Map<String, Object> c = row("uuid", id("uc"), "couponUuid", tpl.get("uuid"), "couponName", tpl.get("name"), "reduction", tpl.get("reduction"),
                "threshold", tpl.get("threshold"), "applyParkType", tpl.get("applyParkType"), "beginTime", fmt(now),
                "endTime", fmt(now + lng(tpl.get("validDays")) * DAY), "status", 0);
        u.coupons.add(0, c);
        return c;
    }

    Map<String, Object> couponTemplate(String uuid) { return find(list(data.get("coupons")), "uuid", uuid); }

    // ---- recharge hooks ----
    void markPaid(String orderNo) {
        Map<String, Object> o = recharges.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no recharge order " + orderNo);
        o.put("paid", true);
    }

    String lastRechargeOrder(String mobile) {
        User u = userByMobile(mobile);
        String last = null;
        for (Map<String, Object> o : recharges.values()) if (u != null && u.uuid.equals(o.get("userUuid"))) last = str(o.get("orderNo"));
        return last;
    }

    // ---- files ----
    String store(String id, String type, byte[] body) { files.put(id, new StubServer.Raw(type, body)); return url + "/files/" + id; }

    StubServer.Raw file(String id) {
        StubServer.Raw f = files.get(id);
        if (f == null) throw new StubServer.Fail(404, "文件不存在");
        return f;
    }

    // ---- stations ----
    Map<String, Object> station(String uuid) {
        Map<String, Object> s = stationById.get(uuid);
        if (s == null) throw new StubServer.Fail("站点不存在");
        return s;
    }

    List<Map<String, Object>> tariff(Map<String, Object> station) { return list(map(data.get("tariffs")).get(str(station.get("tariff")))); }

    // ---- helpers ----
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked") static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }
    @SuppressWarnings("unchecked") static List<Map<String, Object>> list(Object o) { return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>(); }
    static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o); }
    static long lng(Object o) { return o instanceof Number ? Math.round(((Number) o).doubleValue()) : 0; }
    static double num(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : 0; }

    static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> m : rows) if (str(m.get(key)).equals(value)) return m;
        return null;
    }

    static long now() { return System.currentTimeMillis(); }
    static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
    static long parse(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); } catch (Exception e) { return 0; }
    }

    String id(String prefix) { return prefix + String.format("%06d", ++seq); }
    String number(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq % 10000); }

    static String hash(String s) { return digest("SHA-256", s.getBytes(StandardCharsets.UTF_8)); }
    static String digest(String alg, String s) { return digest(alg, s.getBytes(StandardCharsets.UTF_8)); }
    static String digest(String alg, byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** One page of rows: {list, hasNextPage, total}; pageNum starts at 1. */
    static Map<String, Object> page(List<? extends Object> all, StubServer.Req r) {
        int size = Math.max(1, r.i("pageSize", 10)), num = Math.max(1, r.i("pageNum", 1));
        int from = Math.min(all.size(), (num - 1) * size), to = Math.min(all.size(), from + size);
        return row("list", new ArrayList<>(all.subList(from, to)), "hasNextPage", to < all.size(), "total", all.size(), "pageNum", num);
    }
}
