/*
 * Builds route-planning requests for four kinds of route (batch, driving, indoor and truck) from
 * option objects and sends them through LKJsonRequest. Each request method checks its options and
 * listener, then writes the request fields into the params map inherited from BaseRoutePlan. It
 * then hands the listener, a matching result parser and an endpoint from LKNetworkEnv to
 * sendGetRequest or sendPostRequest. Those two store the listener and parser in the inherited
 * userArgument and resultParser fields, so each call replaces what the previous call stored, and
 * they attach a new RoutePlanRequestCallback to the request. Batch and indoor requests go out as
 * GET, driving and truck requests as POST.
 */
package com.lk.mapsdk.route.platform.base;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.route.mapapi.base.LocationsInfo;
import com.lk.mapsdk.route.mapapi.batchroute.BatchRoutePlanOptions;
import com.lk.mapsdk.route.mapapi.batchroute.OnBatchRoutePlanListener;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanOptions;
import com.lk.mapsdk.route.mapapi.driving.OnDrivingRoutePlanListener;
import com.lk.mapsdk.route.mapapi.indoor.IndoorPlanNode;
import com.lk.mapsdk.route.mapapi.indoor.IndoorRoutePlanOptions;
import com.lk.mapsdk.route.mapapi.indoor.OnIndoorRoutePlanResultListener;
import com.lk.mapsdk.route.mapapi.truck.OnTruckRoutePlanListener;
import com.lk.mapsdk.route.mapapi.truck.TruckRoutePlanOptions;
import com.lk.mapsdk.route.platform.batchroute.BatchRoutePlanResultParser;
import com.lk.mapsdk.route.platform.driving.DrivingRoutePlanResultParser;
import com.lk.mapsdk.route.platform.indoor.IndoorRoutePlanResultParser;
import com.lk.mapsdk.route.platform.truck.TruckRoutePlanResultParser;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 路线规划实现类
 */
public class RoutePlanImpl extends BaseRoutePlan {

