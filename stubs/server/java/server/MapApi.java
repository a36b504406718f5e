// Stand-in for the app's backend server, which can't be had here: the LK map SDK's route and offline-region services, on these paths (the SDK's network setting points at them):
//   POST /lk/route/driving   JSON {locations:[{lat,lon},...], costing, ...} -> {status:0, result:{waypoints, routes}} (straight legs, haversine distance, 50 km/h)
//   POST /lk/route/truck     the same at 40 km/h
//   GET  /lk/offline/version?md5=&province=&city=                      -> {code:0, msg, data:{id, fileName, fileSize, md5, isUpdata}}
//   GET  /lk/offline/download?md5=&province=&city=&access_token=&sign=  -> the region file (a small generated file per city and version)
package server;

import server.StubServer.Raw;
import server.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static server.State.*;

final class MapApi {
    static void register(StubServer s, State st) {
        s.route("/lk/route/driving", false, r -> Raw.json(route(r, 50)));
        s.route("/lk/route/truck", false, r -> Raw.json(route(r, 40)));
        s.route("/lk/offline/version", false, r -> {
            Map<String, Object> city = region(st, r);
            if (city == null) return Raw.json(row("code", 404, "msg", "no offline data for this region"));
            byte[] file = regionFile(st, city);
            String md5 = digest("MD5", file);
            return Raw.json(row("code", 0, "msg", "ok", "data", row("id", lng(map(st.data.get("offlineMap")).get("version")),
                    "fileName", city.get("cityCode") + ".db", "fileSize", file.length, "md5", md5, "isUpdata", !md5.equals(r.s("md5")))));
        });
        s.route("/lk/offline/download", false, r -> {
            Map<String, Object> city = region(st, r);
            if (city == null) return Raw.json(row("code", 404, "msg", "no offline data for this region"));
            return new Raw("application/octet-stream", regionFile(st, city));
        });
    }

    /** One straight leg between each pair of points, in the OSRM-like shape the SDK's route parsers read. */
    private static Map<String, Object> route(Req r, double kmh) {
        Object locs = r.jmap().get("locations");
        if (locs == null && !r.s("locations").isEmpty()) locs = StubServer.GSON.fromJson(r.s("locations"), List.class);
        List<Map<String, Object>> pts = list(locs);
        if (pts.size() < 2) return row("status", 2, "message", "at least two locations are needed");
        double mps = kmh / 3.6, total = 0;
        List<Object> waypoints = new ArrayList<>(), legs = new ArrayList<>(), line = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {
            List<Double> p = lonLat(pts.get(i));
            waypoints.add(row("distance", 0.0, "location", p, "name", ""));
            line.add(p);
            if (i == 0) continue;
            List<Double> a = lonLat(pts.get(i - 1));
            double m = StationApi.km(a.get(1), a.get(0), p.get(1), p.get(0)) * 1000, sec = m / mps;
            int bearing = (int) Math.round(bearing(a.get(1), a.get(0), p.get(1), p.get(0)));
            Map<String, Object> go = row("driving_side", "right", "duration", sec, "distance", m, "name", "",
                    "geometry", row("coordinates", Arrays.asList(a, p)),
                    "maneuver", row("bearing_before", 0, "bearing_after", bearing, "type", "depart", "location", a),
                    "intersections", Arrays.asList(row("in", 0, "out", 0, "location", a, "bearings", Arrays.asList(bearing), "entry", Arrays.asList(true))));
            Map<String, Object> arrive = row("driving_side", "right", "duration", 0.0, "distance", 0.0, "name", "",
                    "geometry", row("coordinates", Arrays.asList(p, p)),
                    "maneuver", row("bearing_before", bearing, "bearing_after", 0, "type", "arrive", "location", p));
            legs.add(row("distance", m, "duration", sec, "summary", "", "steps", Arrays.asList(go, arrive), "via_waypoints", new ArrayList<>()));
            total += m;
        }
        Map<String, Object> route = row("weight_name", "duration", "weight", total / mps, "distance", total, "duration", total / mps,
                "geometry", row("coordinates", line), "legs", legs);
        return row("status", 0, "result", row("waypoints", waypoints, "routes", Arrays.asList(route)));
    }

    private static List<Double> lonLat(Map<String, Object> p) { return Arrays.asList(num(p.get("lon")), num(p.get("lat"))); }

    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The seeded city the request names (by city, or by province when only that is given). */
    private static Map<String, Object> region(State st, Req r) {
        for (Map<String, Object> c : list(st.data.get("cities")))
            if (r.s("city").isEmpty() ? !r.s("province").isEmpty() && r.s("province").equals(c.get("province")) : r.s("city").equals(c.get("name")) || r.s("city").equals(c.get("cityCode"))) return c;
        return null;
    }

    private static byte[] regionFile(State st, Map<String, Object> city) {
        return ("LK offline region\nprovince=" + city.get("province") + "\ncity=" + city.get("name") + "\ncityCode=" + city.get("cityCode")
                + "\nversion=" + str(map(st.data.get("offlineMap")).get("version")) + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
