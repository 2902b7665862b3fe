/*
 * A lazily created, process-wide holder of the signed-in sandbox user, with every field kept as a
 * string. Callers fill it through the setters and read it back later. For example, FYSPLocalModel
 * reads these getters when it saves the login to the device.
 */
package com.obdavex.sandbox.platform.bean;

/**
 * The logged-in sandbox user.
 */
public class FYSPLoginUserInfo {
    /**
     * Created on the first getInstence call and kept for the life of the process, so every setter
     * changes the one shared user.
     */
    private static FYSPLoginUserInfo instance;

    private String userId;
    /**
     * Held in plain text here. FYSPLocalModel writes it to storage only when its rememberPassword
     * argument is true.
     */
    private String passWord;
    private String userName;
    private String idNoUserName;
    private String token;
    /**
     * Kept as whatever string the caller sets, not a boolean; this class gives its values no
     * meaning.
     */
    private String isCertificate;
    private String birthday;
    /**
     * Age and birthday are stored separately as given; nothing here derives one from the other.
     */
    private String age;
    private String userType;

    public static FYSPLoginUserInfo getInstence() {
        if (instance == null) {
            instance = new FYSPLoginUserInfo();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNoUserName() {
        return idNoUserName;
    }

    public void setIdNoUserName(String idNoUserName) {
        this.idNoUserName = idNoUserName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsCertificate() {
        return isCertificate;
    }

    public void setIsCertificate(String isCertificate) {
        this.isCertificate = isCertificate;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
