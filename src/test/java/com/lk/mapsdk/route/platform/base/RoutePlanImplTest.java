package com.lk.mapsdk.route.platform.base;

import static org.junit.Assert.assertEquals;

import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.route.mapapi.base.LocationsInfo;
import com.lk.mapsdk.route.mapapi.base.RouteConstants.RoutePlanStatusCode;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanOptions;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanResult;
import com.lk.mapsdk.route.platform.driving.DrivingRoutePlanResultParserTest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class RoutePlanImplTest {

    public HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(LKNetworkEnv.SERVER_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    public DrivingRoutePlanResult planDrivingRoute() throws Exception {
        BlockingQueue<DrivingRoutePlanResult> results = new ArrayBlockingQueue<>(1);
        LocationsInfo start = new LocationsInfo();
        start.setLat(39.90);
        start.setLon(116.30);
        LocationsInfo end = new LocationsInfo();
        end.setLat(39.95);
        end.setLon(116.40);
        DrivingRoutePlanOptions options = new DrivingRoutePlanOptions().setLocations(Arrays.asList(start, end));
        new RoutePlanImpl().drivingRoutePlanRequest(options, results::add);
        return results.poll(10, TimeUnit.SECONDS);
    }

    /** Answers every POST on /lk/route/driving with the given status and body. */
    public void serve(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lk/route/driving", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(LKNetworkEnv.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void noServerSetGivesNetworkError() throws Exception {
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_NETWORK_ERROR, planDrivingRoute().getRoutePlanStatusCode());
    }

    @Test
    public void serverFailureGivesServerError() throws Exception {
        serve(500, "down");
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SERVER_INTERNAL_ERROR, planDrivingRoute().getRoutePlanStatusCode());
    }

    @Test
    public void routeComesBackParsed() throws Exception {
        serve(200, DrivingRoutePlanResultParserTest.ROUTE);
        DrivingRoutePlanResult result = planDrivingRoute();
        assertEquals(RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SUCCESS, result.getRoutePlanStatusCode());
        assertEquals(2, result.getRouteInfos().get(0).getLegs().get(0).getRouteSteps().size());
    }
}
