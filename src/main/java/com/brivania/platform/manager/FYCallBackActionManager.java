/*
 * Collects every flow's outcome in one singleton. The success setters first store the model (in
 * FYModelManager, and for a login also in FYLocalDataService). Then, if setCallBack has supplied a
 * game listener, they wrap the result in a ServiceResponse for the matching callback. A success
 * carries status 0 with the model as JSON under "data"; a failure carries -1 and the message.
 * Before setCallBack runs, results are still stored, but nobody is told.
 */
package com.brivania.platform.manager;

import com.brivania.core.utils.FYStringUtils;
import com.brivania.platform.listener.FYPlatformListener;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.model.GuardianRealNameModel;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserCenterModel;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.util.GsonUtil;

/**
 * Where the flows' results end: it keeps the models later steps read (FYModelManager, and the
 * stored login in FYLocalDataService) and hands each result to the game's listener.
 */
public class FYCallBackActionManager {
    private static FYCallBackActionManager instance;

    /**
     * Null until setCallBack; every setter checks it, so results that arrive before then never
     * reach the game.
     */
    private FYPlatformListener listener;

    public static FYCallBackActionManager getInstance() {
        if (instance == null) {
            instance = new FYCallBackActionManager();
        }
        return instance;
    }

    private FYCallBackActionManager() {
    }

    public void setCallBack(FYPlatformListener listener) {
        this.listener = listener;
    }

    /**
     * The model is stored even when no listener is set, so later steps can still read the
     * configuration.
     */
    public void setInitSuccess(InitModel model) {
        FYModelManager.getInstance().setOnInitModel(model);
        if (listener != null) {
            listener.initCallback(response(0, "", model));
        }
    }

    public void setInitFail(String message) {
        if (listener != null) {
            listener.initCallback(response(-1, message, null));
        }
    }

    /** loginType is empty for an automatic login, which keeps the stored type. */
    public void setLoginSuccessInfo(LoginModel model, String loginType) {
        // The new login is kept in memory and persisted on disk before the game hears of it.
        FYModelManager.getInstance().setLoginModel(model);
        FYLocalDataService.getInstance().saveLoginUser(model);
        // the account as the user-center pages show it: bound phone, nicknames and avatars
        HttpService.getInstance().userCenterDetail(model.getToken(), new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                // A non-zero status leaves the previous UserCenterModel in place; the game's
                // callback below does not wait for this answer.
                if (response.getStatus() == 0) {
                    FYModelManager.getInstance().setUserCenterModel(new GsonUtil().getGson()
                            .fromJson(String.valueOf(response.getDataValue("data")), UserCenterModel.class));
                }
            }
        });
        // An empty type (an automatic login) keeps the stored type, yet the game still receives
        // the empty string as the message.
        if (!FYStringUtils.isEmpty(loginType)) {
            FYLocalDataService.getInstance().setLoginType(loginType);
        }
        if (listener != null) {
            listener.loginCallback(response(0, loginType, model));
        }
    }

    public void setLoginCancelInfo(String message) {
        if (listener != null) {
            listener.loginCallback(response(-1, message, null));
        }
    }

    /** Kept for the guardian steps, which send its player_token. */
    public void setRealNameSuccess(RealNameModel model, String birthdayEncrypted) {
        // The model is stored even without a listener; the birthday travels beside "data" under
        // its own key, birthday_encrypted.
        FYModelManager.getInstance().setRealNameModel(model);
        if (listener != null) {
            ServiceResponse response = response(0, "", model);
            response.setDataValue("birthday_encrypted", birthdayEncrypted);
            listener.realNameCallback(response);
        }
    }

    public void setGuardianRealNameSuccess(GuardianRealNameModel model) {
        if (listener != null) {
            listener.realNameCallback(response(0, "", model));
        }
    }

    public void setBindSuccess() {
        if (listener != null) {
            listener.bindCallback(response(0, "", null));
        }
    }

    public void setBindFail(String message) {
        if (listener != null) {
            listener.bindCallback(response(-1, message, null));
        }
    }

    public void setLogoutInfo() {
        if (listener != null) {
            listener.logoutCallback(response(0, "", null));
        }
    }

    /**
     * Builds every answer sent to the game: status and message are used as given, and data is
     * added only when non-null, serialised with Gson. Failures and plain successes therefore carry
     * no "data" key.
     */
    private ServiceResponse response(int status, String message, Object data) {
        ServiceResponse response = new ServiceResponse();
        response.setStatus(status);
        response.setMessage(message);
        if (data != null) {
            response.setDataValue("data", new GsonUtil().getGson().toJson(data));
        }
        return response;
    }
}
