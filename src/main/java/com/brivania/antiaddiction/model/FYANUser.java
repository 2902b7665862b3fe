/*
 * Models the player checked by anti-addiction rules: age, adult flag, openId, whitelist and
 * age-limit flags, and time played today. Played time is kept per openId in two storage maps, one
 * holding the played value and one the server time in seconds of its last write. The constructor
 * restores the value and resets it to 0 when either entry is missing or the stored day differs
 * from the server's current day. updatePlayTime writes both entries back, and the factories build
 * a fixed adult or an empty placeholder user.
 */
package com.brivania.antiaddiction.model;

import com.brivania.antiaddiction.manager.FYANServerConfigManager;
import com.brivania.antiaddiction.util.FYDateUtil;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;

public class FYANUser {

  private int mAge;
  private boolean mAdult;
  private String mOpenId;
  private int mPlayTime;
  private FYStorageUtils mStorageUtils;
  private boolean mIsWhiteList;
  private boolean mIsEmptyUser;
  /**
   * Starts false in the constructor and changes only through setIsTimeoutCallback.
   */
  private boolean mIsTimeoutCallback;
  /**
   * Storage map names; each map is keyed by openId, so several users on one device keep separate
   * values.
   */
  public static final String FYAN_PLAY_TIME_FLAG = "FYAN_PLAY_TIME_FLAG";
  public static final String FYAN_WHEN_DATE_FLAG = "FYAN_WHEN_DATE_FLAG";
  private boolean isAgeLimit;

  public FYANUser(int age, boolean adult, String openId, boolean isWhiteList, boolean isAgeLimit) {
    mAge = age;
    mAdult = adult;
    mOpenId = openId;
    mIsWhiteList = isWhiteList;
    mStorageUtils = new FYStorageUtils();
    mIsEmptyUser = false;
    mIsTimeoutCallback = false;
    this.isAgeLimit = isAgeLimit;
    initPlayTime(openId);
  }

  /**
   * Fixed age 20, adult, not whitelisted and no age limit; still restores stored play time for the
   * openId.
   */
  public static FYANUser createAdultUser(String openId) {
    FYANUser user = new FYANUser(20, true, openId, false, false);
    user.mIsEmptyUser = false;
    return user;
  }

  /**
   * The empty openId makes initPlayTime set 0 and makes updatePlayTime ignore writes, so nothing
   * is persisted for this user.
   */
  public static FYANUser createEmptyUser() {
    FYANUser user = new FYANUser(0, true, "", false, false);
    user.mIsEmptyUser = true;
    return user;
  }

  /**
   * Must run after mStorageUtils is created, which the constructor does just before calling it.
   */
  private void initPlayTime(String openId) {

    if (FYStringUtils.isEmpty(openId)) {
      mPlayTime = 0;
      return;
    }

    // 时间
    String playTime = mStorageUtils.getMapItem(FYAN_PLAY_TIME_FLAG, openId);

    if (FYStringUtils.isEmpty(playTime)) {
      // 之前没有上传过在线时长
      mPlayTime = 0;
      return;
    }

    // Integer.valueOf throws NumberFormatException for a non-numeric stored value, and that
    // propagates out of the constructor.
    mPlayTime = Integer.valueOf(playTime);
    FYLog.d("当前用户openId:" + openId + ">>持久化读取当前用户已玩时间:" + mPlayTime);

    String whenDate = mStorageUtils.getMapItem(FYAN_WHEN_DATE_FLAG, openId);

    if (FYStringUtils.isEmpty(whenDate)) {
      // 之前没有上报过时间
      mPlayTime = 0;
      return;
    }

    // Both times are stored in seconds and scaled to milliseconds for the day comparison; for
    // example, a stored 86400 becomes 86400000.
    if (!FYDateUtil.isToday(Long.valueOf(whenDate) * 1000L,
        FYANServerConfigManager.getInstance().getServerTime() * 1000L)) {
      // 隔天重置
      mPlayTime = 0;
    }
  }

  /**
   * Replaces the played value rather than adding to it, and stamps the current server time so a
   * restore later the same day keeps the value.
   */
  public void updatePlayTime(int playTime) {

    if (FYStringUtils.isEmpty(mOpenId)) {
      return;
    }

    // Set before the empty-id check would matter only for real users; an empty openId leaves both
    // memory and storage unchanged.
    mPlayTime = playTime;

    mStorageUtils.setMapItem(FYAN_PLAY_TIME_FLAG, mOpenId, String.valueOf(playTime));
    mStorageUtils.setMapItem(FYAN_WHEN_DATE_FLAG, mOpenId,
        String.valueOf(FYANServerConfigManager.getInstance().getServerTime()));
  }

  public int getAge() {
    return mAge;
  }

  public boolean isAdult() {
    return mAdult;
  }

  public String getOpenId() {
    return mOpenId;
  }

  public int getPlayTime() {
    return mPlayTime;
  }

  @Override
  public String toString() {
    return "FYANUser{"
        + "mAge="
        + mAge
        + ", mAdult="
        + mAdult
        + ", mOpenId='"
        + mOpenId
        + '\''
        + ", mPlayTime="
        + mPlayTime
        + ", mIsWhiteList="
        + mIsWhiteList
        + '}';
  }

  public boolean isWhiteList() {
    return mIsWhiteList;
  }

  public boolean isIsEmptyUser() {
    return mIsEmptyUser;
  }

  public boolean isIsTimeoutCallback() {
    return mIsTimeoutCallback;
  }

  public void setIsTimeoutCallback(boolean mIsTimeoutCallback) {
    this.mIsTimeoutCallback = mIsTimeoutCallback;
  }

  public boolean isAgeLimit() {
    return isAgeLimit;
  }

  public void setAgeLimit(boolean ageLimit) {
    isAgeLimit = ageLimit;
  }
}
