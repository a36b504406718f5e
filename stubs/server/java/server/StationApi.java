// Stand-in for the app's backend server, which can't be had here: cities, station list and details, piles, favourites, banners and articles.
package server;

import server.State.User;
import server.StubServer.Fail;
import server.StubServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class StationApi {
    static void register(StubServer s, State st) {
        s.route("/park/cityList", false, r -> {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> c : list(st.data.get("cities"))) names.add(str(c.get("name")));
            return names;
        });
        s.route("/park/districtList", false, r -> {
            Map<String, Object> c = find(list(st.data.get("cities")), "name", r.s("city"));
            return c == null ? new ArrayList<>() : c.get("districts");
        });
        s.route("/v4/park/list", false, r -> page(search(st, r), r));
        s.route("/v5/park/parkOne", false, r -> {
            Map<String, Object> station = st.station(r.need("uuid", "站点不存在"));
            Map<String, Object> m = stationRow(st, station, r.user, r.d("latitude", 0), r.d("longitude", 0));
            List<String> images = new ArrayList<>();
            for (Object o : (List<?>) station.getOrDefault("images", new ArrayList<>())) images.add(str(o));
            for (String k : new String[]{"operateTime", "companyName", "servicePhone", "guide", "facility"}) m.put(k, station.get(k));
            m.put("imageList", images);
            m.put("dcPriceRuleList", lng(m.get("directCount")) > 0 ? priceRules(st, station) : new ArrayList<>());
            m.put("acPriceRuleList", lng(m.get("alternatingCount")) > 0 ? priceRules(st, station) : new ArrayList<>());
            return m;
        });
        s.route("/v2/park/pile", false, r -> {
            Map<String, Object> station = st.station(r.need("uuid", "站点不存在"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> pile : list(station.get("piles")))
                if (lng(pile.get("type")) == r.i("type", 1))
                    for (Map<String, Object> gun : list(pile.get("guns")))
                        rows.add(row("gunId", gun.get("gunId"), "pileNum", pile.get("pileNum"), "status", gun.get("status"),
                                "ratedPower", pile.get("ratedPower"), "ratedVoltage", pile.get("ratedVoltage"), "spaceNum", gun.get("spaceNum")));
            return page(rows, r);
        });
        s.route("/customer/collectPark", true, r -> {
            String uuid = st.station(r.need("uuid", "站点不存在")).get("uuid").toString();
            if (r.i("type", 0) == 0) { r.user.collects.add(uuid); r.msg = "收藏成功"; }
            else { r.user.collects.remove(uuid); r.msg = "已取消收藏"; }
            return null;
        });
        s.route("/customer/collectParkList", true, r -> collected(st, r.user, 0, 0));
        s.route("/v4/park/collectList", true, r -> collected(st, r.user, r.d("latitude", 0), r.d("longitude", 0)));

        s.route("/appmanage/queryAdvertisement", false, r -> list(st.data.get("banners")));
        s.route("/appmanage/queryQuickLink", false, r -> list(st.data.get("quickLinks")));
        s.route("/appmanage/pageArticle", false, r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : list(st.data.get("articles")))
                if ((r.s("positionId").isEmpty() || r.s("positionId").equals(str(a.get("positionId"))))
                        && (r.s("name").isEmpty() || str(a.get("name")).contains(r.s("name")))) rows.add(a);
            rows.sort(Comparator.comparing((Map<String, Object> a) -> str(a.get("ctime"))).reversed());
            return page(rows, r);
        });
        s.route("/appmanage/articleOne", false, r -> {
            Map<String, Object> a = find(list(st.data.get("articles")), "uuid", r.s("uuid"));
            if (a == null) throw new Fail("文章不存在");
            return a;
        });
    }

    /** Stations matching city and the one filter (type 1 radius km, 2 district, 3 gun type 0 DC / 1 AC, 0 keyword), nearest first. */
    static List<Map<String, Object>> search(State st, Req r) {
        double lat = r.d("latitude", 0), lon = r.d("longitude", 0);
        boolean knownCity = find(list(st.data.get("cities")), "name", r.s("city")) != null;
        String param = r.s("param");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> station : st.stations) {
            Map<String, Object> m = stationRow(st, station, r.user, lat, lon);
            if (knownCity && !r.s("city").equals(station.get("city"))) continue;
            switch (r.i("type", -1)) {
                case 1: if ((lat != 0 || lon != 0) && num(m.get("distance")) > r.d("param", Double.MAX_VALUE)) continue; break;
                case 2: if (!param.isEmpty() && !param.equals(station.get("district"))) continue; break;
                case 3: if (lng(m.get(param.equals("1") ? "alternatingCount" : "directCount")) == 0) continue; break;
                case 0: if (!str(station.get("name")).contains(param) && !str(station.get("address")).contains(param)) continue; break;
                default: break;
            }
            out.add(m);
        }
        out.sort(Comparator.comparingDouble(m -> num(m.get("distance"))));
        return out;
    }

    /** A station as the list rows and the map sheet read it; counts and prices follow the guns' state and the hour. */
    static Map<String, Object> stationRow(State st, Map<String, Object> s, User u, double lat, double lon) {
        int dc = 0, dcFree = 0, ac = 0, acFree = 0;
        for (Map<String, Object> pile : list(s.get("piles")))
            for (Map<String, Object> gun : list(pile.get("guns"))) {
                boolean free = lng(gun.get("status")) == 1 || lng(gun.get("status")) == 2;
                if (lng(pile.get("type")) == 1) { dc++; if (free) dcFree++; } else { ac++; if (free) acFree++; }
            }
        long min = Long.MAX_VALUE, max = 0, discount = 0;
        for (Map<String, Object> p : priceRules(st, s)) {
            min = Math.min(min, lng(p.get("totalMoney")));
            max = Math.max(max, lng(p.get("totalMoney")));
            if (lng(p.get("isNow")) == 1) discount = lng(p.get("discountMoney"));
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Object t : (List<?>) s.getOrDefault("tags", new ArrayList<>())) tags.add(row("tagName", t));
        double distance = lat == 0 && lon == 0 ? 0 : Math.round(km(lat, lon, num(s.get("latitude")), num(s.get("longitude"))) * 100) / 100.0;
        return row("uuid", s.get("uuid"), "name", s.get("name"), "address", s.get("address"), "city", s.get("city"), "district", s.get("district"),
                "latitude", s.get("latitude"), "longitude", s.get("longitude"), "distance", distance,
                "directCount", dc, "freeDirectCount", dcFree, "alternatingCount", ac, "freeAlternatingCount", acFree,
                "minPrice", min == Long.MAX_VALUE ? 0 : min, "maxPrice", max, "singlePrice", min == max, "discountMoney", discount,
                "hasDiscount", discount > 0 ? 1 : 0, "parkFee", s.get("parkFee"), "annotation", s.get("annotation"),
                "isCollect", u != null && u.collects.contains(str(s.get("uuid"))) ? 1 : 0, "tagList", tags);
    }

    /** The station's tariff periods, prices in fen per kWh, the current one marked isNow = 1. */
    static List<Map<String, Object>> priceRules(State st, Map<String, Object> station) {
        Calendar c = Calendar.getInstance();
        int nowMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.tariff(station)) {
            long e = lng(p.get("elect")), sv = lng(p.get("service")), d = lng(p.get("discount"));
            boolean now = minutes(p.get("start")) <= nowMin && nowMin < minutes(p.get("end"));
            out.add(row("type", p.get("type"), "start", p.get("start"), "end", p.get("end"), "isNow", now ? 1 : 0,
                    "electMoney", e, "serviceMoney", sv, "totalMoney", e + sv, "hasDiscount", d > 0 ? 1 : 0, "discountMoney", d));
        }
        return out;
    }

    static int minutes(Object hhmm) {
        String[] p = str(hhmm).split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private static List<Map<String, Object>> collected(State st, User u, double lat, double lon) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String uuid : u.collects) out.add(stationRow(st, st.station(uuid), u, lat, lon));
        return out;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
