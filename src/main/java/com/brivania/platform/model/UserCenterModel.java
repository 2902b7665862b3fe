/*
 * Holds an account as the user center shows it: an encrypted phone number, plus a nickname and an
 * avatar for each of four third-party sign-ins. Every field starts as null.
 */
package com.brivania.platform.model;

/**
 * The account as the user center shows it (/user/detail): bound phone (encrypted), third-party
 * nicknames and avatar URLs.
 */
public class UserCenterModel {
    /**
     * Only written, through setMobile_encrypted; no getter here reads it back.
     */
    private String mobile_encrypted;
    private String wechat_nickname;
    private String wechat_avatar;
    private String qq_nickname;
    private String qq_avatar;
    private String taptap_nickname;
    private String taptap_avatar;
    private String douyin_nickname;
    private String douyin_avatar;

    public void setMobile_encrypted(String mobile_encrypted) {
        this.mobile_encrypted = mobile_encrypted;
    }

    /**
     * Each getter returns its field unchanged, so it returns null when nothing has set the field.
     */
    public String getWechat_nickname() {
        return wechat_nickname;
    }

    public String getWechat_avatar() {
        return wechat_avatar;
    }

    public String getQq_nickname() {
        return qq_nickname;
    }

    public String getQq_avatar() {
        return qq_avatar;
    }

    public String getTaptap_nickname() {
        return taptap_nickname;
    }

    public String getTaptap_avatar() {
        return taptap_avatar;
    }

    public String getDouyin_nickname() {
        return douyin_nickname;
    }

    public String getDouyin_avatar() {
        return douyin_avatar;
    }
}
