package com.brivania.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.platform.bean.FYPInitInfo;
import com.brivania.platform.businiss.init.InitListener;
import com.brivania.platform.businiss.init.InitServiceController;
import com.brivania.platform.listener.FYPlatformListener;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYStatusManager;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.HttpService;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The account platform as a game calls it: init once at start (fetches the server configuration
 * the login pages read), then the login pages, logout and the SDK's version.
 */
public class FYPlatform {
    private static final String VERSION = "3.3.56";
    /** The login pages' host; its managerPage shows the page named by the "page" extra. */
    private static final String LOGIN_ACTIVITY = "com.brivania.platform.businiss.login.FYPLoginActivity";

    private static FYPlatform instance;

    private IWXAPI wxApi;
    private Application wxApp;

    public static FYPlatform getInstance() {
        if (instance == null) {
            instance = new FYPlatform();
        }
        return instance;
    }

    private FYPlatform() {
    }

    public String version() {
        return VERSION;
    }

    /**
     * Called once by the game: keeps its listener, starts the one-click login SDK and fetches the
     * server configuration into FYModelManager; the listener's initCallback tells how that went.
     */
    public void init(FYPInitInfo info, FYPlatformListener listener) {
        // The listener is stored before the config fetch starts, so the success or failure
        // callback always has a target.
        FYCallBackActionManager.getInstance().setCallBack(listener);
        // The one-click SDK's init result is only recorded in FYStatusManager. The config fetch
        // goes ahead either way.
        FYStatusManager.getInstance().setInitShanYanStatus(OneKeyLoginManager.getInstance().init());
        new InitServiceController(new InitListener() {
            @Override
            public void OnInitError(String message) {
                FYCallBackActionManager.getInstance().setInitFail(message);
            }

            @Override
            public void onInitSuccess(InitModel model) {
                FYCallBackActionManager.getInstance().setInitSuccess(model);
            }

            @Override
            public void onInitExtend(String message) {
            }
        }).initConfig(info);
    }

    /** Opens the login pages at the given page ("firstPage": the first login page). */
    public void switchHistoryAccount(String page) {
        Activity top = FYAPP.getInstance().getTopActivity();
        // The top activity is preferred so the login pages open in its task. Starting from the
        // Application needs FLAG_ACTIVITY_NEW_TASK, since it is not an activity.
        Context context = top != null ? top : FYAPP.getInstance().getApplication();
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.putExtra("page", page);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Ends the session: the server forgets the token, the session's models are dropped and the
     * game's logoutCallback is told. Stored logins stay for the next auto login.
     */
    public void logout() {
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        if (!FYStringUtils.isEmpty(token)) {
            // The server is only called with a token. Its answer is ignored, and the local logout
            // below does not wait for it.
            HttpService.getInstance().logout(token, new HttpServiceListener() {
                @Override
                public void result(ServiceResponse response) {
                }
            });
        }
        // Cleared at once, before the server answers, so the session ends even when the request
        // fails.
        FYModelManager.getInstance().setLoginModel(null);
        FYModelManager.getInstance().setRealNameModel(null);
        FYModelManager.getInstance().setGuardianModel(null);
        FYModelManager.getInstance().setUserCenterModel(null);
        FYCallBackActionManager.getInstance().setLogoutInfo();
    }

    /**
     * The WeChat API (sign-in requests and their answers), made once per Application (as core's
     * FYAPP follows it) with the settings' WeChat app id.
     */
    public IWXAPI getWXApi() {
        Application app = FYAPP.getInstance().getApplication();
        // Rebuilt whenever the Application changes, so the API is always bound to the current one.
        if (wxApi == null || wxApp != app) {
            wxApi = WXAPIFactory.createWXAPI(app, FYCoreConfigManager.getInstance().getCombineExtra("wx_app_id"), true);
            wxApp = app;
        }
        return wxApi;
    }
}
