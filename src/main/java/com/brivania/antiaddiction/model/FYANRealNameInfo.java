/*
 * Carries an account's real-name data (open and union ids, birthday, age and the role's scene) and
 * turns part of it into a JSON string through getParams. The name, number and uuid fields have
 * only deprecated accessors and never reach the JSON. Scene, openId, birthday and age getters pass
 * their value through FYStringUtils.clearNull. The unionId and deprecated getters return the raw
 * field. getParams cleans all five keys it writes, so its output can differ from what the raw
 * getters return.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYANRealNameInfo {

  /**
   * 游戏角色所在场景
   */
  private String scene;

  /**
   * openId
   */
  private String openId;
  /**
   * unionId
   */
  private String unionId;
  /**
   * identityName
   */
  private String identityName;
  /**
   * identityNo
   */
  private String identityNo;
  /**
   * identityBirthday
   */
  private String identityBirthday;
  /**
   * identityAge
   */
  private String identityAge;
  /**
   * Read and written only through the deprecated accessors; getParams never includes it.
   */
  private String uuid;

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
   * openId
   */
  public String getOpenId() {
    return FYStringUtils.clearNull(openId);
  }

  /**
   * openId
   */
  public void setOpenId(String openId) {
    this.openId = openId;
  }

  /**
   * Unlike getOpenId, this returns the field as stored, so it can return null while getParams
   * writes the cleaned value.
   */
  public String getUnionId() {
    return unionId;
  }

  public void setUnionId(String unionId) {
    this.unionId = unionId;
  }

  @Deprecated
  public String getUuid() {
    return uuid;
  }

  //废弃
  @Deprecated
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  //废弃
  @Deprecated
  public String getIdentityName() {
    return identityName;
  }

  //废弃
  @Deprecated
  public void setIdentityName(String identityName) {
    this.identityName = identityName;
  }

  //废弃
  @Deprecated
  public String getIdentityNo() {
    return identityNo;
  }

  //废弃
  @Deprecated
  public void setIdentityNo(String identityNo) {
    this.identityNo = identityNo;
  }

  /**
   * identityBirthday
   */
  public String getIdentityBirthday() {
    return FYStringUtils.clearNull(identityBirthday);
  }

  /**
   * identityBirthday
   */
  public void setIdentityBirthday(String identityBirthday) {
    this.identityBirthday = identityBirthday;
  }

  /**
   * identityAge
   */
  public String getIdentityAge() {
    return FYStringUtils.clearNull(identityAge);
  }

  /**
   * identityAge
   */
  public void setIdentityAge(String identityAge) {
    this.identityAge = identityAge;
  }

  /**
   * Writes exactly five keys (openId, unionId, identityBirthday, scene, identityAge), each
   * cleaned; a HashMap keeps no key order.
   */
  public String getParams() {

    Map<String, Object> map = new HashMap<String, Object>();

    map.put("openId", FYStringUtils.clearNull(openId));
    map.put("unionId", FYStringUtils.clearNull(unionId));
    map.put("identityBirthday", FYStringUtils.clearNull(identityBirthday));
    map.put("scene", FYStringUtils.clearNull(scene));
    map.put("identityAge", FYStringUtils.clearNull(identityAge));

    return FYJSONUtils.mapToJSON(map);
  }
}
