// Stand-in for the app's backend server, which can't be had here: the recharge promotion, the invitation activity and the red-packet rain.
package server;

import server.State.User;
import server.StubServer.Fail;
import server.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class ActivityApi {
    static void register(StubServer s, State st) {
        s.route("/activity/getRechargeOne", false, r -> {
            Map<String, Object> a = map(st.data.get("rechargeActivity"));
            return row("status", active(a) ? 1 : 0, "name", a.get("name"), "beginTime", a.get("beginTime"), "endTime", a.get("endTime"), "detail", a.get("detail"));
        });
        s.route("/activity/getInvitationOne", true, r -> {
            Map<String, Object> a = map(st.data.get("invitationActivity"));
            return active(a) ? a : null;
        });
        // The friends this user invited to the activity (seeded: the share link's card names the inviter, registration doesn't carry it here).
        s.route("/activity/getInvitationRecord", true, r -> invitees(st, r));
        s.route("/activity/getInvitationCount", true, r -> {
            long reward = lng(map(st.data.get("invitationActivity")).get("invitationCouponSum")), acquired = 0, getting = 0;
            List<Map<String, Object>> rows = invitees(st, r);
            for (Map<String, Object> i : rows) if (lng(i.get("status")) == 1) acquired += reward; else if (lng(i.get("status")) == 0) getting += reward;
            return row("acquired", acquired, "getting", getting, "invitationNum", rows.size(), "invitationSum", acquired + getting);
        });

        // ---- red-packet rain: daily windows, each giving 'count' packets per user, the amount drawn in the window's range ----
        s.route("/redPacketRain/getOne", true, r -> {
            Map<String, Object> a = rain(st);
            List<Map<String, Object>> windows = new ArrayList<>();
            for (Map<String, Object> w : list(a.get("windows")))
                windows.add(row("uuid", w.get("uuid"), "beginTime", today(w.get("begin")), "endTime", today(w.get("end")), "count", remaining(r.user, w)));
            return row("uuid", a.get("uuid"), "name", a.get("name"), "beginTime", today("00:00:00"),
                    "endTime", fmt(parse(today("23:59:59")) + (lng(a.get("days")) - 1) * DAY), "detailList", windows);
        });
        s.route("/redPacketRain/getFloatList", true, r -> {
            List<String> out = new ArrayList<>();
            for (User u : st.users.values())
                for (Map<String, Object> p : u.packets)
                    if (lng(p.get("money")) > 0) out.add(u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) + "抢到了" + String.format("%.2f元", lng(p.get("money")) / 100.0));
            for (Object o : (List<?>) rain(st).get("floatList")) out.add(str(o));
            return out;
        });
        s.route("/redPacketRain/checkHasPacket", true, r -> {
            Map<String, Object> w = window(st, r);
            if (remaining(r.user, w) <= 0) throw new Fail("本场红包雨次数已用完");
            return null;
        });
        s.route("/redPacketRain/receive", true, r -> {
            Map<String, Object> in = payload(r);
            if (!st.notices.add(str(in.get("noticeStr")))) throw new Fail("请勿重复提交");
            Map<String, Object> w;
            try { w = window(st, r); } catch (Fail f) { return row("status", 3, "msg", f.getMessage()); }
            if (remaining(r.user, w) <= 0) return row("status", 3, "msg", "本场红包雨次数已用完");
            Map<String, Object> a = rain(st);
            long money = lng(in.get("userGetCount")) <= 0 ? 0 : lng(w.get("minMoney")) + st.rnd.nextInt((int) (lng(w.get("maxMoney")) - lng(w.get("minMoney")) + 1));
            r.user.packets.add(0, row("uuid", st.id("rp"), "activityUuid", a.get("uuid"), "windowUuid", w.get("uuid"),
                    "day", today("00:00:00"), "utime", fmt(now()), "money", money));
            if (money == 0) return row("status", 2, "money", 0);
            WalletApi.bonus(st, r.user, money, "红包雨奖励");
            return row("status", 1, "money", money);
        });
        s.route("/redPacketRain/recordList", true, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : r.user.packets)
                if (lng(p.get("money")) > 0 && (r.s("activityUuid").isEmpty() || r.s("activityUuid").equals(p.get("activityUuid")))) out.add(p);
            return out;
        });
    }

    static boolean active(Map<String, Object> a) {
        long now = now();
        return parse(str(a.get("beginTime"))) <= now && now <= parse(str(a.get("endTime")));
    }

    private static Map<String, Object> rain(State st) { return map(st.data.get("redPacketRain")); }

    private static List<Map<String, Object>> invitees(State st, Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : list(st.data.get("invitations")))
            if (r.user.mobile.equals(i.get("inviter")) && r.s("activityUuid").equals(i.get("activityUuid"))) out.add(i);
        return out;
    }

    private static String today(Object hhmmss) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + hhmmss; }

    private static Map<String, Object> payload(Req r) {
        return map(StubServer.GSON.fromJson(Des.decrypt(str(r.jmap().get("data"))), Map.class));
    }

    /** The open window the DES payload names, or a refusal. */
    private static Map<String, Object> window(State st, Req r) {
        Map<String, Object> in = payload(r), a = rain(st);
        if (!str(a.get("uuid")).equals(str(in.get("uuid")))) throw new Fail("活动不存在");
        Map<String, Object> w = find(list(a.get("windows")), "uuid", str(in.get("detailUuid")));
        if (w == null) throw new Fail("场次不存在");
        long now = now();
        if (now < parse(today(w.get("begin"))) || now > parse(today(w.get("end")))) throw new Fail("本场红包雨未开始或已结束");
        return w;
    }

    private static long remaining(User u, Map<String, Object> w) {
        long used = 0;
        for (Map<String, Object> p : u.packets)
            if (str(w.get("uuid")).equals(p.get("windowUuid")) && today("00:00:00").equals(p.get("day"))) used++;
        return Math.max(0, lng(w.get("count")) - used);
    }
}
