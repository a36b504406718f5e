/*
 * Feeds DrivingRoutePlanResultParser hand-written JSON answers and checks the objects it builds.
 * The checks cover route totals, geometry turned from [lon, lat] pairs into LatLng points, legs
 * with their via waypoints, and each step's maneuver, lane and intersection data. A second answer
 * carries a non-zero status and an empty result; it checks that the status becomes a
 * RoutePlanStatusCode and that no routes are built.
 */
package com.lk.mapsdk.route.platform.driving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lk.mapsdk.route.mapapi.base.RouteConstants.RoutePlanStatusCode;
import com.lk.mapsdk.route.mapapi.base.RouteInfo;
import com.lk.mapsdk.route.mapapi.base.RouteStep;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanResult;

import org.json.JSONObject;
import org.junit.Test;

public class DrivingRoutePlanResultParserTest {

    /** A driving route answer as the parser reads it: [lon, lat] pairs, one route, one leg, two steps. */
    public static final String ROUTE = ("{'status':0,'result':{"
            + "'waypoints':[{'distance':3.5,'location':[116.30,39.90],'name':'Start Rd'},{'distance':1.0,'location':[116.40,39.95],'name':'End St'}],"
            + "'routes':[{'weight_name':'auto','weight':812.4,'distance':10500.0,'duration':780.0,"
            + "'geometry':{'coordinates':[[116.30,39.90],[116.35,39.92],[116.40,39.95]]},"
            + "'legs':[{'distance':10500.0,'duration':780.0,'summary':'Start Rd, End St','steps':["
            + "{'driving_side':'right','duration':500.0,'distance':7000.0,'name':'Start Rd',"
            + "'geometry':{'coordinates':[[116.30,39.90],[116.35,39.92]]},"
            + "'maneuver':{'bearing_before':0,'bearing_after':45,'type':'depart','location':[116.30,39.90]},"
            + "'intersections':[{'out':0,'location':[116.30,39.90],'bearings':[45],'entry':[true],"
            + "'lanes':[{'valid':true,'indications':['straight']}],'classes':['toll']}]},"
            + "{'driving_side':'right','duration':280.0,'distance':3500.0,'name':'End St',"
            + "'maneuver':{'bearing_before':45,'bearing_after':90,'type':'turn','modifier':'right','location':[116.35,39.92]}}],"
            + "'via_waypoints':[{'waypoint_index':1,'distance_from_start':5000.0,'geometry_index':1}]}]}]}}").replace('\'', '"');

    @Test
    public void parsesRouteStepsAndStatus() throws Exception {
        // parseSearchResult returns a wider type, so the result is cast to the driving result.
        DrivingRoutePlanResult result = (DrivingRoutePlanResult) new DrivingRoutePlanResultParser().parseSearchResult(new JSONObject(ROUTE));

        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SUCCESS, result.getRoutePlanStatusCode());
        // The total is 1, matching the single entry in 'routes'.
        assertEquals(1, result.getTotal());
        // The second waypoint is at [116.40, 39.95], so its latitude must come from the second
        // number.
        assertEquals(39.95, result.getWayPoints().get(1).getLocation().latitude, 1e-9);
        RouteInfo route = result.getRouteInfos().get(0);
        assertEquals(10500.0, route.getDistance(), 0);
        assertEquals(3, route.getGeometry().size());
        // Geometry point 1 is [116.35, 39.92]; its longitude is the first number of the pair.
        assertEquals(116.35, route.getGeometry().get(1).longitude, 1e-9);
        // The leg's only via waypoint has waypoint_index 1.
        assertEquals(1, route.getLegs().get(0).getViaWaypoints().get(0).getWaypointIndex());

        RouteStep first = route.getLegs().get(0).getRouteSteps().get(0);
        RouteStep second = route.getLegs().get(0).getRouteSteps().get(1);
        assertEquals("depart", first.getManeuverType());
        assertEquals(45, first.getBearingAfter());
        // The first step's first intersection has one lane whose indications ['straight'] must
        // come back as a String array.
        assertArrayEquals(new String[]{"straight"}, first.getInterSections().get(0).routeLanes.get(0).getIndications());
        // Only the second step's maneuver has a 'modifier', which is 'right'.
        assertEquals("right", second.getModifierType());
        assertEquals(3500.0, second.getStepDistance(), 0);
        // The second step has no 'geometry' or 'intersections' keys, so both getters must give
        // null rather than empty lists.
        assertNull(second.getGeometryLatLngs());
        assertNull(second.getInterSections());
    }

    @Test
    public void mapsServerStatusToCode() throws Exception {
        // Status 143 arrives with an empty result object.
        DrivingRoutePlanResult result = (DrivingRoutePlanResult) new DrivingRoutePlanResultParser()
                .parseSearchResult(new JSONObject("{\"status\":143,\"result\":{}}"));

        // The parser is expected to turn status 143 into QPS_LIMIT.
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_QPS_LIMIT, result.getRoutePlanStatusCode());
        // An empty result must leave the route list null rather than empty.
        assertNull(result.getRouteInfos());
    }
}
