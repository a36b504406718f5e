/*
 * Base for overlays that take an id prefix and receive a numbered id at construction.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.lk.mapsdk.map.platform.utils.MapIdCreator;

/**
 * 地图覆盖物的基类：每个覆盖物在创建时得到唯一 id。
 */
public abstract class Overlay {
  public final String id;

  public Overlay(String idPrefix) {
    id = MapIdCreator.createId(idPrefix);
  }

  public String getId() {
    return id;
  }
}
