// Stand-in for the app's backend server, which can't be had here: invoices over finished charging orders.
package server;

import server.State.Order;
import server.State.User;
import server.StubServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class InvoiceApi {
    static void register(StubServer s, State st) {
        s.route("/app/v1/invoiceRecord/queryChargeOrderPage", true, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Order o : invoiceable(st, r.user)) rows.add(0, orderRow(st, o));
            return page(rows, r);
        });
        s.route("/app/v1/invoiceRecord/invoiceApply", true, r -> {
            Map<String, Object> b = r.jmap();
            String company = str(b.get("companyName")).trim(), mobile = str(b.get("mobile")).trim(), email = str(b.get("email")).trim();
            int type = (int) lng(b.get("type"));
            if (company.isEmpty()) throw new Fail("请填写发票抬头");
            if (type == 1 && str(b.get("taxNum")).trim().isEmpty()) throw new Fail("请填写税号");
            if (mobile.isEmpty()) throw new Fail("请填写手机号码");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("请填写正确的电子邮箱");
            List<Order> chosen = new ArrayList<>(), open = invoiceable(st, r.user);
            long fen = 0;
            for (Map<String, Object> item : list(b.get("list"))) {
                Order o = null;
                for (Order x : open) if (x.uuid.equals(str(item.get("chargeRecordUuid"))) || x.orderNum.equals(str(item.get("chargeOrderNum")))) o = x;
                if (o == null || chosen.contains(o)) throw new Fail("订单不可开票，请重新选择");
                chosen.add(o);
                fen += o.money;
            }
            if (chosen.isEmpty()) throw new Fail("请选择开票订单");
            List<String> uuids = new ArrayList<>();
            for (Order o : chosen) { o.invoiced = true; uuids.add(o.uuid); }
            String now = fmt(now());
            Map<String, Object> inv = row("uuid", st.id("inv"), "userUuid", r.user.uuid, "cTime", now, "uTime", now, "status", 2,
                    "type", type, "companyName", company, "taxNum", str(b.get("taxNum")), "bankName", str(b.get("bankName")),
                    "bankAccount", str(b.get("bankAccount")), "address", str(b.get("address")), "telephone", str(b.get("telephone")),
                    "remark", str(b.get("remark")), "mobile", mobile, "email", email, "faceMoney", fen / 100.0,
                    "orderCount", chosen.size(), "orderUuids", uuids);
            st.invoices.add(0, inv);
            r.msg = "开票申请已提交";
            return inv.get("uuid");
        });
        s.route("/app/v1/invoiceRecord/queryInvoiceRecordPage", true, r -> page(WalletApi.userRows(st.invoices, r.user), r));
        s.route("/app/v1/invoiceRecord/queryOneInvoiceRecord", true, r -> AccountApi.own(WalletApi.userRows(st.invoices, r.user), r.s("uuid"), "发票不存在"));
        s.route("/app/v1/invoiceRecord/pageInvoiceChargeRecordRlt", true, r -> {
            Map<String, Object> inv = AccountApi.own(WalletApi.userRows(st.invoices, r.user), r.s("uuid"), "发票不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object id : (List<?>) inv.get("orderUuids")) rows.add(orderRow(st, st.orders.get(str(id))));
            return page(rows, r);
        });
    }

    /** The user's finished, paid and not yet invoiced orders, oldest first. */
    private static List<Order> invoiceable(State st, User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : st.orders.values()) {
            if (o.userUuid.equals(u.uuid)) ChargeApi.refresh(st, o);
            if (o.userUuid.equals(u.uuid) && o.status == 1 && !o.invoiced && o.money > 0) out.add(o);
        }
        return out;
    }

    private static Map<String, Object> orderRow(State st, Order o) {
        Map<String, Object> m = ChargeApi.orderRow(st, o);
        m.put("payTime", fmt(o.end));
        m.put("ctime", fmt(o.end));
        m.put("balance", o.money);
        return m;
    }
}
