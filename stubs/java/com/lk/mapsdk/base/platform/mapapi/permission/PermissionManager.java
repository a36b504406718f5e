// Stand-in for the LK map engine/renderer, which can't run here: the SDK's key check is a licence service that can't be had. This PermissionManager always refuses and holds no token; no key is made.
package com.lk.mapsdk.base.platform.mapapi.permission;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

public final class PermissionManager {

  public static final PermissionManager INSTANCE = new PermissionManager();

  public static PermissionManager getInstance() {
    return INSTANCE;
  }

  /**
   * Always false: there is no licence service to ask.
   */
  public boolean permissionCheck() {
    LKMapSDKLog.dforce("PermissionManager", "no licence service here: key check refused");
    return false;
  }

  /**
   * Always null: no token is ever granted.
   */
  public String getPermissionToken() {
    return null;
  }
}
