/*
 * Holds the scene a game role is in and turns it into a one-key JSON string for requests, passing
 * the stored value through FYStringUtils.clearNull both when read and when serialized.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYANAntiAddictionInfo {

  /**
   * 游戏角色所在场景
   */
  private String scene;

  /**
   * 游戏角色所在场景
   */
  public String getScene() {
    return FYStringUtils.clearNull(scene);
  }

  /**
   * 游戏角色所在场景
   */
  public void setScene(String scene) {
    this.scene = scene;
  }

  /**
   * Builds a new map on every call, so later setScene calls show up in the next result.
   */
  public String getParams() {

    Map<String, Object> map = new HashMap<String, Object>();

    map.put("scene", FYStringUtils.clearNull(scene));

    return FYJSONUtils.mapToJSON(map);
  }
}
