// Stand-in for the app's backend server, which can't be had here: accounts, SMS codes, profile, cars, feedback, uploads and app settings.
package server;

import server.State.User;
import server.StubServer.Fail;
import server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.State.*;

final class AccountApi {
    static final String PLATE = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$";

    static void register(StubServer s, State st) {
        // ---- SMS codes, registration, login, passwords ----
        s.route("/customer/sendCodeBefore", false, r -> {
            String t = UUID.randomUUID().toString().replace("-", "");
            st.smsTokens.add(t);
            r.outHeaders.put("Set-Cookie", "SMSSESSION=" + t + "; Path=/");
            return t;
        });
        s.route("/customer/sendCodeByRegistry", false, r -> sendCode(st, r, "registry"));
        s.route("/customer/sendCodeByForgotPwd", false, r -> sendCode(st, r, "forgot"));
        s.route("/customer/checkCode", false, r -> {
            st.checkSms(mobile(r), r.s("code"), "registry", false);
            r.msg = "验证成功";
            return null;
        });
        s.route("/customer/registry", false, r -> {
            String mobile = mobile(r), pwd = password(r.s("pwd"));
            if (st.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
            Map<String, Object> car = r.s("carCode").isEmpty() ? null : checkedCar(st, null, r.s("carCode").toUpperCase(), r.s("carTypeUuid"));
            st.checkSms(mobile, r.s("code"), "registry", true);
            User u = st.newUser(mobile, pwd);
            if (car != null) { car.put("commonType", 0); u.cars.add(car); }
            r.msg = "注册成功";
            return null;
        });
        s.route("/customer/login", false, r -> {
            String mobile = r.need("mobile", "用户名不能为空"), pwd = r.need("pwd", "密码不能为空");
            User u = st.userByMobile(mobile);
            if (u == null) throw new Fail("该手机号未注册");
            if (!u.pwd.equals(hash(pwd))) throw new Fail("密码错误");
            return row("authToken", st.login(u), "chargeCard", u.chargeCard, "expiredTime", fmt(now() + 30 * DAY),
                    "mobile", u.mobile, "name", u.name, "status", 1, "uuid", u.uuid);
        });
        s.route("/customer/findPwd", false, r -> {
            String mobile = mobile(r), pwd = password(r.s("pwd"));
            User u = st.userByMobile(mobile);
            if (u == null) throw new Fail("该手机号未注册");
            st.checkSms(mobile, r.s("code"), "forgot", true);
            u.pwd = hash(pwd);
            st.tokens.values().removeIf(u.uuid::equals);
            r.msg = "密码已重置，请重新登录";
            return null;
        });
        s.route("/customer/updatePwd", true, r -> {
            if (!r.user.pwd.equals(hash(r.s("oldPwd")))) throw new Fail("原密码错误");
            r.user.pwd = hash(password(r.s("newPwd")));
            r.msg = "密码修改成功";
            return null;
        });

        // ---- profile ----
        s.route("/customer/getInfo", true, r -> row("headUrl", r.user.headUrl, "name", r.user.name, "sex", r.user.sex, "birth", r.user.birth,
                "district", r.user.district, "mobile", r.user.mobile, "chargeCard", r.user.chargeCard));
        s.route("/customer/updateInfo", true, r -> {
            String v = r.need("param", "内容不能为空");
            switch (r.i("type", -1)) {
                case 0: r.user.headUrl = v; break;
                case 1: if (v.length() > 20) throw new Fail("昵称不能超过20个字"); r.user.name = v; break;
                case 2: if (!v.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("生日格式不正确"); r.user.birth = v; break;
                case 3: if (!v.equals("0") && !v.equals("1")) throw new Fail("性别不正确"); r.user.sex = v; break;
                case 4: r.user.district = v; break;
                default: throw new Fail("修改类型不正确");
            }
            return null;
        });
        s.route("/customer/count", true, r -> {
            int unused = 0;
            for (Map<String, Object> c : r.user.coupons) if (MemberApi.couponStatus(c) == 0) unused++;
            return row("available", r.user.available(), "car", r.user.cars.size(), "collect", r.user.collects.size(), "coupon", unused);
        });
        s.route("/customerBehavior/pageView", false, r -> ++st.pageViews);
        s.route("/customer/checkUpdate", false, r -> {
            Map<String, Object> v = map(st.data.get("appVersion"));
            return row("version", v.get("version"), "isForce", v.get("isForce"), "content", v.get("content"),
                    "downloadUrl", st.url + "/files/app-" + str(v.get("version")) + ".apk");
        });

        // ---- feedback ----
        s.route("/customer/addSuggestion", true, r -> {
            String content = r.s("imageStr").isEmpty() ? r.need("content", "请输入反馈内容") : r.s("content");
            r.user.feedback.add(0, row("uuid", st.id("fb"), "type", r.i("type", 0), "status", 0, "ctime", fmt(now()),
                    "content", content, "imageStr", r.s("imageStr"), "reply", ""));
            r.msg = "提交成功，感谢您的反馈";
            return null;
        });
        s.route("/customer/getListSuggestion", true, r -> page(r.user.feedback, r));
        s.route("/customer/getOneSuggestion", true, r -> own(r.user.feedback, r.s("uuid"), "反馈不存在"));

        // ---- uploads ----
        s.route("/upload/img", false, r -> {
            if (r.files.isEmpty()) throw new Fail("请选择图片");
            byte[] b = r.files.values().iterator().next();
            boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N';
            return st.store(st.id("img") + (png ? ".png" : ".jpg"), png ? "image/png" : "image/jpeg", b);
        });
        s.route("/upload/exception", false, r -> {   // the app's crash logs
            st.crashes.add(row("type", r.i("type", 0), "happenTime", r.s("happenTime"), "remark", r.need("remark", "缺少异常信息")));
            return null;
        });
        s.route("/upload/business", false, r -> {
            Map<String, Object> a = row("uuid", st.id("biz"), "companyName", r.s("companyName"),
                    "contactName", r.need("contactName", "请输入联系人"), "contactMobile", r.need("contactMobile", "请输入联系电话"),
                    "intention", r.s("intention"), "ctime", fmt(now()), "userUuid", r.user == null ? "" : r.user.uuid);
            List<String> urls = new ArrayList<>();
            for (byte[] f : r.files.values()) urls.add(st.store(st.id("biz") + ".bin", "application/octet-stream", f));
            a.put("files", urls);
            st.business.add(a);
            r.msg = "提交成功，我们会尽快与您联系";
            return null;
        });

        // ---- app settings ----
        s.route("/properties/getAllProperties", false, r -> map(st.data.get("properties")));
        s.route("/properties/getAndroidMapType", false, r -> lng(st.data.get("androidMapType")));
        s.route("/properties/getHomeColor", false, r -> str(st.data.get("homeColor")));
        s.route("/properties/getIconInfo", false, r -> {
            Map<String, Object> icon = map(map(st.data.get("iconInfo")).get(r.s("type")));
            return icon.isEmpty() ? row("status", 0) : icon;
        });
        for (String vendor : new String[]{"Huawei", "Xiaomi", "Oppo", "Vivo"})
            s.route("/properties/getCancelAccountIconVersion" + vendor, false, r -> str(map(st.data.get("cancelAccountVersion")).get(vendor.toLowerCase())));
        s.route("/properties/getInvoiceRemark", false, r -> row("invoiceRemark", st.data.get("invoiceRemark")));
        s.route("/properties/getInvitationActivityRemark", false, r -> map(st.data.get("invitationRemark")));

        // ---- cars ----
        s.route("/carType/makerList", false, r -> list(st.data.get("carMakers")));
        s.route("/car/carList", true, r -> {
            List<Map<String, Object>> out = new ArrayList<>(r.user.cars);
            out.sort((a, b) -> Long.compare(lng(a.get("commonType")), lng(b.get("commonType"))));
            return out;
        });
        s.route("/car/check", false, r -> { plate(st, null, r.s("carCode").toUpperCase()); return null; });
        s.route("/car/addCar", true, r -> {
            Map<String, Object> car = checkedCar(st, null, r.s("carCode").toUpperCase(), r.s("carTypeUuid"));
            setCommon(r.user, car, r.user.cars.isEmpty() ? 0 : r.i("commonType", 1));
            r.user.cars.add(car);
            return car.get("uuid");
        });
        s.route("/car/updateCar", true, r -> {
            Map<String, Object> old = own(r.user.cars, r.s("uuid"), "车辆不存在");
            Map<String, Object> car = checkedCar(st, old, r.s("carCode").toUpperCase(), r.s("carTypeUuid"));
            car.put("uuid", old.get("uuid"));
            r.user.cars.set(r.user.cars.indexOf(old), car);
            setCommon(r.user, car, r.i("commonType", 1));
            return null;
        });
        s.route("/car/delCar", true, r -> { r.user.cars.remove(own(r.user.cars, r.s("uuid"), "车辆不存在")); return null; });
    }

    private static Object sendCode(State st, Req r, String purpose) {
        String mobile = mobile(r);
        if (!st.smsTokens.remove(r.s("token"))) throw new Fail("请求已失效，请重新获取验证码");
        boolean known = st.userByMobile(mobile) != null;
        if ("registry".equals(purpose) && known) throw new Fail("该手机号已注册");
        if ("forgot".equals(purpose) && !known) throw new Fail("该手机号未注册");
        String code = String.format("%06d", st.rnd.nextInt(1_000_000));
        st.sms.put(mobile, new String[]{code, purpose, String.valueOf(now())});
        System.out.println("SMS to " + mobile + ": " + code);
        r.msg = "验证码已发送";
        return null;
    }

    static String mobile(Req r) {
        String m = r.need("mobile", "请输入手机号码");
        if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return m;
    }

    private static String password(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20) throw new Fail("密码长度应为6-20位");
        return pwd;
    }

    /** A row of the user's own list by uuid, or a refusal. */
    static Map<String, Object> own(List<Map<String, Object>> rows, String uuid, String missing) {
        Map<String, Object> m = find(rows, "uuid", uuid);
        if (m == null) throw new Fail(missing);
        return m;
    }

    private static void plate(State st, Map<String, Object> self, String carCode) {
        if (!carCode.matches(PLATE)) throw new Fail("车牌号格式不正确");
        for (User u : st.users.values())
            for (Map<String, Object> c : u.cars)
                if (c != self && carCode.equals(c.get("carCode"))) throw new Fail("该车牌已被绑定");
    }

    private static Map<String, Object> checkedCar(State st, Map<String, Object> self, String carCode, String typeUuid) {
        plate(st, self, carCode);
        for (Map<String, Object> m : list(st.data.get("carMakers")))
            for (Map<String, Object> t : list(m.get("typeList")))
                if (str(t.get("uuid")).equals(typeUuid))
                    return row("uuid", st.id("car"), "carCode", carCode, "carTypeUuid", typeUuid, "maker", m.get("maker"),
                            "typeName", t.get("name"), "commonType", 1);
        throw new Fail("请选择车型");
    }

    /** commonType 0 = the usual car: only one car holds it. */
    private static void setCommon(User u, Map<String, Object> car, int commonType) {
        if (commonType == 0) for (Map<String, Object> c : u.cars) c.put("commonType", 1);
        car.put("commonType", commonType == 0 ? 0 : 1);
    }
}
