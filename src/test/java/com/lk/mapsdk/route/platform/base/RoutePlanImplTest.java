/*
 * Sends driving and truck route requests through RoutePlanImpl to a local HTTP server, which the
 * network layer finds through the system property LKNetworkEnv.SERVER_PROPERTY. Results arrive by
 * callback, so each request hands in the add method of a queue with one slot and waits up to ten
 * seconds on poll. A timeout yields null, which fails the test at its next call. tearDown clears
 * the property and stops any StubServer, so nothing is left behind for the next test, even when
 * one fails midway.
 */
package com.lk.mapsdk.route.platform.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.route.mapapi.base.LocationsInfo;
import com.lk.mapsdk.route.mapapi.base.RouteConstants.RoutePlanStatusCode;
import com.lk.mapsdk.route.mapapi.base.RouteLeg;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanOptions;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanResult;
import com.lk.mapsdk.route.mapapi.truck.TruckRoutePlanOptions;
import com.lk.mapsdk.route.mapapi.truck.TruckRoutePlanResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import server.StubServer;

/** Routes planned through the SDK's network layer against the replacement server. */
public class RoutePlanImplTest {

    /**
     * Set only by startServer; it stays null in tests that never call it, which is why tearDown
     * checks it.
     */
    public StubServer server;

    @After
    public void tearDown() {
        System.clearProperty(LKNetworkEnv.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    public static List<LocationsInfo> threePoints() {
        List<LocationsInfo> points = new ArrayList<>();
        // Each pair is {lat, lon}. Three locations make two consecutive pairs, hence the two legs
        // expected below.
        for (double[] p : new double[][]{{30.27, 120.15}, {30.30, 120.20}, {30.35, 120.21}}) {
            LocationsInfo info = new LocationsInfo();
            info.setLat(p[0]);
            info.setLon(p[1]);
            points.add(info);
        }
        return points;
    }

    public DrivingRoutePlanResult planDrivingRoute() throws Exception {
        BlockingQueue<DrivingRoutePlanResult> results = new ArrayBlockingQueue<>(1);
        // The queue holds the single result that is expected; the request answers through the
        // callback rather than by returning.
        new RoutePlanImpl().drivingRoutePlanRequest(new DrivingRoutePlanOptions().setLocations(threePoints()), results::add);
        // poll gives null if no result arrives within ten seconds.
        return results.poll(10, TimeUnit.SECONDS);
    }

    public void startServer() {
        // Port 0 lets the system choose a free port; url() then gives the real address for the
        // property.
        server = StubServer.start(0);
        System.setProperty(LKNetworkEnv.SERVER_PROPERTY, server.url());
    }

    /**
     * Three locations give two legs, first to second and second to third, and each leg must have
     * exactly two steps.
     */
    public static void assertLegPerPair(List<RouteLeg> legs) {
        assertEquals(2, legs.size());
        for (RouteLeg leg : legs) {
            assertEquals(2, leg.getRouteSteps().size()); // depart and arrive
        }
    }

    @Test
    public void drivingAndTruckRoutesHaveOneLegPerPair() throws Exception {
        startServer();
        DrivingRoutePlanResult driving = planDrivingRoute();
        // The driving result is taken first so that the truck result can be compared with it
        // below.
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SUCCESS, driving.getRoutePlanStatusCode());
        assertLegPerPair(driving.getRouteInfos().get(0).getLegs());

        BlockingQueue<TruckRoutePlanResult> trucks = new ArrayBlockingQueue<>(1);
        new RoutePlanImpl().truckRoutePlanRequest(new TruckRoutePlanOptions().setLocations(threePoints()), trucks::add);
        TruckRoutePlanResult truck = trucks.poll(10, TimeUnit.SECONDS);
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SUCCESS, truck.getRoutePlanStatusCode());
        assertLegPerPair(truck.getRouteInfos().get(0).getLegs());
        // the truck is slower over the same way
        assertEquals(driving.getRouteInfos().get(0).getDistance(), truck.getRouteInfos().get(0).getDistance(), 1);
        assertTrue(truck.getRouteInfos().get(0).getDuration() > driving.getRouteInfos().get(0).getDuration());
    }

    @Test
    public void failedRequestsGiveTheirFailureCode() throws Exception {
        // This test has set no server property, so the request cannot reach a server and must
        // report a network error.
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_NETWORK_ERROR, planDrivingRoute().getRoutePlanStatusCode());

        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Status 500 with a length of -1 sends no response body, which must map to a server
            // internal error.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // This server is not a StubServer, so tearDown does not stop it; the finally block
            // does, and tearDown still clears the property.
            System.setProperty(LKNetworkEnv.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
            assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SERVER_INTERNAL_ERROR, planDrivingRoute().getRoutePlanStatusCode());
        } finally {
            failing.stop(0);
        }
    }
}
