/*
 * Turns a driving route-plan JSON response into a DrivingRoutePlanResult and passes it to the
 * caller's listener. parseSearchResult first lets the base class check the raw response text. It
 * then walks two branches of the "result" object: a flat waypoint list, and a tree of routes,
 * legs, steps, intersections and lanes. Each model object is filled and its child lists are
 * attached before it is added to its parent's list. A missing or empty JSON array becomes a null
 * list rather than an empty one, and the number of parsed routes is stored as the total.
 * notifySearchResult expects the object that parseSearchResult returned, because it casts it to
 * DrivingRoutePlanResult before calling the listener.
 */
package com.lk.mapsdk.route.platform.driving;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.route.mapapi.base.LegViaWayPoints;
import com.lk.mapsdk.route.mapapi.base.RouteConstants;
import com.lk.mapsdk.route.mapapi.base.RouteInfo;
import com.lk.mapsdk.route.mapapi.base.RouteInterSection;
import com.lk.mapsdk.route.mapapi.base.RouteLane;
import com.lk.mapsdk.route.mapapi.base.RouteLeg;
import com.lk.mapsdk.route.mapapi.base.RouteStep;
import com.lk.mapsdk.route.mapapi.base.WayPoint;
import com.lk.mapsdk.route.mapapi.driving.DrivingRoutePlanResult;
import com.lk.mapsdk.route.mapapi.driving.OnDrivingRoutePlanListener;
import com.lk.mapsdk.route.platform.base.BaseResult;
import com.lk.mapsdk.route.platform.base.BaseResultParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 驾车路线规划结果数据的解析
 */
public class DrivingRoutePlanResultParser extends BaseResultParser {
    /**
     * Log tag shared by every log call in this parser, so its messages can be filtered together.
     */
    private static final String TAG = "DrivingRoutePlanResultParser";

    /**
     * Hands a parsed result to the caller's callback. The instanceof test already rejects null, so
     * a null listener or one of the wrong type only produces a forced log line and no callback.
     * The result is cast without a check, so it must be the DrivingRoutePlanResult built by
     * parseSearchResult.
     */
    @Override
    public void notifySearchResult(BaseResult result, Object listener) {
        if (listener != null && listener instanceof OnDrivingRoutePlanListener) {
            ((OnDrivingRoutePlanListener) listener).onGetDrivingRoutePlanResult((DrivingRoutePlanResult) result);
        } else {
            LKMapSDKLog.dforce(TAG, "OnDrivingRoutePlanListener is invalid");
        }
    }

