// Stand-in for the app's backend server, which can't be had here: the chargers (played plainly from the time since start), charging orders and their records.
package server;

import server.State.Order;
import server.State.User;
import server.StubServer.Fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class ChargeApi {
    static void register(StubServer s, State st) {
        s.route("/v2/charge/beginCharge", false, r -> {
            Object[] g = gun(st, r.need("orCode", "请扫描或输入充电桩编号"));
            Map<String, Object> station = map(g[0]), pile = map(g[1]), gun = map(g[2]);
            usable(gun);
            return row("parkName", station.get("name"), "pileNum", pile.get("pileNum"), "pileType", pile.get("type"),
                    "operatorId", station.get("operatorId"), "gunId", gun.get("gunId"), "otherStr", station.get("uuid"),
                    "ratedPower", pile.get("ratedPower"), "spaceNum", gun.get("spaceNum"));
        });
        s.route("/v2/charge/charge", true, r -> {
            Object[] g = gun(st, r.need("gunId", "充电枪编号不能为空"));
            Map<String, Object> station = map(g[0]), pile = map(g[1]), gun = map(g[2]);
            if (!r.s("operatorId").isEmpty() && !r.s("operatorId").equals(station.get("operatorId"))) throw new Fail("充电桩信息有误，请重新扫码");
            usable(gun);
            if (r.user.available() <= 0) throw new Fail("账户余额不足，请先充值");
            for (Order o : st.orders.values())
                if (o.userUuid.equals(r.user.uuid) && o.status == 0) { refresh(st, o); if (o.status == 0) throw new Fail("您有正在进行的充电订单"); }
            Order o = new Order();
            o.uuid = st.id("co");
            o.orderNum = st.number("CD");
            o.userUuid = r.user.uuid;
            o.stationUuid = str(station.get("uuid"));
            o.gunId = str(gun.get("gunId"));
            o.pileNum = str(pile.get("pileNum"));
            o.pileType = (int) lng(pile.get("type"));
            o.operatorId = str(station.get("operatorId"));
            o.carCode = r.s("carCode");
            o.kw = num(pile.get("ratedPower"));
            o.volt = num(pile.get("ratedVoltage"));
            o.startSoc = 20 + st.rnd.nextInt(20);
            o.begin = now();
            gun.put("status", 3);
            st.orders.put(o.uuid, o);
            return o.orderNum;
        });
        s.route("/v3/charge/chargePolling", true, r -> {
            Order o = order(st, r.user, r.s("orderNum"));
            refresh(st, o);
            long now = o.status == 1 ? o.end : now();
            boolean starting = o.status == 0 && now < chargeStart(st, o);
            double watts = o.status == 0 && !starting ? o.kw * 1000 : 0;
            int soc = soc(st, o);
            long remain = watts == 0 ? 0 : Math.round((100 - soc) / 100.0 * num(st.cfg.get("batteryWh")) / watts * 60);
            return row("orderNum", o.orderNum, "type", o.pileType, "status", starting ? 2 : o.status, "chargePower", watts,
                    "remainChargeTime", remain, "chargeMoney", o.money, "degree", o.degree,
                    "chargeTime", Math.max(0, (now - chargeStart(st, o)) / 60_000), "soc", soc,
                    "currentOutputCurrent", o.volt == 0 ? 0 : Math.round(watts / o.volt * 10));
        });
        s.route("/v2/charge/endCharge", true, r -> {
            Order o = order(st, r.user, r.s("orderNum"));
            refresh(st, o);
            if (o.status == 1) throw new Fail("该订单已结束充电");
            finish(st, o, now(), 0);
            r.msg = "已停止充电";
            return null;
        });
        s.route("/charge/charging", true, r -> {
            Order o = order(st, r.user, r.s("uuid"));
            refresh(st, o);
            return row("status", o.status, "remark", o.status == 0 ? "充电中" : "充电已结束");
        });
        s.route("/v2/record/charge", true, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Order o : st.orders.values())
                if (o.userUuid.equals(r.user.uuid)) {
                    refresh(st, o);
                    if (r.s("status").isEmpty() || r.i("status", -1) == o.status) rows.add(0, orderRow(st, o));
                }
            return page(rows, r);
        });
        s.route("/v2/record/chargeOne", true, r -> {
            Order o = order(st, r.user, r.s("uuid"));
            refresh(st, o);
            return orderRow(st, o);
        });
        s.route("/record/chargeOrderOne", true, r -> {
            Order o = order(st, r.user, r.s("uuid"));
            refresh(st, o);
            if (o.status != 1) return null;
            long paid = 0;
            for (Map<String, Object> p : o.payDetails) paid += lng(p.get("money"));
            return row("num", o.orderNum, "payType", 0, "payTime", fmt(o.end), "payStatus", 0, "chargeMoney", o.money,
                    "isDiscount", 0, "discountDetails", new ArrayList<>(), "paidMoney", paid, "payDetails", o.payDetails);
        });
        s.route("/v2/record/chargeRecordDetail", true, r -> {
            Order o = order(st, r.user, r.s("uuid"));
            refresh(st, o);
            return o.segments;
        });
    }

    /** The gun a scanned or typed code names: the code itself, or the last part of a URL / "no=" query. */
    static Object[] gun(State st, String code) {
        String c = code.trim();
        if (c.contains("=")) c = c.substring(c.lastIndexOf('=') + 1);
        else if (c.contains("/")) c = c.substring(c.lastIndexOf('/') + 1);
        Object[] g = st.guns.get(c);
        if (g == null) throw new Fail("未找到该充电桩，请核对编号");
        return g;
    }

    private static void usable(Map<String, Object> gun) {
        switch ((int) lng(gun.get("status"))) {
            case 0: throw new Fail("充电桩离线，请更换其他充电桩");
            case 3: throw new Fail("该充电枪正在使用中");
            case 4: throw new Fail("该充电枪已被预约");
            case 255: throw new Fail("充电桩故障，请更换其他充电桩");
            default:
        }
    }

    static Order order(State st, User u, String key) {
        for (Order o : st.orders.values())
            if (o.userUuid.equals(u.uuid) && (o.uuid.equals(key) || o.orderNum.equals(key))) return o;
        throw new Fail("订单不存在");
    }

    static Map<String, Object> orderRow(State st, Order o) {
        return row("uuid", o.uuid, "orderNum", o.orderNum, "status", o.status, "parkName", st.station(o.stationUuid).get("name"),
                "pileNum", o.pileNum, "pileType", o.pileType, "gunId", o.gunId, "carCode", o.carCode, "beginTime", fmt(o.begin),
                "endTime", o.status == 1 ? fmt(o.end) : "", "duration", ((o.status == 1 ? o.end : now()) - o.begin) / 1000,
                "degree", o.degree, "totalMoney", o.money, "stopReason", o.stopReason);
    }

    private static long chargeStart(State st, Order o) { return o.begin + lng(st.cfg.get("chargeStartSeconds")) * 1000; }

    private static int soc(State st, Order o) { return (int) Math.min(100, o.startSoc + o.degree * 100 / Math.max(1, lng(st.cfg.get("batteryWh")))); }

    /** Recomputes a running order; it ends by itself when the battery is full or the money reaches the balance. */
    static void refresh(State st, Order o) {
        if (o.status != 0) return;
        long now = now();
        compute(st, o, now);
        User u = st.users.get(o.userUuid);
        if (soc(st, o) >= 100) finish(st, o, now, 2);
        else if (o.money >= u.available()) finish(st, o, now, 1);
    }

    /** Energy and money from the charge start up to 'until', split at the tariff's period boundaries. */
    static void compute(State st, Order o, long until) {
        List<Map<String, Object>> periods = st.tariff(st.station(o.stationUuid));
        o.segments = new ArrayList<>();
        double wh = 0;
        long money = 0;
        for (long t = chargeStart(st, o); t < until; ) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            Map<String, Object> p = periods.get(0);
            for (Map<String, Object> q : periods)
                if (StationApi.minutes(q.get("start")) <= minute && minute < StationApi.minutes(q.get("end"))) p = q;
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            long periodEnd = c.getTimeInMillis() + StationApi.minutes(p.get("end")) * 60_000L;
            long end = Math.min(until, Math.max(periodEnd, t + 1000));
            double segWh = o.kw * 1000 * (end - t) / 3_600_000.0;
            long total = lng(p.get("discount")) > 0 ? lng(p.get("discount")) : lng(p.get("elect")) + lng(p.get("service"));
            long elect = Math.min(lng(p.get("elect")), total), service = total - elect;
            long eMoney = Math.round(segWh * elect / 1000), sMoney = Math.round(segWh * service / 1000);
            o.segments.add(row("beginTime", fmt(t), "endTime", fmt(end), "degree", Math.round(segWh), "electPrice", elect,
                    "servicePrice", service, "electMoney", eMoney, "serviceMoney", sMoney));
            wh += segWh;
            money += eMoney + sMoney;
            t = end;
        }
        o.degree = Math.round(wh);
        o.money = money;
    }

    /** Ends the order: frees the gun, takes the money from the wallet, gives points, tells the user. */
    static void finish(State st, Order o, long until, int reason) {
        compute(st, o, until);
        User u = st.users.get(o.userUuid);
        o.money = Math.min(o.money, u.available());
        o.status = 1;
        o.end = until;
        o.stopReason = reason;
        map(st.guns.get(o.gunId)[2]).put("status", 1);
        o.payDetails = st.pay(u, o.money, "充电消费");
        st.points(u, o.money / 100, "充电奖励");
        st.message(u, "充电完成", String.format("订单%s已结束，充电%.3f度，消费%.2f元。", o.orderNum, o.degree / 1000.0, o.money / 100.0),
                "com.braviria.ryc.ui.charge.OrderDetailsActivity", o.uuid);
    }
}
