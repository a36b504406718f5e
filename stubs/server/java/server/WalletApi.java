// Stand-in for the app's backend server, which can't be had here: the wallet, recharge orders (unpaid unless a test marks them paid), prepaid cards, gift codes, records and refunds.
package server;

import server.State.User;
import server.StubServer.Fail;
import server.StubServer.Req;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class WalletApi {
    static void register(StubServer s, State st) {
        s.route("/charge/balance", true, r -> row("available", r.user.available(), "freeze", r.user.freeze, "increment", r.user.increment,
                "card", r.user.card, "cash", r.user.cash, "balance", r.user.available() + r.user.freeze));
        s.route("/charge/createOrderByAli", true, r -> {
            Map<String, Object> o = newRecharge(st, r, 0);
            String biz = StubServer.GSON.toJson(row("out_trade_no", o.get("orderNo"), "total_amount", String.format("%.2f", lng(o.get("money")) / 100.0),
                    "subject", "账户充值", "product_code", "QUICK_MSECURITY_PAY"));
            String unsigned = "app_id=" + st.cfg.get("aliAppId") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(fmt(now()), "UTF-8") + "&version=1.0";
            // The sign appended here is only a SHA-256 digest of the unsigned string, made with no
            // key, whereas Alipay's sign_type=RSA2 calls for an RSA signature over SHA-256 made
            // with the merchant's private key, so Alipay itself would reject this order string;
            // only a client that passes it on without checking gets through.
            return row("orderNo", o.get("orderNo"), "orderString", unsigned + "&sign=" + digest("SHA-256", unsigned));
        });
        s.route("/charge/createOrderByWx", true, r -> {
            Map<String, Object> o = newRecharge(st, r, 1);
            Map<String, Object> wx = row("appId", st.cfg.get("wxAppId"), "partnerId", st.cfg.get("wxPartnerId"),
                    "prepayId", "wx" + digest("MD5", str(o.get("orderNo"))).substring(0, 28), "packageValue", "Sign=WXPay",
                    "nonceStr", digest("MD5", o.get("orderNo") + ":" + st.rnd.nextLong()), "timeStamp", String.valueOf(now() / 1000));
            // This stub signs with an MD5 digest of the sorted fields and no merchant key, and its
            // prepayId is derived from the order number; WeChat Pay's MD5 sign appends "&key=" and
            // the merchant's API key before hashing, and its prepay ids come from WeChat's own
            // unified order call, so this sign would not pass WeChat's check.
            wx.put("sign", digest("MD5", "appid=" + wx.get("appId") + "&noncestr=" + wx.get("nonceStr") + "&package=Sign=WXPay&partnerid="
                    + wx.get("partnerId") + "&prepayid=" + wx.get("prepayId") + "&timestamp=" + wx.get("timeStamp")).toUpperCase());
            return row("orderNo", o.get("orderNo"), "wx", wx);
        });
        s.route("/charge/aliQuery", true, r -> query(st, r, 0));
        s.route("/charge/wxQuery", true, r -> query(st, r, 1));
        s.route("/charge/rechargeByCardNew", true, r -> {
            Map<String, Object> in = map(StubServer.GSON.fromJson(Des.decrypt(str(r.jmap().get("data"))), Map.class));
            Map<String, Object> card = find(list(st.data.get("prepaidCards")), "id", str(in.get("id")).trim());
            if (card == null || !str(card.get("pwd")).equals(str(in.get("cardPwd")).trim())) throw new Fail("卡号或密码错误");
            if (!st.usedCards.add(str(card.get("id")))) throw new Fail("该充值卡已被使用");
            long money = lng(card.get("money"));
            st.credit(r.user, "card", money, "充值卡充值");
            Map<String, Object> rec = row("uuid", st.id("cr"), "num", card.get("id"), "money", money, "payTime", fmt(now()), "outNum", st.number("KC"));
            r.user.cardRecords.add(0, rec);
            return row("money", money, "uuid", rec.get("uuid"));
        });
        s.route("/charge/rechargeByGiftBagCode", true, r -> {
            String code = Des.decrypt(str(r.jmap().get("enCode"))).trim();
            Map<String, Object> gift = find(list(st.data.get("giftCodes")), "code", code);
            if (gift == null) throw new Fail("兑换码无效");
            if (!st.usedCodes.add(code)) throw new Fail("该兑换码已被使用");
            long money = lng(gift.get("money"));
            bonus(st, r.user, money, "兑换码充值");
            return row("money", money);
        });

        // ---- records ----
        s.route("/charge/record", true, r -> page(paidRecharges(st, r.user), r));
        s.route("/charge/one", true, r -> {
            for (Map<String, Object> o : paidRecharges(st, r.user))
                if (str(o.get("uuid")).equals(r.s("uuid"))) return o;
            throw new Fail("记录不存在");
        });
        s.route("/charge/cardRecord", true, r -> page(r.user.cardRecords, r));
        s.route("/charge/cardOne", true, r -> AccountApi.own(r.user.cardRecords, r.s("uuid"), "记录不存在"));
        s.route("/charge/incrementRecord", true, r -> page(r.user.giftRecords, r));
        s.route("/record/balance", true, r -> page(r.user.ledger, r));
        s.route("/record/totalChange", true, r -> {
            long in = 0, out = 0;
            for (Map<String, Object> l : r.user.ledger) if (lng(l.get("type")) == 1) in += lng(l.get("totalMoney")); else out += lng(l.get("totalMoney"));
            return row("inTotal", in, "outTotal", out);
        });

        // ---- refunds: a request freezes the cash balance (status 0 pending); cancelling restores it ----
        s.route("/v3/refund/do", true, r -> {
            User u = r.user;
            for (Map<String, Object> f : st.refunds)
                if (u.uuid.equals(f.get("userUuid")) && lng(f.get("status")) == 0) throw new Fail("您有退款申请正在处理中");
            if (u.cash <= 0) throw new Fail("暂无可退款金额，赠送金额和充值卡金额不可退款");
            Map<Integer, Long> traced = traceable(st, u);
            long left = u.cash;
            List<Map<String, Object>> refunds = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : traced.entrySet()) {
                long take = Math.min(left, e.getValue());
                if (take > 0) { refunds.add(row("type", e.getKey(), "refundMoney", take)); left -= take; }
            }
            if (left > 0) return row("status", 0, "money", u.cash, "errorMsg", "部分余额无法原路退回，请提交人工审核");
            return row("status", 2, "money", u.cash, "refunds", refunds);
        });
        s.route("/v3/refund/doMany", true, r -> {
            List<?> items = r.json instanceof List ? (List<?>) r.json : new ArrayList<>();
            Map<Integer, Long> traced = traceable(st, r.user);
            long sum = 0;
            for (Object o : items) {
                Map<String, Object> m = map(o);
                long money = lng(m.get("refundMoney"));
                if (money <= 0 || money > traced.getOrDefault((int) lng(m.get("type")), 0L)) throw new Fail("退款金额有误，请重新申请");
                sum += money;
            }
            if (sum <= 0 || sum > r.user.cash) throw new Fail("退款金额有误，请重新申请");
            for (Object o : items) refund(st, r.user, lng(map(o).get("refundMoney")), (int) lng(map(o).get("type")), "原路退回");
            r.msg = "退款申请已提交";
            return null;
        });
        s.route("/v21/refund/personal", true, r -> {
            r.need("name", "请输入姓名");
            if (r.s("bankNum").isEmpty() && r.s("aliAccount").isEmpty() && r.s("wxAccount").isEmpty()) throw new Fail("请填写收款账户");
            if (r.user.cash <= 0) throw new Fail("暂无可退款金额");
            Map<String, Object> f = refund(st, r.user, r.user.cash, -1, r.s("artisticReason"));
            for (String k : new String[]{"idCardImgUrl", "name", "bankNum", "bankName", "aliAccount", "wxAccount"}) f.put(k, r.s(k));
            r.msg = "退款申请已提交，请等待人工审核";
            return null;
        });
        s.route("/refund/list", true, r -> page(userRows(st.refunds, r.user), r));
        s.route("/refund/one", true, r -> AccountApi.own(userRows(st.refunds, r.user), r.s("uuid"), "退款记录不存在"));
        s.route("/refund/cancel", true, r -> {
            Map<String, Object> f = AccountApi.own(userRows(st.refunds, r.user), r.s("uuid"), "退款记录不存在");
            if (lng(f.get("status")) != 0) throw new Fail("该退款申请无法取消");
            f.put("status", 3);
            f.put("utime", fmt(now()));
            r.user.freeze -= lng(f.get("money"));
            r.user.cash += lng(f.get("money"));
            r.msg = "已取消退款";
            return null;
        });
    }

    private static Map<String, Object> newRecharge(State st, Req r, int type) {
        long money = r.i("money", 0), min = lng(st.cfg.get("minRecharge"));
        if (money < min) throw new Fail(String.format("充值金额最少应为%d元", min / 100));
        Map<String, Object> o = row("orderNo", st.number(type == 0 ? "ALI" : "WX"), "uuid", st.id("rc"), "userUuid", r.user.uuid,
                "type", type, "money", money, "ctime", fmt(now()), "paid", false, "credited", false);
        st.recharges.put(str(o.get("orderNo")), o);
        return o;
    }

    /** Answers the recharge record uuid once paid (crediting the balance on the first paid query), "" while unpaid. */
    private static Object query(State st, Req r, int type) {
        Map<String, Object> o = st.recharges.get(r.s("orderNum"));
        if (o == null || !r.user.uuid.equals(o.get("userUuid")) || lng(o.get("type")) != type) throw new Fail("订单不存在");
        if (!Boolean.TRUE.equals(o.get("paid"))) { r.msg = "支付处理中"; return ""; }
        if (!Boolean.TRUE.equals(o.get("credited"))) {
            o.put("credited", true);
            o.put("payTime", fmt(now()));
            long money = lng(o.get("money"));
            st.credit(r.user, "cash", money, type == 0 ? "支付宝充值" : "微信充值");
            Map<String, Object> a = map(st.data.get("rechargeActivity"));
            long bonus = 0;
            if (ActivityApi.active(a)) for (Map<String, Object> d : list(a.get("detail")))
                if (money >= lng(d.get("threshold"))) bonus = Math.max(bonus, lng(d.get("totalCount")));
            if (bonus > 0) bonus(st, r.user, bonus, "充值赠送");
        }
        return o.get("uuid");
    }

    /** Gift money: goes to the "increment" part of the wallet and its record list. */
    static void bonus(State st, User u, long money, String detail) {
        st.credit(u, "increment", money, detail);
        u.giftRecords.add(0, row("uuid", st.id("gr"), "detail", detail, "payTime", fmt(now()), "money", money));
    }

    private static List<Map<String, Object>> paidRecharges(State st, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : st.recharges.values())
            if (u.uuid.equals(o.get("userUuid")) && Boolean.TRUE.equals(o.get("credited")))
                out.add(0, row("uuid", o.get("uuid"), "type", o.get("type"), "money", o.get("money"), "num", o.get("orderNo"), "payTime", o.get("payTime")));
        return out;
    }

    /** Cash that can go back the way it came: paid recharges per channel (0 Alipay, 1 WeChat) less refunds not cancelled. */
    private static Map<Integer, Long> traceable(State st, User u) {
        Map<Integer, Long> m = new LinkedHashMap<>();
        for (Map<String, Object> o : paidRecharges(st, u)) m.merge((int) lng(o.get("type")), lng(o.get("money")), Long::sum);
        for (Map<String, Object> f : userRows(st.refunds, u))
            if (lng(f.get("status")) != 3) m.merge((int) lng(f.get("automaticType")), -lng(f.get("money")), Long::sum);
        return m;
    }

    private static Map<String, Object> refund(State st, User u, long money, int type, String remark) {
        u.cash -= money;
        u.freeze += money;
        Map<String, Object> f = row("uuid", st.id("rf"), "userUuid", u.uuid, "number", st.number("TK"), "money", money, "status", 0,
                "ctime", fmt(now()), "utime", "", "remark", remark, "automaticType", type, "automaticOrderNum", "");
        st.refunds.add(0, f);
        return f;
    }

    static List<Map<String, Object>> userRows(List<Map<String, Object>> rows, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : rows) if (u.uuid.equals(m.get("userUuid"))) out.add(m);
        return out;
    }
}
