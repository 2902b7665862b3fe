/*
 * Saves the sandbox user to the app's private SharedPreferences as one JSON string under a single
 * key. Because of that, each save replaces the previous one. setLoginInfo builds the JSON from the
 * getters of the passed FYSPLoginUserInfo, and apply then persists it in the background.
 */
package com.obdavex.sandbox.platform.datastorage;

import android.content.Context;

import com.brivania.core.base.FYAPP;
import com.obdavex.sandbox.platform.bean.FYSPLoginUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the logged-in sandbox user on the device.
 */
public class FYSPLocalModel {
    private static final String PREFS = "fysp_local";
    private static final String KEY_LOGIN_INFO = "login_info";
    private static FYSPLocalModel instance;

    public static FYSPLocalModel getInstance() {
        if (instance == null) {
            instance = new FYSPLocalModel();
        }
        return instance;
    }

    /** Stores the user; the password only when rememberPassword is true. */
    public void setLoginInfo(FYSPLoginUserInfo info, boolean rememberPassword) {
        try {
            // With org.json, a null getter value removes that key instead of storing a null, so
            // unset fields are simply absent.
            JSONObject json = new JSONObject()
                    .put("user_id", info.getUserId())
                    .put("user_name", info.getUserName())
                    .put("id_no_user_name", info.getIdNoUserName())
                    .put("token", info.getToken())
                    .put("is_certificate", info.getIsCertificate())
                    .put("birthday", info.getBirthday())
                    .put("age", info.getAge())
                    .put("user_type", info.getUserType());
            // Without rememberPassword the password key is left out entirely, so this save also
            // drops any password stored by an earlier one.
            if (rememberPassword) {
                json.put("password", info.getPassWord());
            }
            FYAPP.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString(KEY_LOGIN_INFO, json.toString()).apply();
        } catch (JSONException e) {
            // only strings are put
        }
    }
}
