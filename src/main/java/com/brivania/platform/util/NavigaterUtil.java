package com.brivania.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYPLoginActivityManager;
import com.brivania.platform.manager.FYPShanYanManager;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.widget.FYToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Opens what the platform's flows lead to: the exit and undo dialogs, the third-party sign-ins,
 * the login pages again, and web pages.
 */
public class NavigaterUtil {

    /** The account may not go on (frozen, closed, cooling-off): the dialog's only button logs out. */
    public static void doShowExitDialog() {
        FYSmallPoPDialog dialog = dialog("提示", "当前账号无法继续游戏，请重新登录。");
        dialog.setmSureStr("确定");
        dialog.setIsmCancelHide(true);
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String type) {
                FYPlatform.getInstance().logout();
            }

            @Override
            public void onCancelClicked(String cancel) {
            }
        });
        showOnTop(dialog);
    }

    /**
     * The account is in its deregistration cooling-off period: revoke the deregistration and log
     * in, or leave it and log in with a new account. Either login goes to the game as loginType.
     */
    public static void doLoginUndoDialog(UndoModel model, final String loginType) {
        // A null model still shows the dialog, but both requests then send a null union id and
        // token.
        final UndoModel undo = model != null ? model : new UndoModel();
        FYSmallPoPDialog dialog = dialog("账号注销中", "该账号已申请注销，处于注销冷静期。撤销注销后可继续使用该账号登录。");
        dialog.setmSureStr("撤销注销");
        dialog.setmCancelStr("注册新账号");
        // One listener serves both buttons: success logs in as loginType, and failure ends the
        // login as cancelled, with the server's message.
        final HttpServiceListener result = new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                if (response.getStatus() == 0) {
                    // The data object is kept as JSON text, so it is parsed again here into a
                    // LoginModel.
                    LoginModel login = new GsonUtil().getGson().fromJson(String.valueOf(response.getDataValue("data")), LoginModel.class);
                    FYCallBackActionManager.getInstance().setLoginSuccessInfo(login, loginType);
                } else {
                    FYToast.show(response.getMessage());
                    // A failure is told twice: the player sees a toast, and the game gets a
                    // cancelled login.
                    FYCallBackActionManager.getInstance().setLoginCancelInfo(response.getMessage());
                }
            }
        };
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String type) {
                // Revokes the deregistration; on success this same account logs in.
                HttpService.getInstance().revokeGameDeregiStration(undo.getUnion_id(), undo.getToken(), result);
            }

            @Override
            public void onCancelClicked(String cancel) {
                // Leaves the deregistration in place and asks the server for a new-account login
                // with the same union id and token.
                HttpService.getInstance().resetGameUserLogin(undo.getUnion_id(), undo.getToken(), result);
            }
        });
        showOnTop(dialog);
    }

    /** Asks WeChat to sign in; its answer comes to FYWeChatActivity with this state. */
    public static void doOpenWeChatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // FYWeChatActivity tells a login answer by this state, so change both together.
        req.state = "WECHATLOGIN";
        FYPlatform.getInstance().getWXApi().sendReq(req);
    }

    /** Asks QQ to sign in, then logs in with its access token (/qq/login). */
    public static void doOpenQQLogin() {
        Context app = FYAPP.getInstance().getApplication();
        Tencent tencent = Tencent.createInstance(FYCoreConfigManager.getInstance().getCombineExtra("qq_app_id"), app);
        tencent.login(FYAPP.getInstance().getTopActivity(), "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A missing key gives "", which still goes to /qq/login, and the server's refusal
                // then shows as a toast.
                String accessToken = ((JSONObject) response).optString("access_token");
                HttpService.getInstance().qqLogin(accessToken, new HttpServiceListener() {
                    @Override
                    public void result(ServiceResponse response) {
                        if (response.getStatus() == 0) {
                            LoginModel model = new GsonUtil().getGson().fromJson(String.valueOf(response.getDataValue("data")), LoginModel.class);
                            FYCallBackActionManager.getInstance().setLoginSuccessInfo(model, "qqlogin");
                            // The login pages close only after the game has been told of the
                            // success.
                            closeLoginPages();
                        } else if (response.getStatus() == 3101611) {
                            // The pages close first, because showOnTop waits for the screen
                            // underneath before it shows the undo dialog.
                            closeLoginPages();
                            doLoginUndoDialog(new GsonUtil().getGson().fromJson(String.valueOf(response.getDataValue("data")), UndoModel.class), "qqlogin");
                        } else {
                            // Other statuses leave the login pages open, so the player can try
                            // again.
                            FYToast.show(response.getMessage());
                        }
                    }
                });
            }
        });
    }

    /** The switch-login page: the login pages at their first page, which offers the server's login type. */
    public static void doOpenSWLogin(String msg) {
        FYPlatform.getInstance().switchHistoryAccount("firstPage");
    }

    /** Opens a web page in the browser; no address, no page. */
    public static void openBrowser(String url) {
        // The text "null" counts as no address, since a null run through String.valueOf arrives as
        // exactly that.
        if (FYStringUtils.isEmpty(url) || "null".equals(url)) {
            return;
        }
        Activity top = FYAPP.getInstance().getTopActivity();
        Context context = top != null ? top : FYAPP.getInstance().getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // From an activity, the page joins that activity's task; from the application context,
        // startActivity needs NEW_TASK or it throws.
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            FYToast.show("未找到可打开网页的应用");
        }
    }

    private static void closeLoginPages() {
        // Closes both kinds of login screen: the one-click auth page and, if a listener is
        // registered, the platform's own pages.
        FYPShanYanManager.getInstance().finishAuthActivity();
        if (FYPLoginActivityManager.getInstance().getListener() != null) {
            FYPLoginActivityManager.getInstance().getListener().result(new HashMap<String, Object>());
        }
    }

    private static FYSmallPoPDialog dialog(String title, String content) {
        FYSmallPoPDialog dialog = new FYSmallPoPDialog();
        dialog.setTitleStr(title);
        dialog.setContentStr(content);
        // These dialogs use one line of content, so the second text is hidden.
        dialog.setContent2Hide(true);
        return dialog;
    }

    /**
     * The flows close their page just before they call here: the dialog waits (a few seconds at
     * most) for the screen below to come to the front and shows on it.
     */
    private static void showOnTop(final FYSmallPoPDialog dialog) {
        // Runs on the main thread, so callers on any thread may show a dialog.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int tries;

            @Override
            public void run() {
                Activity top = FYAPP.getInstance().getTopActivity();
                if (top == null || top.isFinishing()) {
                    // 50 tries 100 ms apart come to about 5 seconds, after which the dialog is
                    // dropped without being shown.
                    if (tries++ < 50) {
                        handler.postDelayed(this, 100);
                    }
                    return;
                }
                // A finishing activity is passed over, because the page the caller just closed may
                // still be on top.
                dialog.show(top.getFragmentManager(), "");
            }
        });
    }
}
