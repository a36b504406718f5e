/*
 * Answers the location permission request for StationMapActivity. A full grant restarts locating
 * by one of two paths, chosen by App.mapType, and any denial goes to PermissionUtil together with
 * the never flag.
 */
package lib.core.common.ui.station;

import com.braviria.ryc.App;
import com.braviria.ryc.ui.station.StationMapActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/** 地图找桩页的定位权限结果：授予后按地图类型重新定位，永久拒绝时去设置页（结果码 1025）。 */
public class LocationPermissionCallback implements OnPermissionCallback {
    public final StationMapActivity activity;

    public LocationPermissionCallback(StationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // A partial grant does nothing, so locating restarts only once every requested permission
        // is granted.
        if (!all) return;
        if (App.mapType == 1) {
            if (activity.locationClient != null) {
                activity.locationClient.startLocation();
            }
        } else {
            activity.updateCurrentLocation();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        PermissionUtil.onLocationDenied(activity, never);
    }
}
