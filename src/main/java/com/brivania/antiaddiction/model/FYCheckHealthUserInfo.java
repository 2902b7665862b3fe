package com.brivania.antiaddiction.model;

/**
 * 实名认证提交的玩家/监护人信息：姓名、身份证号、openId、unionId 即 FYANRealNameInfo 的字段
 */
public class FYCheckHealthUserInfo extends FYANRealNameInfo {
}
