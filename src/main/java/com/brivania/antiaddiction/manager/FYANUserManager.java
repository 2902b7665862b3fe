/*
 * Keeps the one player record that later anti-addiction steps read, in a lazily created shared
 * instance.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.model.FYANUserInfo;

/**
 * 当前检查的玩家，由登录检查设置
 */
public class FYANUserManager {

    private static FYANUserManager instance;
    /**
     * Null until setUserInfo is first called; each later call replaces the previous player.
     */
    private FYANUserInfo userInfo;

    public static FYANUserManager getInstance() {
        if (instance == null) {
            instance = new FYANUserManager();
        }
        return instance;
    }

    private FYANUserManager() {
    }

    public FYANUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(FYANUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
