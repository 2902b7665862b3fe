package com.brivania.platform.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.platform.model.LoginModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logins kept on the device: every account that logged in here (by username, each with the
 * keys FYAutoLoginActivity reads: "token", "unionId", "username"), which of them logs in
 * automatically, and how it last logged in.
 */
public class FYLocalDataService {
    /**
     * One preferences file holds it all; KEY_USERS is a JSON object from username to {token,
     * unionId, username}.
     */
    private static final String PREFS = "fy_platform_login";
    private static final String KEY_USERS = "users";
    private static final String KEY_AUTO_LOGIN_USER = "auto_login_user";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_MOBILE_CHAT_NAME = "login_mobile_chat_name";

    /**
     * The instance holds no state of its own: every call reads the preferences anew.
     */
    private static FYLocalDataService instance;

    public static FYLocalDataService getInstance() {
        if (instance == null) {
            instance = new FYLocalDataService();
        }
        return instance;
    }

    private FYLocalDataService() {
    }

    private SharedPreferences prefs() {
        return FYAPP.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Unreadable stored JSON counts as no accounts, and the next save writes over it.
     */
    private JSONObject users() {
        try {
            return new JSONObject(prefs().getString(KEY_USERS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The stored accounts as JSON text, or null when none is stored. */
    public String loadAllUsers() {
        JSONObject users = users();
        return users.length() == 0 ? null : users.toString();
    }

    /** Keeps a login (a later login of the same username replaces its token) and makes it the auto-login user. */
    public void saveLoginUser(LoginModel model) {
        String username = FYStringUtils.clearNull(model.getUsername());
        // Keyed by username: saving the same username again replaces the whole entry, token and
        // unionId included.
        JSONObject users = users();
        try {
            JSONObject user = new JSONObject();
            user.put("token", FYStringUtils.clearNull(model.getToken()));
            user.put("unionId", FYStringUtils.clearNull(model.getUnion_id()));
            user.put("username", username);
            users.put(username, user);
        } catch (JSONException e) {
            // A JSON failure drops the save entirely, leaving the stored accounts and the
            // auto-login user as they were.
            return;
        }
        // Both keys go in one edit, so after a save the auto-login user always names a stored
        // account.
        prefs().edit().putString(KEY_USERS, users.toString()).putString(KEY_AUTO_LOGIN_USER, username).apply();
    }

    /** The username of the account that logs in automatically (the one that logged in last), or "". */
    public String getAutoLoginUser() {
        return prefs().getString(KEY_AUTO_LOGIN_USER, "");
    }

    /**
     * True only while the auto-login name is set and still in the account map; clearLoginInfo
     * removes both.
     */
    public boolean isExistAutoLoginUser() {
        String username = prefs().getString(KEY_AUTO_LOGIN_USER, "");
        return !FYStringUtils.isEmpty(username) && users().has(username);
    }

    /** How the auto-login user last logged in ("wechatlogin", "qqlogin", "taptap", "moblielogin", ...), or "". */
    public String getLoginType() {
        return prefs().getString(KEY_LOGIN_TYPE, "");
    }

    public void setLoginType(String loginType) {
        // Kept apart from the account map, so it describes the last login only, not each stored
        // account.
        prefs().edit().putString(KEY_LOGIN_TYPE, loginType).apply();
    }

    /** The phone number (encrypted) the account is now bound to. */
    public void setLoginMobileChatName(String mobileEncrypted) {
        prefs().edit().putString(KEY_MOBILE_CHAT_NAME, mobileEncrypted).apply();
    }

    /** Forgets the auto-login account (after it was deleted): its stored login, login type and phone. */
    public void clearLoginInfo() {
        SharedPreferences prefs = prefs();
        JSONObject users = users();
        // The auto-login name is read here, before the edit below removes its key.
        users.remove(prefs.getString(KEY_AUTO_LOGIN_USER, ""));
        prefs.edit().putString(KEY_USERS, users.toString()).remove(KEY_AUTO_LOGIN_USER)
                .remove(KEY_LOGIN_TYPE).remove(KEY_MOBILE_CHAT_NAME).apply();
    }
}