    /**
     * Builds the result by descending the JSON tree in a fixed order: waypoints first, then
     * routes, with each route's legs, steps, intersections and lanes filled depth-first before the
     * route is stored. The same result object is returned on every path, so callers get a non-null
     * object even when nothing could be parsed.
     */
    @Override
    public BaseResult parseSearchResult(JSONObject response) {
        DrivingRoutePlanResult drivingRoutePlanResult = new DrivingRoutePlanResult();

        // checkSearchResultValidity is given the result object as well as the response text, so
        // whatever it records there is kept when it reports failure. Parsing then stops, and the
        // result is returned with no waypoints, routes or total set by this method.
        if (!checkSearchResultValidity(drivingRoutePlanResult, response.toString())) {
            LKMapSDKLog.dforce(TAG, "Driving route plan response result has error");
        } else {
            JSONObject jsonObjectResult = response.optJSONObject("result"); //路径规划结果
            // An absent or empty "result" object counts as not found. The status code is set
            // explicitly, and waypoints, routes and total are all left unset.
            if (jsonObjectResult == null || jsonObjectResult.length() == 0) {
                LKMapSDKLog.e(TAG, "There is no result content");
                drivingRoutePlanResult.setRoutePlanStatusCode(
                        RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_RESULT_NOT_FOUND);
            } else {
                /*
                 * 路径规划劲计算点数据解析处理
                 */

                JSONArray jsonArrayWayPoints = jsonObjectResult.optJSONArray("waypoints"); //算路点
                // Stays null when the array is missing or empty, so consumers must tell a null
                // list (no data) apart from an empty one.
                List<WayPoint> allWayPoints = null;
                if (jsonArrayWayPoints == null || jsonArrayWayPoints.length() == 0) {
                    LKMapSDKLog.e(TAG, "There is no way point info");
                } else {
                    allWayPoints = new ArrayList<>();
                    for (int i = 0; i < jsonArrayWayPoints.length(); i++) {
                        JSONObject jsonObjectWayPoint = jsonArrayWayPoints.optJSONObject(i);
                        // Null or empty entries are skipped, not stored, so the list can be
                        // shorter than the JSON array. For example, three entries with an empty
                        // middle one give a list of two. If every entry is empty, the list is
                        // empty rather than null.
                        if (jsonObjectWayPoint == null || jsonObjectWayPoint.length() == 0) {
                            continue;
                        }
                        // A missing distance becomes 0 and a missing name becomes null. The
                        // location is converted from the "location" array by the inherited
                        // parseLocationFromJsonArray.
                        WayPoint wayPoint = new WayPoint();
                        //算点距离
                        wayPoint.setDistance(jsonObjectWayPoint.optDouble("distance", 0));
                        //算点位置
                        wayPoint.setLocation(parseLocationFromJsonArray(jsonObjectWayPoint.optJSONArray("location")));
                        //算点名字
                        wayPoint.setRouteName(jsonObjectWayPoint.optString("name",null));

                        allWayPoints.add(wayPoint);
                    }
                }
                drivingRoutePlanResult.setWayPoints(allWayPoints);

                /*
                规划路线的整体结果数据解析处理
                 */
                JSONArray jsonArrayRoutes = jsonObjectResult.optJSONArray("routes");  //路线
                // Null when there are no routes, and this null is what leads to a total of 0
                // further down.
                List<RouteInfo> allRoutes = null;
                if (jsonArrayRoutes == null || jsonArrayRoutes.length() == 0) {
                    LKMapSDKLog.e(TAG, "There is no route info");
                } else {
                    allRoutes = new ArrayList<>();
                    for (int j = 0; j < jsonArrayRoutes.length(); j++) {
                        // Unlike waypoints, legs and steps, a route entry is used without a null
                        // or empty check. Each index therefore adds exactly one RouteInfo, and on
                        // completion the list size matches the array length.
                        JSONObject jsonObjectRoutes = jsonArrayRoutes.optJSONObject(j);

                        // weight_name falls back to an empty string, but weight is read with no
                        // fallback. org.json therefore returns NaN, not 0, for a missing weight.
                        RouteInfo routeInfo = new RouteInfo();
                        //权重名称
                        routeInfo.setWeightName(jsonObjectRoutes.optString("weight_name", ""));
                        //权重值
                        routeInfo.setWeight(jsonObjectRoutes.optDouble("weight"));
                        //路线长度
                        routeInfo.setDistance(jsonObjectRoutes.optDouble("distance", 0));
                        //路线花费时间
                        routeInfo.setDuration(jsonObjectRoutes.optDouble("duration", 0));
                        //路线几何数据
                        JSONObject jsonObjectRouteGeometry = jsonObjectRoutes.optJSONObject("geometry");
                        // A route without a geometry object keeps null geometry. Otherwise the
                        // inherited parseCoordinatesFromJsonArray converts the geometry's
                        // "coordinates" array.
                        if (jsonObjectRouteGeometry == null || jsonObjectRouteGeometry.length() == 0) {
                            routeInfo.setGeometry(null);
                        } else {
                            routeInfo.setGeometry(parseCoordinatesFromJsonArray(jsonObjectRouteGeometry.optJSONArray("coordinates")));
                        }
                        /*
                        整条路线的区段解析
                         */
                        JSONArray jsonArrayLegs = jsonObjectRoutes.optJSONArray("legs");   //路段

                        // Stays null for a route with no legs, and is still attached to the route
                        // in that case.
                        List<RouteLeg> routeLegs = null;
                        if (jsonArrayLegs == null || jsonArrayLegs.length() == 0) {
                            LKMapSDKLog.e(TAG, "There is no route leg info");
                        } else {
                            routeLegs = new ArrayList<>();
                            for (int k = 0; k < jsonArrayLegs.length(); k++) {
                                JSONObject jsonObjectLegs = jsonArrayLegs.optJSONObject(k);
                                // Empty leg objects are skipped, so a route's leg count can be
                                // lower than its JSON array length.
                                if (jsonObjectLegs == null || jsonObjectLegs.length() == 0) {
                                    continue;
                                }
                                // Summary falls back to null when absent, while distance and
                                // duration fall back to 0.
                                RouteLeg routeLeg = new RouteLeg();
                                //路段长度
                                routeLeg.setDistance(jsonObjectLegs.optDouble("distance", 0));
                                //路段行驶时间
                                routeLeg.setDuration(jsonObjectLegs.optDouble("duration", 0));
                                //路线简介
                                routeLeg.setSummary(jsonObjectLegs.optString("summary",null));
                                /*
                                区段路线的分步规划结果解析处理
                                 */
                                //路段分步信息
                                JSONArray jsonArraySteps = jsonObjectLegs.optJSONArray("steps"); //路段分步信息
                                // Collected per leg. A leg without steps gets a null step list but
                                // is still added, together with its via waypoints.
                                List<RouteStep> routeSteps = null;
                                if (jsonArraySteps == null || jsonArraySteps.length() == 0) {
                                    LKMapSDKLog.e(TAG, "There is no step info");
                                } else {
                                    routeSteps = new ArrayList<>();
                                    for (int m = 0; m < jsonArraySteps.length(); m++) {
                                        JSONObject jsonObjectRouteSteps = jsonArraySteps.optJSONObject(m);
                                        if (jsonObjectRouteSteps == null || jsonObjectRouteSteps.length() == 0) {
                                            continue;
                                        }
                                        // Driving side and name default to null, and duration and
                                        // distance default to 0.
                                        RouteStep routeStep = new RouteStep();
                                        //区段分步驶入侧
                                        routeStep.setDrivingSide(jsonObjectRouteSteps.optString("driving_side",null));
                                        //区段分步行驶时间
                                        routeStep.setStepDuration(jsonObjectRouteSteps.optDouble("duration", 0));
                                        //区段分步路长度
                                        routeStep.setStepDistance(jsonObjectRouteSteps.optDouble("distance", 0));
                                        //区段分步路线名称
                                        routeStep.setStepRouteName(jsonObjectRouteSteps.optString("name",null));

                                        JSONObject jsonObjectRouteStepGeometry = jsonObjectRouteSteps.optJSONObject("geometry");

                                        //区段分步路线几何数据
                                        if (jsonObjectRouteStepGeometry == null || jsonObjectRouteStepGeometry.length() == 0) {
                                            // Missing step geometry is logged and stored as null,
                                            // matching how route-level geometry is handled.
                                            LKMapSDKLog.e(TAG, "There is no step route geometry info");
                                            routeStep.setGeometryLatLngs(null);
                                        } else {
                                            routeStep.setGeometryLatLngs(parseCoordinatesFromJsonArray(jsonObjectRouteStepGeometry.optJSONArray("coordinates")));
                                        }
                                        //区段分步路线动作
                                        JSONObject jsonObjectManeuver = jsonObjectRouteSteps.optJSONObject("maneuver"); //区段分步路线动作
                                        // The maneuver fields are set only when a non-empty
                                        // maneuver object exists. Otherwise this parser does not
                                        // touch bearing, type, modifier or location on the step at
                                        // all.
                                        if (jsonObjectManeuver != null && jsonObjectManeuver.length() != 0) {
                                            // Bearings default to 0, so a real bearing of 0 cannot
                                            // be told apart from a missing one.
                                            routeStep.setBearingAfter(jsonObjectManeuver.optInt("bearing_after", 0));
                                            routeStep.setBearingBefore(jsonObjectManeuver.optInt("bearing_before", 0));
                                            routeStep.setManeuverType(jsonObjectManeuver.optString("type",null));
                                            routeStep.setModifierType(jsonObjectManeuver.optString("modifier",null));
                                            routeStep.setLocation(parseLocationFromJsonArray(jsonObjectManeuver.optJSONArray("location")));
                                        }
                                        /*
                                        区段分步交汇口的解析处理
                                         */
                                        JSONArray jsonArrayIntersection = jsonObjectRouteSteps.optJSONArray("intersections"); //区段分步交汇口
                                        // Null when the step has no intersections; the step is
                                        // kept either way.
                                        List<RouteInterSection> routeInterSections = null;
                                        if (jsonArrayIntersection == null || jsonArrayIntersection.length() == 0) {
                                            LKMapSDKLog.e(TAG, "There is no route intersection info");
                                        } else {
                                            routeInterSections = new ArrayList<>();
                                            for (int n = 0; n < jsonArrayIntersection.length(); n++) {
                                                JSONObject jsonObjectIntersection = jsonArrayIntersection.optJSONObject(n);
                                                // Null or empty intersections are skipped by
                                                // wrapping the body in a condition instead of using
                                                // continue; the effect is the same as in the other
                                                // loops.
                                                if (jsonObjectIntersection != null && jsonObjectIntersection.length() != 0) {
                                                    // "in" and "out" are read as plain integers that
                                                    // default to 0 when absent, and the location goes
                                                    // through the same inherited converter as waypoints.
                                                    RouteInterSection routeInterSection = new RouteInterSection();
                                                    //区段分步交叉口前转弯索引
                                                    routeInterSection.setTurningBeforeIndex(jsonObjectIntersection.optInt("in", 0));
                                                    //区段分步交叉口后转弯索引
                                                    routeInterSection.setTurningAfterIndex(jsonObjectIntersection.optInt("out", 0));
                                                    //区段分步交叉口位置
                                                    routeInterSection.setLocation(parseLocationFromJsonArray(jsonObjectIntersection.optJSONArray("location")));
                                                    //区段分步交叉口方位角
                                                    JSONArray jsonArrayBearing = jsonObjectIntersection.optJSONArray("bearings"); //区段分步交叉口方位角
                                                    // Sized exactly to the JSON array. For example, [0,
                                                    // 90, 180] gives an int[3]. Any element that optInt
                                                    // cannot read as a number becomes 0.
                                                    int[] bearings = null;
                                                    if (jsonArrayBearing == null || jsonArrayBearing.length() == 0) {
                                                        LKMapSDKLog.e(TAG, "There is no bearings info");
                                                    } else {
                                                        bearings = new int[jsonArrayBearing.length()];
                                                        for (int p = 0; p < jsonArrayBearing.length(); p++) {
                                                            bearings[p] = jsonArrayBearing.optInt(p);
                                                        }
                                                    }
                                                    routeInterSection.setBearings(bearings);

                                                    JSONArray jsonArrayEntry = jsonObjectIntersection.optJSONArray("entry");
                                                    // Built the same way as bearings, but its length
                                                    // comes from its own JSON array. Elements that
                                                    // cannot be read as booleans become false.
                                                    boolean[] entries = null;
                                                    if (jsonArrayEntry == null || jsonArrayEntry.length() == 0) {
                                                        LKMapSDKLog.e(TAG, "There is no entry info");
                                                    } else {
                                                        entries = new boolean[jsonArrayEntry.length()];
                                                        for (int q = 0; q < jsonArrayEntry.length(); q++) {
                                                            entries[q] = jsonArrayEntry.optBoolean(q);
                                                        }
                                                    }
                                                    routeInterSection.setEntries(entries);

                                                    //区段分步交叉口车道的解析处理
                                                    JSONArray jsonArrayIntersectionLanes = jsonObjectIntersection.optJSONArray("lanes"); //区段分步交叉口车道
                                                    // Null when the intersection has no lanes. Otherwise
                                                    // empty lane objects are skipped, so the list can be
                                                    // shorter than the array.
                                                    List<RouteLane> routeLanes = null;
                                                    if (jsonArrayIntersectionLanes == null || jsonArrayIntersectionLanes.length() == 0) {
                                                        LKMapSDKLog.e(TAG, "There is no route lane info");
                                                    } else {
                                                        routeLanes = new ArrayList<>();

                                                        for (int r = 0; r < jsonArrayIntersectionLanes.length(); r++) {
                                                            JSONObject jsonObjectIntersectionLanes = jsonArrayIntersectionLanes.optJSONObject(r);
                                                            if (jsonObjectIntersectionLanes == null || jsonObjectIntersectionLanes.length() == 0) {
                                                                continue;
                                                            }
                                                            // A missing "valid" flag reads as false.
                                                            RouteLane routeLane = new RouteLane();
                                                            //区段分步交叉口车道的有效性
                                                            routeLane.setValid(jsonObjectIntersectionLanes.optBoolean("valid"));
                                                            //区段分步交叉口车道的指向类型
                                                            JSONArray jsonArrayIndications = jsonObjectIntersectionLanes.optJSONArray("indications"); //区段分步交叉口车道的指向类型
                                                            // Keeps the JSON array's length, and each element is
                                                            // read as text with an empty-string fallback. Null
                                                            // is used only when the whole array is absent or
                                                            // empty.
                                                            String[] indications = null;
                                                            if (jsonArrayIndications == null || jsonArrayIndications.length() == 0) {
                                                                LKMapSDKLog.e(TAG, "There is no indications info");
                                                            } else {
                                                                indications = new String[jsonArrayIndications.length()];
                                                                for (int s = 0; s < jsonArrayIndications.length(); s++) {
                                                                    indications[s] = jsonArrayIndications.optString(s, "");
                                                                }
                                                            }
                                                            routeLane.setIndications(indications);
                                                            // Each lane is added only after its indications are
                                                            // attached.
                                                            routeLanes.add(routeLane);
                                                        }
                                                    }
                                                    routeInterSection.setRouteLanes(routeLanes);

                                                    JSONArray jsonArrayRouteClasses = jsonObjectIntersection.optJSONArray("classes"); //区段分步交叉口驾车路线级别
                                                    // Road classes are read like indications: one string
                                                    // per element, with an empty-string fallback, or
                                                    // null for an absent or empty array.
                                                    String[] classes = null;
                                                    if (jsonArrayRouteClasses == null || jsonArrayRouteClasses.length() == 0) {
                                                        LKMapSDKLog.e(TAG, "There is no class info");
                                                    } else {
                                                        classes = new String[jsonArrayRouteClasses.length()];
                                                        for (int t = 0; t < jsonArrayRouteClasses.length(); t++) {
                                                            classes[t] = jsonArrayRouteClasses.optString(t,"");
                                                        }
                                                    }
                                                    routeInterSection.setRouteClasses(classes);

                                                    // The intersection is added only after its bearings,
                                                    // entries, lanes and classes are all set.
                                                    routeInterSections.add(routeInterSection);
                                                }
                                            }
                                        }
                                        // A null list here means the step had no intersection
                                        // array, or only an empty one.
                                        routeStep.setInterSections(routeInterSections);

                                        routeSteps.add(routeStep);
                                    }
                                }

                                // Steps are attached before via waypoints are parsed; the two
                                // lists are independent of each other.
                                routeLeg.setRouteSteps(routeSteps);

                                JSONArray jsonArrayViaWaypoints = jsonObjectLegs.optJSONArray("via_waypoints");
                                // Via waypoints of this leg. The list is null when the array is
                                // absent or empty, and empty entries are skipped.
                                List<LegViaWayPoints> legViaWayPoints = null;
                                if (jsonArrayViaWaypoints == null || jsonArrayViaWaypoints.length() == 0) {
                                    LKMapSDKLog.e(TAG, "There is no viaWayPoint info");
                                } else {
                                    legViaWayPoints = new ArrayList<>();
                                    for (int u = 0; u < jsonArrayViaWaypoints.length(); u++) {
                                        JSONObject jsonObjectViaWaypoint = jsonArrayViaWaypoints.optJSONObject(u);
                                        if (jsonObjectViaWaypoint == null || jsonObjectViaWaypoint.length() == 0) {
                                            continue;
                                        }
                                        // Waypoint index, distance from start and geometry index
                                        // each default to 0 when missing.
                                        LegViaWayPoints viaWaypointInfo = new LegViaWayPoints();
                                        //当前路线段路径点索引
                                        viaWaypointInfo.setWaypointIndex(jsonObjectViaWaypoint.optInt("waypoint_index", 0));
                                        //当前路线段路径点距离起点距离
                                        viaWaypointInfo.setDistanceFromStart(jsonObjectViaWaypoint.optDouble("distance_from_start", 0));
                                        //当前路线段路径点几何线索引
                                        viaWaypointInfo.setGeometryIndex(jsonObjectViaWaypoint.optInt("geometry_index", 0));
                                        legViaWayPoints.add(viaWaypointInfo);
                                    }
                                }
                                routeLeg.setViaWaypoints(legViaWayPoints);
                                // The leg is added only after its steps and via waypoints are
                                // attached, so legs keep their JSON order.
                                routeLegs.add(routeLeg);
                            }
                        }
                        routeInfo.setLegs(routeLegs);
                        // Each route is appended once its legs are set, so route order follows the
                        // response.
                        allRoutes.add(routeInfo);
                    }
                }
                // Stores the route list even when it is null.
                drivingRoutePlanResult.setRouteInfos(allRoutes);

                // The total is the number of parsed routes. For example, a routes array holding
                // two objects gives 2, and a null list from a missing or empty array gives 0.
                if (allRoutes != null && allRoutes.size() > 0) {
                    drivingRoutePlanResult.setTotal(allRoutes.size());
                } else {
                    drivingRoutePlanResult.setTotal(0);
                }
            }
        }
        // The same object is returned on every path, including the failed-check and not-found
        // cases.
        return drivingRoutePlanResult;
    }
}
