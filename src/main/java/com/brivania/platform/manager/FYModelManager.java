/*
 * Holds the current session's models in one singleton that every flow reads and writes. Each
 * getter lazily creates an empty model when its field is null and keeps it, so a reader never gets
 * null. A later setter replaces that model, and setting null makes the next get create a fresh
 * empty one.
 */
package com.brivania.platform.manager;

import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.UserCenterModel;

/**
 * The session's models. The getters never return null: before a model is set (or after it is
 * set to null) they hand out an empty one, so pre-login requests read an empty union_id.
 */
public class FYModelManager {
    private static FYModelManager instance;

    private InitModel onInitModel;
    private LoginModel loginModel;
    private RealNameModel realNameModel;
    private GuardianModel guardianModel;
    private UserCenterModel userCenterModel;

    public static FYModelManager getInstance() {
        if (instance == null) {
            instance = new FYModelManager();
        }
        return instance;
    }

    private FYModelManager() {
    }

    /**
     * An empty InitModel has default_login_type 0 and one-click switch 0, which by InitModel's
     * rules mean phone login with one-click off.
     */
    public InitModel getOnInitModel() {
        if (onInitModel == null) {
            onInitModel = new InitModel();
        }
        return onInitModel;
    }

    public void setOnInitModel(InitModel onInitModel) {
        this.onInitModel = onInitModel;
    }

    /**
     * The empty model handed out before login is kept, so every call returns the same object until
     * setLoginModel replaces it.
     */
    public LoginModel getLoginModel() {
        if (loginModel == null) {
            loginModel = new LoginModel();
        }
        return loginModel;
    }

    public void setLoginModel(LoginModel loginModel) {
        this.loginModel = loginModel;
    }

    public RealNameModel getRealNameModel() {
        if (realNameModel == null) {
            realNameModel = new RealNameModel();
        }
        return realNameModel;
    }

    public void setRealNameModel(RealNameModel realNameModel) {
        this.realNameModel = realNameModel;
    }

    public GuardianModel getGuardianModel() {
        if (guardianModel == null) {
            guardianModel = new GuardianModel();
        }
        return guardianModel;
    }

    public void setGuardianModel(GuardianModel guardianModel) {
        this.guardianModel = guardianModel;
    }

    /**
     * Until the user-center request after a login succeeds, readers get this empty model, with no
     * bound phone or nicknames.
     */
    public UserCenterModel getUserCenterModel() {
        if (userCenterModel == null) {
            userCenterModel = new UserCenterModel();
        }
        return userCenterModel;
    }

    public void setUserCenterModel(UserCenterModel userCenterModel) {
        this.userCenterModel = userCenterModel;
    }
}
