// Stand-in for the app's backend server, which can't be had here: points, the points shop, delivery addresses and the user's coupons.
package server;

import server.State.User;
import server.StubServer.Fail;
import server.StubServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class MemberApi {
    static void register(StubServer s, State st) {
        s.route("/v1/integral/getTotal", true, r -> {
            long old = 0, cut = now() - 335 * DAY;
            for (Map<String, Object> p : r.user.pointLog)
                if (lng(p.get("type")) == 0 && parse(str(p.get("getTime"))) < cut) old += lng(p.get("alteration"));
            return row("total", r.user.points, "expireSoon", Math.min(old, r.user.points), "expireTime", Calendar.getInstance().get(Calendar.YEAR) + "-12-31");
        });
        s.route("/v1/integral/getList", true, r -> page(month(r.user, r.s("month")), r));
        s.route("/v1/integral/getListTop", true, r -> {
            long in = 0, out = 0;
            for (Map<String, Object> p : month(r.user, r.s("month")))
                if (lng(p.get("type")) == 0) in += lng(p.get("alteration")); else out += lng(p.get("alteration"));
            return row("inTotal", in, "outTotal", out);
        });

        // ---- points shop: coupons (type 0) and goods (type 1) ----
        s.route("/v1/integral/getCouponList", true, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : list(st.data.get("shopCoupons"))) rows.add(shopCoupon(st, c));
            return page(rows, r);
        });
        s.route("/v1/integral/getCouponOne", true, r -> shopCoupon(st, item(st, "shopCoupons", r)));
        s.route("/v1/integral/couponExchangeLimit", true, r -> limit(r.user, item(st, "shopCoupons", r)));
        s.route("/v1/integral/exchangeCoupon", true, r -> {
            Map<String, Object> item = item(st, "shopCoupons", r), tpl = st.couponTemplate(str(item.get("couponUuid")));
            take(st, r.user, item, 0, str(tpl.get("name")));
            st.giveCoupon(r.user, tpl);
            return 1;
        });
        s.route("/v1/integral/getEntityList", true, r -> page(list(st.data.get("shopGoods")), r));
        s.route("/v1/integral/getEntityOne", true, r -> item(st, "shopGoods", r));
        s.route("/v1/integral/entityExchangeLimit", true, r -> limit(r.user, item(st, "shopGoods", r)));
        s.route("/v1/integral/exchangeEntity", true, r -> {
            Map<String, Object> item = item(st, "shopGoods", r), a = find(r.user.addresses, "uuid", r.s("addressUuid"));
            if (a == null) throw new Fail("请选择收货地址");
            Map<String, Object> rec = take(st, r.user, item, 1, str(item.get("name")));
            rec.put("number", st.number("DH"));
            rec.put("statusName", "待发货");
            rec.put("imageUrl", item.get("imageUrl"));
            rec.put("receiverName", a.get("name"));
            rec.put("receiverMobile", a.get("mobile"));
            for (String k : new String[]{"provinceName", "cityName", "districtName", "detail"}) rec.put(k, a.get(k));
            r.msg = "兑换成功";
            return rec.get("uuid");
        });
        s.route("/v1/integral/getExchangeRecord", true, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> e : r.user.exchanges) if (lng(e.get("type")) == r.i("type", 0)) rows.add(e);
            return page(rows, r);
        });
        s.route("/v1/integral/entityExchangeOne", true, r -> AccountApi.own(r.user.exchanges, r.s("uuid"), "兑换记录不存在"));

        // ---- addresses ----
        s.route("/v1/customerAddr/getAll", true, r -> r.user.addresses);
        s.route("/v1/customerAddr/getDefault", true, r -> find(r.user.addresses, "isDefault", "true"));
        s.route("/v1/customerAddr/addOne", true, r -> {
            Map<String, Object> a = address(r);
            a.put("uuid", st.id("addr"));
            r.user.addresses.add(a);
            setDefault(r.user, a, r.b("isDefault") || r.user.addresses.size() == 1);
            r.msg = "添加成功";
            return a.get("uuid");
        });
        s.route("/v1/customerAddr/updateOne", true, r -> {
            Map<String, Object> old = AccountApi.own(r.user.addresses, r.s("uuid"), "地址不存在"), a = address(r);
            a.put("uuid", old.get("uuid"));
            r.user.addresses.set(r.user.addresses.indexOf(old), a);
            setDefault(r.user, a, r.b("isDefault") || Boolean.TRUE.equals(old.get("isDefault")));
            r.msg = "修改成功";
            return null;
        });
        s.route("/v1/customerAddr/deleteOne", true, r -> {
            Map<String, Object> a = AccountApi.own(r.user.addresses, r.s("uuid"), "地址不存在");
            r.user.addresses.remove(a);
            if (Boolean.TRUE.equals(a.get("isDefault")) && !r.user.addresses.isEmpty()) setDefault(r.user, r.user.addresses.get(0), true);
            return null;
        });
        s.route("/v1/customerAddr/updateDefault", true, r -> {
            setDefault(r.user, AccountApi.own(r.user.addresses, r.s("uuid"), "地址不存在"), true);
            return null;
        });

        // ---- the user's coupons: status 0 unused, 1 used, 2 expired, 3 reclaimed ----
        s.route("/record/coupon", true, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : r.user.coupons)
                if (couponStatus(c) == r.i("status", 0)) { Map<String, Object> m = new java.util.LinkedHashMap<>(c); m.put("status", couponStatus(c)); rows.add(m); }
            return page(rows, r);
        });
        s.route("/record/couponExplain", true, r -> {
            Map<String, Object> tpl = st.couponTemplate(r.s("couponUuid"));
            if (tpl == null) throw new Fail("优惠券不存在");
            return row("useExplain", tpl.get("useExplain"), "officialExplain", tpl.get("officialExplain"));
        });
    }

    static int couponStatus(Map<String, Object> c) {
        int s = (int) lng(c.get("status"));
        return s == 0 && parse(str(c.get("endTime"))) < now() ? 2 : s;
    }

    private static List<Map<String, Object>> month(User u, String month) {
        String prefix = month.length() >= 7 ? month.substring(0, 7) : month;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : u.pointLog) if (str(p.get("getTime")).startsWith(prefix)) out.add(p);
        return out;
    }

    private static Map<String, Object> item(State st, String kind, Req r) {
        Map<String, Object> m = find(list(st.data.get(kind)), "uuid", r.s("uuid"));
        if (m == null) throw new Fail("商品不存在");
        return m;
    }

    private static Map<String, Object> shopCoupon(State st, Map<String, Object> c) {
        Map<String, Object> tpl = st.couponTemplate(str(c.get("couponUuid")));
        return row("uuid", c.get("uuid"), "name", tpl.get("name"), "price", c.get("price"), "reduction", tpl.get("reduction"),
                "threshold", tpl.get("threshold"), "stock", c.get("stock"), "useExplain", tpl.get("useExplain"),
                "officialExplain", tpl.get("officialExplain"), "comment", c.get("comment"));
    }

    /** Why the user can't exchange this item now, or null. */
    private static String refusal(User u, Map<String, Object> item) {
        int count = 0;
        for (Map<String, Object> e : u.exchanges) if (str(item.get("uuid")).equals(e.get("itemUuid"))) count++;
        if (lng(item.get("stock")) <= 0) return "库存不足";
        if (count >= lng(item.get("limit"))) return "每人限兑" + lng(item.get("limit")) + "次，您已达到兑换上限";
        if (u.points < lng(item.get("price"))) return "积分不足";
        return null;
    }

    private static Object limit(User u, Map<String, Object> item) {
        String why = refusal(u, item);
        return row("canExchangeLimit", why == null, "msg", why == null ? "" : why);
    }

    /** Takes the points and one from stock; answers the new exchange record. */
    private static Map<String, Object> take(State st, User u, Map<String, Object> item, int type, String name) {
        String why = refusal(u, item);
        if (why != null) throw new Fail(why);
        long price = lng(item.get("price"));
        item.put("stock", lng(item.get("stock")) - 1);
        st.points(u, -price, "兑换" + name);
        Map<String, Object> rec = row("uuid", st.id("ex"), "itemUuid", item.get("uuid"), "type", type, "name", name, "price", price,
                "cTime", fmt(now()), "ctime", fmt(now()), "detail", (type == 0 ? "兑换优惠券：" : "兑换商品：") + name);
        u.exchanges.add(0, rec);
        return rec;
    }

    private static Map<String, Object> address(Req r) {
        return row("name", r.need("name", "请输入收货人姓名"), "mobile", AccountApi.mobile(r), "provinceName", r.need("provinceName", "请选择所在地区"),
                "cityName", r.need("cityName", "请选择所在地区"), "districtName", r.s("districtName"), "detail", r.need("detail", "请输入详细地址"), "isDefault", false);
    }

    private static void setDefault(User u, Map<String, Object> a, boolean on) {
        if (on) for (Map<String, Object> x : u.addresses) x.put("isDefault", false);
        a.put("isDefault", on);
        u.addresses.sort((x, y) -> Boolean.compare(Boolean.TRUE.equals(y.get("isDefault")), Boolean.TRUE.equals(x.get("isDefault"))));
    }
}
