/*
 * Turns a truck route-plan JSON response into a TruckRoutePlanResult and delivers it to an
 * OnTruckRoutePlanListener. After the inherited validity check passes, parseSearchResult reads the
 * waypoint list and then the nested tree of routes, legs, steps, intersections and lanes. Each
 * level is completed before it is attached to its parent. Absent or empty arrays leave null lists,
 * empty objects are mostly skipped, and missing scalars get fixed defaults. The count of parsed
 * routes becomes the total. notifySearchResult casts its argument to TruckRoutePlanResult, so it
 * expects the object this parser built.
 */
package com.lk.mapsdk.route.platform.truck;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.route.mapapi.base.LegViaWayPoints;
import com.lk.mapsdk.route.mapapi.base.RouteConstants;
import com.lk.mapsdk.route.mapapi.base.RouteInfo;
import com.lk.mapsdk.route.mapapi.base.RouteInterSection;
import com.lk.mapsdk.route.mapapi.base.RouteLane;
import com.lk.mapsdk.route.mapapi.base.RouteLeg;
import com.lk.mapsdk.route.mapapi.base.RouteStep;
import com.lk.mapsdk.route.mapapi.base.WayPoint;
import com.lk.mapsdk.route.mapapi.truck.OnTruckRoutePlanListener;
import com.lk.mapsdk.route.mapapi.truck.TruckRoutePlanResult;
import com.lk.mapsdk.route.platform.base.BaseResult;
import com.lk.mapsdk.route.platform.base.BaseResultParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡车路线规划结果数据的解析
 */
public class TruckRoutePlanResultParser extends BaseResultParser {
    /**
     * Log tag for every message this parser writes.
     */
    private static final String TAG = "TruckRoutePlanResultParser";

    /**
     * Calls the truck callback only when the listener implements OnTruckRoutePlanListener; that
     * test also rules out null. Any other listener just triggers a forced log line. The cast of
     * result is unchecked, so it must come from parseSearchResult.
     */
    @Override
    public void notifySearchResult(BaseResult result, Object listener) {
        if (listener != null && listener instanceof OnTruckRoutePlanListener) {
            ((OnTruckRoutePlanListener) listener).onGetTruckRoutePlanResult((TruckRoutePlanResult) result);
        } else {
            LKMapSDKLog.dforce(TAG, "OnTruckRoutePlanListener is null, please check");
        }
    }

