/*
 * Extends the core response with anti-addiction status codes and supplies a built-in Chinese
 * message for each of them when no message was set. An explicit message always takes priority over
 * these defaults.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.model.FYResponse;
import com.brivania.core.utils.FYStringUtils;

public class FYANResponse extends FYResponse {

  /**
   * 失败码
   */
  public static final int FYANResponseFailure = -1;
  /**
   * 成功码
   */
  public static final int FYANResponseSuccess = 0;
  /**
   * 未实名认证
   */
  public static final int NO_REALNAME = 1;
  /**
   * 网络异常
   */
  public static final int NET_ERROR = 8001;
  /**
   * 参数异常
   */
  public static final int PARAM_ERROR = 9001;
  /**
   * 未登录
   */
  public static final int NO_LOGIN = 11001;
  /**
   * 初始化失败
   */
  public static final int INIT_FAILURE = 12001;

  /**
   * Falls back only when the inherited message is empty. For example, status 8001 with no message
   * yields "网络异常". An unlisted status such as 2 with no message drops through and returns the
   * inherited value unchanged.
   */
  @Override
  public String getMessage() {

    if (FYStringUtils.isEmpty(super.getMessage())) {

      int status = getStatus();

      if (status == FYANResponseFailure) {
        return "失败";
      } else if (status == FYANResponseSuccess) {
        return "成功";
      } else if (status == NO_REALNAME) {
        return "未实名认证";
      } else if (status == NET_ERROR) {
        return "网络异常";
      } else if (status == PARAM_ERROR) {
        return "参数异常";
      } else if (status == NO_LOGIN) {
        return "未登录";
      } else if (status == INIT_FAILURE) {
        return "初始化失败";
      }
    }

    return super.getMessage();
  }
}
