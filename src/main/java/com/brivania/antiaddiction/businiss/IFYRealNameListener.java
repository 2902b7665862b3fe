/*
 * A callback contract for the result of a real-name flow. It has one success callback for each
 * account case (regular account, guest account whose guardian submitted details, guardian
 * verification), plus an error callback that takes a Map, a cancel callback that takes a message,
 * and a Map-based extension hook.
 */
package com.brivania.antiaddiction.businiss;

import com.brivania.antiaddiction.model.FYGuardianRealNameResult;
import com.brivania.antiaddiction.model.FYRealNameResult;
import com.brivania.antiaddiction.model.FYSubGuardianRealNameResult;

import java.util.Map;

public interface IFYRealNameListener {

    /**
     * 普通号实名认证成功
     * @param realNameResult
     */
    void onRealNameSuccess(FYRealNameResult realNameResult);

    /**
     * 游客号实名认证；监护人提交监护人信息成功
     * @param guardianRealNameResult
     */
    void onGuardianSubmitSuccess(FYSubGuardianRealNameResult guardianRealNameResult);

    /**
     * 监护人实名认证成功
     * @param guardianRealNameResult
     */
    void onGuardianRealNameSuccess(FYGuardianRealNameResult guardianRealNameResult);

    /**
     * 防沉迷产生的错误信息
     * @param msg
     */
    void onRealNameError(Map msg);

    /**
     * 实名页面的取消
     * @param msg
     */
    void onRealNameCancel(String msg);

    /**
     * 扩展字段
     * @param map
     */
    void onRealNameExtend(Map map);
}