    /**
     * Always returns the result object it creates, filled only as far as the response allows.
     * Unlike the failure branch of other checks here, a failed validity check writes no log of its
     * own.
     */
    @Override
    public BaseResult parseSearchResult(JSONObject response) {
        TruckRoutePlanResult truckRoutePlanResult = new TruckRoutePlanResult();

        // The result object is passed into the check, so any status the check records on it stays
        // when the method skips all parsing and returns.
        if (checkSearchResultValidity(truckRoutePlanResult, response.toString())) {

            JSONObject jsonObjectResult = response.optJSONObject("result"); //路径规划结果
            // A missing or empty "result" object sets the not-found status and leaves waypoints,
            // routes and total unset.
            if (jsonObjectResult == null || jsonObjectResult.length() == 0) {
                LKMapSDKLog.e(TAG, "There is no result content");
                truckRoutePlanResult.setRoutePlanStatusCode(
                        RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_RESULT_NOT_FOUND);
            } else {
                JSONArray jsonArrayWayPoints = jsonObjectResult.optJSONArray("waypoints"); //算路点
                // Null rather than empty when the response has no waypoints.
                List<WayPoint> allWayPoints = null;
                if (jsonArrayWayPoints == null || jsonArrayWayPoints.length() == 0) {
                    LKMapSDKLog.e(TAG, "There is no way point info");
                } else {
                    allWayPoints = new ArrayList<>();
                    for (int i = 0; i < jsonArrayWayPoints.length(); i++) {
                        JSONObject jsonObjectWayPoint = jsonArrayWayPoints.optJSONObject(i);
                        // Empty or non-object entries are dropped. For example, [{...}, {}] yields
                        // a single WayPoint.
                        if (jsonObjectWayPoint == null || jsonObjectWayPoint.length() == 0) {
                            continue;
                        }
                        // Distance falls back to 0 and name to null. The location comes from the
                        // inherited parseLocationFromJsonArray.
                        WayPoint wayPoint = new WayPoint();
                        wayPoint.setDistance(jsonObjectWayPoint.optDouble("distance", 0));
                        wayPoint.setLocation(parseLocationFromJsonArray(jsonObjectWayPoint.optJSONArray("location")));
                        wayPoint.setRouteName(jsonObjectWayPoint.optString("name",null));

                        allWayPoints.add(wayPoint);
                    }
                }
                truckRoutePlanResult.setWayPoints(allWayPoints);

                JSONArray jsonArrayRoutes = jsonObjectResult.optJSONArray("routes");  //路线
                // A null route list here later yields a total of 0.
                List<RouteInfo> allRoutes = null;
                if (jsonArrayRoutes == null || jsonArrayRoutes.length() == 0) {
                    LKMapSDKLog.e(TAG, "There is no route info");
                } else {
                    allRoutes = new ArrayList<>();
                    for (int j = 0; j < jsonArrayRoutes.length(); j++) {
                        // Route entries have no empty-object guard, so each index produces one
                        // RouteInfo.
                        JSONObject jsonObjectRoutes = jsonArrayRoutes.optJSONObject(j);

                        RouteInfo routeInfo = new RouteInfo();
                        routeInfo.setWeightName(jsonObjectRoutes.optString("weight_name", ""));
                        // No fallback is given, so org.json returns NaN for a missing weight,
                        // unlike distance and duration, which use 0.
                        routeInfo.setWeight(jsonObjectRoutes.optDouble("weight"));
                        routeInfo.setDistance(jsonObjectRoutes.optDouble("distance", 0));
                        routeInfo.setDuration(jsonObjectRoutes.optDouble("duration", 0));
                        JSONObject jsonObjectRouteGeometry = jsonObjectRoutes.optJSONObject("geometry");
                        // Geometry stays null when absent; otherwise its "coordinates" array is
                        // converted by the inherited parseCoordinatesFromJsonArray.
                        if (jsonObjectRouteGeometry == null || jsonObjectRouteGeometry.length() == 0) {
                            routeInfo.setGeometry(null);
                        } else {
                            routeInfo.setGeometry(parseCoordinatesFromJsonArray(jsonObjectRouteGeometry.optJSONArray("coordinates")));
                        }

                        JSONArray jsonArrayLegs = jsonObjectRoutes.optJSONArray("legs");   //路段

                        // Null for a route without legs; the route is still added.
                        List<RouteLeg> routeLegs = null;
                        if (jsonArrayLegs == null || jsonArrayLegs.length() == 0) {
                            LKMapSDKLog.e(TAG, "There is no route leg info");
                        } else {
                            routeLegs = new ArrayList<>();
                            for (int k = 0; k < jsonArrayLegs.length(); k++) {
                                JSONObject jsonObjectLegs = jsonArrayLegs.optJSONObject(k);
                                // Empty leg objects are skipped, so the leg count may be less than
                                // the JSON array length.
                                if (jsonObjectLegs == null || jsonObjectLegs.length() == 0) {
                                    continue;
                                }
                                // Summary defaults to null; distance and duration default to 0.
                                RouteLeg routeLeg = new RouteLeg();
                                routeLeg.setDistance(jsonObjectLegs.optDouble("distance", 0));
                                routeLeg.setDuration(jsonObjectLegs.optDouble("duration", 0));
                                routeLeg.setSummary(jsonObjectLegs.optString("summary",null));

                                JSONArray jsonArraySteps = jsonObjectLegs.optJSONArray("steps"); //路段分步信息
                                // Null when the leg has no steps. The leg still receives its via
                                // waypoints.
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
                                        // Name and driving side default to null, while duration
                                        // and distance default to 0.
                                        RouteStep routeStep = new RouteStep();
                                        routeStep.setDrivingSide(jsonObjectRouteSteps.optString("driving_side",null));
                                        routeStep.setStepDuration(jsonObjectRouteSteps.optDouble("duration", 0));
                                        routeStep.setStepDistance(jsonObjectRouteSteps.optDouble("distance", 0));
                                        routeStep.setStepRouteName(jsonObjectRouteSteps.optString("name",null));

                                        JSONObject jsonObjectRouteStepGeometry = jsonObjectRouteSteps.optJSONObject("geometry");
                                        // A missing or empty step geometry is logged and stored as
                                        // null.
                                        if (jsonObjectRouteStepGeometry == null || jsonObjectRouteStepGeometry.length() == 0) {
                                            LKMapSDKLog.e(TAG, "There is no step route geometry info");
                                            routeStep.setGeometryLatLngs(null);
                                        } else {
                                            routeStep.setGeometryLatLngs(parseCoordinatesFromJsonArray(jsonObjectRouteStepGeometry.optJSONArray("coordinates")));
                                        }
                                        JSONObject jsonObjectManeuver = jsonObjectRouteSteps.optJSONObject("maneuver"); //区段分步路线动作
                                        // Without a non-empty maneuver object, none of the
                                        // bearing, type, modifier or location setters are called
                                        // for this step.
                                        if (jsonObjectManeuver != null && jsonObjectManeuver.length() != 0) {
                                            // A bearing of 0 is also what a missing value
                                            // produces, so the two cases look the same.
                                            routeStep.setBearingAfter(jsonObjectManeuver.optInt("bearing_after", 0));
                                            routeStep.setBearingBefore(jsonObjectManeuver.optInt("bearing_before", 0));
                                            routeStep.setManeuverType(jsonObjectManeuver.optString("type",null));
                                            routeStep.setModifierType(jsonObjectManeuver.optString("modifier",null));
                                            routeStep.setLocation(parseLocationFromJsonArray(jsonObjectManeuver.optJSONArray("location")));
                                        }
                                        JSONArray jsonArrayIntersection = jsonObjectRouteSteps.optJSONArray("intersections"); //区段分步交汇口
                                        // Null when the step lists no intersections.
                                        List<RouteInterSection> routeInterSections = null;
                                        if (jsonArrayIntersection == null || jsonArrayIntersection.length() == 0) {
                                            LKMapSDKLog.e(TAG, "There is no route intersection info");
                                        } else {
                                            routeInterSections = new ArrayList<>();
                                            for (int n = 0; n < jsonArrayIntersection.length(); n++) {
                                                JSONObject jsonObjectIntersection = jsonArrayIntersection.optJSONObject(n);
                                                // Null or empty intersection objects are skipped
                                                // through this condition instead of continue.
                                                if (jsonObjectIntersection != null && jsonObjectIntersection.length() != 0) {
                                                    RouteInterSection routeInterSection = new RouteInterSection();
                                                    // "in" and "out" default to 0 when absent.
                                                    routeInterSection.setTurningBeforeIndex(jsonObjectIntersection.optInt("in", 0));
                                                    routeInterSection.setTurningAfterIndex(jsonObjectIntersection.optInt("out", 0));
                                                    routeInterSection.setLocation(parseLocationFromJsonArray(jsonObjectIntersection.optJSONArray("location")));
                                                    JSONArray jsonArrayBearing = jsonObjectIntersection.optJSONArray("bearings"); //区段分步交叉口方位角
                                                    // One int per JSON element, with unreadable values
                                                    // becoming 0. For example, [45, 225] gives {45,
                                                    // 225}.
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
                                                    // Same length as its own JSON array, with
                                                    // non-boolean values read as false. Its length is
                                                    // not tied to bearings.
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

                                                    JSONArray jsonArrayIntersectionLanes = jsonObjectIntersection.optJSONArray("lanes"); //区段分步交叉口车道
                                                    // Null when there are no lanes. Empty lane objects
                                                    // are skipped, and a missing "valid" flag reads as
                                                    // false.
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
                                                            RouteLane routeLane = new RouteLane();
                                                            routeLane.setValid(jsonObjectIntersectionLanes.optBoolean("valid"));
                                                            JSONArray jsonArrayIndications = jsonObjectIntersectionLanes.optJSONArray("indications"); //区段分步交叉口车道的指向类型
                                                            // Keeps one string per JSON element, with an
                                                            // empty-string fallback, or stays null when the
                                                            // array is absent or empty.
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
                                                            routeLanes.add(routeLane);
                                                        }
                                                    }
                                                    routeInterSection.setRouteLanes(routeLanes);

                                                    JSONArray jsonArrayRouteClasses = jsonObjectIntersection.optJSONArray("classes"); //区段分步交叉口驾车路线级别
                                                    // Road classes follow the same rule as indications:
                                                    // null for an absent or empty array, otherwise one
                                                    // string per element.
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

                                                    // Added only once all of its arrays and lanes are
                                                    // set.
                                                    routeInterSections.add(routeInterSection);
                                                }
                                            }
                                        }
                                        // A null list means no intersection data for this step.
                                        routeStep.setInterSections(routeInterSections);
                                        routeSteps.add(routeStep);
                                    }
                                }
                                // Step list is attached before the via waypoints, which are parsed
                                // separately.
                                routeLeg.setRouteSteps(routeSteps);
                                JSONArray jsonArrayViaWaypoints = jsonObjectLegs.optJSONArray("via_waypoints");
                                // Null when absent or empty; empty via-waypoint objects are
                                // skipped.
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
                                        // All three numeric fields default to 0 when missing.
                                        LegViaWayPoints viaWaypointInfo = new LegViaWayPoints();
                                        viaWaypointInfo.setWaypointIndex(jsonObjectViaWaypoint.optInt("waypoint_index", 0));
                                        viaWaypointInfo.setDistanceFromStart(jsonObjectViaWaypoint.optDouble("distance_from_start", 0));
                                        viaWaypointInfo.setGeometryIndex(jsonObjectViaWaypoint.optInt("geometry_index", 0));
                                        legViaWayPoints.add(viaWaypointInfo);
                                    }
                                }
                                routeLeg.setViaWaypoints(legViaWayPoints);
                                // The leg is added after both its steps and via waypoints are
                                // attached, keeping JSON order.
                                routeLegs.add(routeLeg);
                            }
                        }
                        routeInfo.setLegs(routeLegs);
                        // Each route is appended in response order once its legs are set.
                        allRoutes.add(routeInfo);
                    }
                }
                // Stored even when null.
                truckRoutePlanResult.setRouteInfos(allRoutes);

                // Total equals the number of parsed routes, such as 3 for three route objects, and
                // falls back to 0 when the list is null.
                if (allRoutes != null && allRoutes.size() > 0) {
                    truckRoutePlanResult.setTotal(allRoutes.size());
                } else {
                    truckRoutePlanResult.setTotal(0);
                }
            }
        }

        // Returned on every path, whether parsing succeeded, the check failed or no result was
        // found.
        return truckRoutePlanResult;
    }
}