    /**
     * 发送Get请求
     *
     * @param userArgument 回调Listener
     * @param parser       解析结果Parser
     * @param requestUrl   请求Url
     */
    public final void sendGetRequest(Object userArgument, BaseResultParser parser, String requestUrl) {
        // Both the listener and the parser are required; when either is null the call only logs
        // and returns, so no request is built and nothing is stored.
        if (userArgument == null || parser == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "Listener or Parser is null, must be applied");
            return;
        }
        // The listener is kept as a plain Object in an inherited field rather than passed to the
        // request, so one field serves all four listener types; a later call on this instance
        // overwrites it along with resultParser.
        this.userArgument = userArgument;
        this.resultParser = parser;
        // The request is built from the shared params map, so it carries every entry the calling
        // request method put there beforehand.
        LKJsonRequest request = new LKJsonRequest(requestUrl, 2, params);
        request.doGet(new RoutePlanRequestCallback());
    }

    /**
     * 发送Post请求
     *
     * @param userArgument 回调Listener
     * @param parser       解析结果Parser
     * @param requestUrl   请求Url
     */
    public final void sendPostRequest(Object userArgument, BaseResultParser parser, String requestUrl) {
        // Same required-argument check as the GET path, with the same log-and-return behaviour.
        if (userArgument == null || parser == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "Listener or Parser is null, must be applied");
            return;
        }
        this.userArgument = userArgument;
        this.resultParser = parser;
        // Unlike sendGetRequest, this path signs the parameters and sets a content type before
        // calling doPost.
        LKJsonRequest request = new LKJsonRequest(requestUrl, 4, params);
        request.doSignParameters();
        request.setContentType(1);
        request.doPost(new RoutePlanRequestCallback());
    }

    /**
     * 批量算路
     * @param options 批量算路参数
     * @param listener 批量算路结果监听器
     */
    public void batchRoutePlanRequest(BatchRoutePlanOptions options, OnBatchRoutePlanListener listener) {
        if (options == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "BatchRoutePlanOptions is null");
            return;
        }
        if (listener == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "OnBatchRoutePlanListener is null");
            return;
        }

        // The parser is created up front and passed along even when no coordinates are added
        // below.
        BatchRoutePlanResultParser batchRoutePlanResultParser = new BatchRoutePlanResultParser();
        List<LatLng> originCoordinates = options.getOriginCoordinates();
        List<LatLng> destinationCoordinates = options.getDestinationCoordinates();
        // Coordinates are added only when both lists are non-null and non-empty; otherwise the
        // request is still sent, just without originCoordinates, destinationCoordinates or
        // coord_type.
        if (originCoordinates != null && destinationCoordinates != null
                && !originCoordinates.isEmpty() && !destinationCoordinates.isEmpty()) {
            StringBuilder stringBuilderOrigin = new StringBuilder();
            for (LatLng latLng : originCoordinates) {
                // Each point is written longitude first. Points with longitude 116.3, latitude
                // 39.9 and longitude 116.4, latitude 40.0 give "116.3,39.9;116.4,40.0" once the
                // trailing semicolon is removed.
                stringBuilderOrigin.append(latLng.getLongitude()).append(",")
                        .append(latLng.getLatitude()).append(";");
            }
            // The list was checked to be non-empty, so at least one ';' exists; on an empty
            // builder lastIndexOf would return -1 and deleteCharAt would throw
            // StringIndexOutOfBoundsException.
            stringBuilderOrigin.deleteCharAt(stringBuilderOrigin.lastIndexOf(";"));

            StringBuilder stringBuilderDestination = new StringBuilder();
            for (LatLng latLng : destinationCoordinates) {
                stringBuilderDestination.append(latLng.getLongitude()).append(",")
                        .append(latLng.getLatitude()).append(";");
            }
            stringBuilderDestination.deleteCharAt(stringBuilderDestination.lastIndexOf(";"));
            params.put("originCoordinates", stringBuilderOrigin.toString());
            params.put("destinationCoordinates", stringBuilderDestination.toString());
            // coord_type is set only together with the coordinates, as the decimal string of the
            // options' coordinate type value.
            params.put("coord_type", String.valueOf(options.getCoord_type().getValue()));
        }
        // Reached even when the coordinate block was skipped; sendGetRequest re-checks the
        // listener and parser but not the params.
        sendGetRequest(listener, batchRoutePlanResultParser, LKNetworkEnv.getBatchCalculateRoute());
    }

    /**
     * 驾车算路
     * @param options 驾车算路参数
     * @param listener 驾车算路结果监听器
     */
    public void drivingRoutePlanRequest(DrivingRoutePlanOptions options, OnDrivingRoutePlanListener listener) {
        if (options == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "DrivingRoutePlanOptions is null");
            return;
        }
        if (listener == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "OnDrivingRoutePlanListener is null");
            return;
        }
        DrivingRoutePlanResultParser parser = new DrivingRoutePlanResultParser();
        // Any exception thrown while the JSON is built, such as a JSONException from org.json, is
        // caught below, and the request is still posted with whatever fields were written before
        // the failure.
        try {
            if (options.getLocations() == null) {
                LKMapSDKLog.e("RoutePlanImpl", "Locations is null, please check");
            } else {
                // Two or more locations are required; with fewer, only an error is logged and the
                // request is posted without locations, costing or any other field from this block.
                if (options.getLocations().size() >= 2) {
                    JSONArray locationsArray = new JSONArray();
                    for (LocationsInfo location : options.getLocations()) {
                        JSONObject locationObject = new JSONObject();
                        locationObject.put("lat", location.getLat());
                        locationObject.put("lon", location.getLon());
                        // A heading of -1 means not set and leaves the key out, so a location with
                        // lat 39.9, lon 116.3 and heading -1 becomes {"lat":39.9,"lon":116.3}.
                        if (location.getHeading() != -1) {
                            locationObject.put("heading", location.getHeading());
                        }
                        locationsArray.put(locationObject);
                    }
                    params.put("locations", locationsArray);
                    params.put("costing", options.getCosting());
                    // Avoid points are copied from LatLng as lat/lon objects; a null list leaves
                    // avoid_locations out, while an empty list sends an empty array.
                    if (options.getAvoidLocations() != null) {
                        JSONArray avoidLocationsArray = new JSONArray();
                        for (LatLng latLng : options.getAvoidLocations()) {
                            JSONObject latLngObject = new JSONObject();
                            latLngObject.put("lat", latLng.getLatitude());
                            latLngObject.put("lon", latLng.getLongitude());
                            avoidLocationsArray.put(latLngObject);
                        }
                        params.put("avoid_locations", avoidLocationsArray);
                    }
                    if (options.getAvoidPolygons() != null) {
                        JSONArray avoidPolygonsArray = new JSONArray();
                        // Each polygon is a list of points, and only the first two entries of each
                        // point list are copied, so a three-point polygon becomes
                        // [[[a,b],[c,d],[e,f]]]. A point list shorter than two throws
                        // IndexOutOfBoundsException into the catch below.
                        for (int i = 0; i < options.getAvoidPolygons().size(); i++) {
                            JSONArray avoidPolygonsArrayItem = new JSONArray();
                            for (int j = 0; j < options.getAvoidPolygons().get(i).size(); j++) {
                                JSONArray avoidPolygonsArrayItemChild = new JSONArray();
                                avoidPolygonsArrayItemChild.put(options.getAvoidPolygons().get(i).get(j).get(0));
                                avoidPolygonsArrayItemChild.put(options.getAvoidPolygons().get(i).get(j).get(1));
                                avoidPolygonsArrayItem.put(avoidPolygonsArrayItemChild);
                            }
                            avoidPolygonsArray.put(avoidPolygonsArrayItem);
                        }
                        params.put("avoid_polygons", avoidPolygonsArray);
                    }
                    params.put("alternates", options.getAlternates());
                    // When costing options exist but carry no auto settings, costing_options is
                    // still sent as an empty JSON object.
                    if (options.getCostingOptions() != null) {
                        JSONObject object = new JSONObject();
                        if (options.getCostingOptions().getAuto() != null) {
                            JSONObject paramObject = new JSONObject();
                            paramObject.put("shortest", options.getCostingOptions().getAuto().getShortest());
                            paramObject.put("country_crossing_cost", options.getCostingOptions().getAuto().getCountryCrossingCost());
                            paramObject.put("use_highways", options.getCostingOptions().getAuto().getUseHighways());
                            object.put("auto", paramObject);
                        }
                        params.put("costing_options", object);
                    }
                    // date_time is a nested object holding the type and value exactly as the
                    // options give them.
                    if (options.getDateTime() != null) {
                        JSONObject dateObject = new JSONObject();
                        dateObject.put("type", options.getDateTime().getType());
                        dateObject.put("value", options.getDateTime().getValue());
                        params.put("date_time", dateObject);
                    }
                } else {
                    LKMapSDKLog.e("RoutePlanImpl", "Locations size error, must more than 2,please check");
                }
            }
        } catch (Exception e) {
            // The exception is only printed; execution falls through to the POST below.
            e.printStackTrace();
        }
        // Posted in every case that passes the null checks, including when locations were missing
        // or too few.
        sendPostRequest(listener, parser, LKNetworkEnv.getDriveRoutePlanDomain());
    }

    /**
     * 室内算路
     * @param options 室内算路参数
     * @param listener 室内算路结果监听器
     */
    public void indoorRoutePlanRequest(IndoorRoutePlanOptions options, OnIndoorRoutePlanResultListener listener) {
        if (options == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "DrivingRoutePlanOptions is null");
            return;
        }
        if (listener == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "OnDrivingRoutePlanListener is null");
            return;
        }
        IndoorRoutePlanResultParser parser = new IndoorRoutePlanResultParser();
        IndoorPlanNode indoorPlanNodeStart = options.getStart();
        // Without an origin nothing else is read, so neither the destination nor the coordinate
        // types are added, yet the GET is still sent.
        if (indoorPlanNodeStart == null) {
            LKMapSDKLog.e("RoutePlanImpl", "Origin is null, please check");
        } else {
            // The US-locale format keeps at most three fraction digits, so an altitude of
            // 12.34567 is sent as "12.346"; longitude, latitude and bearing are concatenated
            // unformatted.
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            // 关闭此开关, 转换结果将不会分组, 即不会以逗号进行分割
            nf.setGroupingUsed(false);
            // There is no try block here, so a node whose location is null makes these getters
            // throw NullPointerException out of the method before any request is sent.
            double originLong = indoorPlanNodeStart.getLocation().getLongitude();
            double originLat = indoorPlanNodeStart.getLocation().getLatitude();
            String originAltitude = nf.format(indoorPlanNodeStart.getAltitude());
            String originFloor = indoorPlanNodeStart.getFloor();
            double originBearing = indoorPlanNodeStart.getBearing();
            // The origin is five comma-separated fields: longitude, latitude, altitude, floor,
            // bearing. Longitude 116.3, latitude 39.9, altitude 12.34567, floor "F2" and bearing
            // 90.0 give "116.3,39.9,12.346,F2,90.0", and a null floor appears as the text null.
            params.put("origin", originLong + "," + originLat + "," + originAltitude + "," + originFloor + "," + originBearing);
            IndoorPlanNode indoorPlanNodeEnd = options.getEnd();
            // With an origin but no destination, params keeps only the origin, and both
            // coordinate-type keys are left out.
            if (indoorPlanNodeEnd == null) {
                LKMapSDKLog.e("RoutePlanImpl", "Destination is null, please check");
            } else {
                double destinationLongArray = indoorPlanNodeEnd.getLocation().getLongitude();
                double destinationLatArray = indoorPlanNodeEnd.getLocation().getLatitude();
                String destinationAltitudeArray = nf.format(indoorPlanNodeEnd.getAltitude());
                String destinationFloorArray = indoorPlanNodeEnd.getFloor();
                double destinationBearingArray = indoorPlanNodeEnd.getBearing();
                params.put("destination", destinationLongArray + "," + destinationLatArray + "," + destinationAltitudeArray + "," + destinationFloorArray + "," + destinationBearingArray);
                // Both coordinate types are sent as the decimal string of their numeric value and
                // are added only when both nodes are present.
                params.put("coord_type", String.valueOf(options.getCoordinateType().getValue()));
                params.put("ret_coordtype", String.valueOf(options.getRetCoordinateType().getValue()));
            }
        }
        // The GET is sent whether or not the origin and destination checks passed.
        sendGetRequest(listener, parser, LKNetworkEnv.getIndoorRoutePlanDomain());
    }

    /**
     * 货车算路
     * @param options 货车算路参数
     * @param listener 货车算路结果监听器
     */
    public void truckRoutePlanRequest(TruckRoutePlanOptions options, OnTruckRoutePlanListener listener) {
        if (options == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "TruckRoutePlanOptions is null");
            return;
        }
        if (listener == null) {
            LKMapSDKLog.dforce("RoutePlanImpl", "OnTruckRoutePlanListener is null");
            return;
        }
        TruckRoutePlanResultParser parser = new TruckRoutePlanResultParser();
        // Builds the same body as drivingRoutePlanRequest (locations with optional heading,
        // costing, avoid_locations, avoid_polygons, alternates, date_time), with the same
        // two-location minimum and the same catch-and-continue handling; only costing_options
        // differs.
        try {
            if (options.getLocations() == null) {
                LKMapSDKLog.e("RoutePlanImpl", "Locations is null, please check");
            } else {
                // With fewer than two locations only an error is logged, and the POST below goes
                // out without any of these fields.
                if (options.getLocations().size() >= 2) {
                    JSONArray locationsArray = new JSONArray();
                    for (LocationsInfo location : options.getLocations()) {
                        JSONObject locationObject = new JSONObject();
                        locationObject.put("lat", location.getLat());
                        locationObject.put("lon", location.getLon());
                        if (location.getHeading() != -1) {
                            locationObject.put("heading", location.getHeading());
                        }
                        locationsArray.put(locationObject);
                    }
                    params.put("locations", locationsArray);
                    params.put("costing", options.getCosting());
                    if (options.getAvoidLocations() != null) {
                        JSONArray avoidLocationsArray = new JSONArray();
                        for (LatLng latLng : options.getAvoidLocations()) {
                            JSONObject latLngObject = new JSONObject();
                            latLngObject.put("lat", latLng.getLatitude());
                            latLngObject.put("lon", latLng.getLongitude());
                            avoidLocationsArray.put(latLngObject);
                        }
                        params.put("avoid_locations", avoidLocationsArray);
                    }
                    if (options.getAvoidPolygons() != null) {
                        JSONArray avoidPolygonsArray = new JSONArray();
                        for (int i = 0; i < options.getAvoidPolygons().size(); i++) {
                            JSONArray avoidPolygonsArrayItem = new JSONArray();
                            for (int j = 0; j < options.getAvoidPolygons().get(i).size(); j++) {
                                JSONArray avoidPolygonsArrayItemChild = new JSONArray();
                                avoidPolygonsArrayItemChild.put(options.getAvoidPolygons().get(i).get(j).get(0));
                                avoidPolygonsArrayItemChild.put(options.getAvoidPolygons().get(i).get(j).get(1));
                                avoidPolygonsArrayItem.put(avoidPolygonsArrayItemChild);
                            }
                            avoidPolygonsArray.put(avoidPolygonsArrayItem);
                        }
                        params.put("avoid_polygons", avoidPolygonsArray);
                    }
                    params.put("alternates", options.getAlternates());
                    if (options.getCostingOptions() != null) {
                        JSONObject object = new JSONObject();
                        // Truck costing adds length, width, height, weight and axle_load to the
                        // three routing fields used for driving; without truck settings,
                        // costing_options is an empty object.
                        if (options.getCostingOptions().getTruck() != null) {
                            JSONObject paramObject = new JSONObject();
                            paramObject.put("shortest", options.getCostingOptions().getTruck().getShortest());
                            paramObject.put("country_crossing_cost", options.getCostingOptions().getTruck().getCountryCrossingCost());
                            paramObject.put("use_highways", options.getCostingOptions().getTruck().getUseHighways());
                            paramObject.put("length", options.getCostingOptions().getTruck().getLength());
                            paramObject.put("width", options.getCostingOptions().getTruck().getWidth());
                            paramObject.put("height", options.getCostingOptions().getTruck().getHeight());
                            paramObject.put("weight", options.getCostingOptions().getTruck().getWeight());
                            paramObject.put("axle_load", options.getCostingOptions().getTruck().getAxleLoad());
                            object.put("truck", paramObject);
                        }
                        params.put("costing_options", object);
                    }
                    if (options.getDateTime() != null) {
                        JSONObject dateObject = new JSONObject();
                        dateObject.put("type", options.getDateTime().getType());
                        dateObject.put("value", options.getDateTime().getValue());
                        params.put("date_time", dateObject);
                    }
                } else {
                    LKMapSDKLog.e("RoutePlanImpl", "Locations size error, must more than 2,please check");
                }
            }
        } catch (Exception e) {
            // The exception is only printed; the POST below still runs with the fields written so
            // far.
            e.printStackTrace();
        }
        // Posted to the truck endpoint with a TruckRoutePlanResultParser, whether or not the body
        // was completed.
        sendPostRequest(listener, parser, LKNetworkEnv.getTrunkRoutePlanDomain());
    }
}
