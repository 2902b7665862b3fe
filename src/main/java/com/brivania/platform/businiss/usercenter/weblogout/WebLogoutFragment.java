/*
 * Shows the account deregistration web page inside a fragment and connects it to native account
 * actions. initView builds the WebView hidden, with JavaScript on and a JsApi bridge registered as
 * "FYPlatformJSInterface" whose callbacks reach the listener field. initData then requests
 * "game_deregistration" content with the login token and, only on status 0, reveals the WebView
 * and loads the returned deregistration URL. Page script can then close the page, hide or show the
 * close button, or report completion, which clears stored login data, finishes the top activity
 * and logs out. The response callback uses mWb and gson, so both must be set before the reply
 * arrives.
 */
package com.brivania.platform.businiss.usercenter.weblogout;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivania.core.base.FYAPP;
import com.google.gson.Gson;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.webview.FYDWebView;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.businiss.usercenter.weblogout.js.JsApi;
import com.brivania.platform.businiss.usercenter.weblogout.js.JsApiListener;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.UserCenterFragmentManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.GameLogoutTextModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.FYAndroidBug5497Workaround;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号注销webview
 */
public class WebLogoutFragment extends BaseFragemt implements View.OnClickListener {

    /**
     * Close button; its visibility is driven by the page through hidenCloseButton, and its clicks
     * go to onClick.
     */
    private ImageView mIvBack;
    private RelativeLayout mIvBackRelayout;
    private FYDWebView mWb;
    private String url;
    /**
     * Created in initData just before the request is sent, and read in the response callback to
     * parse the returned data.
     */
    private Gson gson;
    private GsonUtil gsonUtil;

    @Override
    public void onClick(View v) {
        // Only the close button is handled; it tracks event 5021 with result "0" before switching
        // back, the same report the page's closeWebView call makes, though in the opposite order.
        if (v.getId() == FYResUtils.getId("iv_close")) {
            // 点击x
            report5021EventId("0");
            UserCenterFragmentManager.getInstance().switchPage("weblogoutback", "");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle bundle) {
        super.managerPage(bundle);
    }

    @Override
    public int getLayoutId() {
        int layoutId = FYResUtils.getLayoutId("fy_land_weblogout");
        // Landscape is the default; only an orientation of exactly "1" selects the portrait
        // layout, so "0", "2" or null all give fy_land_weblogout.
        if ("1".equals(InitConfig.getInstance().getmOrientation())) {
            // 竖屏
            layoutId = FYResUtils.getLayoutId("fy_portrait_weblogout");
        }

        return layoutId;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mIvBack = view.findViewById(FYResUtils.getId("iv_close"));

        mIvBack.setOnClickListener(this);

        mWb = view.findViewById(FYResUtils.getId("wb_content"));
        WebSettings mSettings = mWb.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setSupportZoom(false);
        // Pages are always fetched from the network rather than from cache, so each open gets
        // current server content.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setDomStorageEnabled(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setDefaultTextEncodingName("UTF-8");
        // Page script reaches native code only through this named object; JsApi turns its "action"
        // strings into calls on the listener below.
        mWb.addJavascriptObject(new JsApi(listener), "FYPlatformJSInterface");

        mWb.setWebViewClient(new FYWebViewClient());
        mWb.setWebChromeClient(new FYWebChromeClient());
        // On API levels 11 through 18 the platform itself exposes these named objects to page
        // script; removing them leaves the bridge added above as the only native object the page
        // is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWb.removeJavascriptInterface("searchBoxJavaBridge_");
            mWb.removeJavascriptInterface("accessibilityTraversal");
            mWb.removeJavascriptInterface("accessibility");
        }
        // Stays hidden until the content request returns status 0, so nothing is shown for any
        // other status.
        mWb.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
        // The reply decides what the user sees: status 0 loads the page, 3110617 only shows the
        // server message as a toast, 3101611 or 3101612 finish the top activity and show the exit
        // dialog, and any other status leaves the WebView hidden with no feedback.
        HttpService.getInstance().getContent("game_deregistration", token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                if (response.getStatus() == 0) {
                    mWb.setVisibility(View.VISIBLE);
                    // 数据
                    String data = String.valueOf(response.getDataValue("data"));
                    GameLogoutTextModel gameLogoutTextModel = gson.fromJson(data, GameLogoutTextModel.class);
                    mWb.loadUrl(gameLogoutTextModel.getDeregistration_url());

                } else if (response.getStatus() == 3110617) {
                    FYToast.show(response.getMessage());
                } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
                    FYAPP.getInstance().getTopActivity().finish();
                    NavigaterUtil.doShowExitDialog();
                }
            }
        });
        FYAndroidBug5497Workaround.assistActivity(FYAPP.getInstance().getTopActivity());
        LogService.init().eventId("40012").desc("账号注销业务-参数").addExtra("message", "打开注销页面").report();
    }

    /**
     * Tracks event 5020 named cancellation_start with an empty properties string.
     */
    private void report5020EventId() {
        FYPPointReportModel pointReportModel = new FYPPointReportModel();
        pointReportModel.setEventId("5020");
        pointReportModel.setEventName("cancellation_start");
        pointReportModel.setProperties("");
        FYPPointReport.getInstance().track(pointReportModel);
    }

    /**
     * Serializes the properties map to JSON for the tracker; for result "1" the string holds
     * trigger_type "1" and result "1", with keys in no fixed order.
     */
    private void report5021EventId(String result) {
        HashMap<Object, Object> properties = new HashMap<Object, Object>();
        properties.put("trigger_type", "1");
        properties.put("result", result);
        JSONObject jsonObject = new JSONObject(properties);
        String jsonstr = jsonObject.toString();

        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5021");
        model.setEventName("cancellation_result");
        model.setProperties(jsonstr);
        FYPPointReport.getInstance().track(model);
    }

    /**
     * Receives the actions that JsApi decodes from page script; it reads mIvBack, so the view must
     * exist before the page can send hidenCloseButton.
     */
    private JsApiListener listener = new JsApiListener() {

        @Override
        public void closeWebView() {
            // Returns to the previous user-center page through the manager, then tracks the close
            // as result "0".
            UserCenterFragmentManager.getInstance().switchPage("weblogoutback", "");
            report5021EventId("0");
        }

        @Override
        public void cancellationComplete() {
            // Tracks result "1" first, then clears stored login info, finishes the top activity
            // and logs out of the platform, in that order.
            report5021EventId("1");
            //注销成功 关闭webView
            FYLocalDataService.getInstance().clearLoginInfo();//清除本地保存的内容
            FYAPP.getInstance().getTopActivity().finish();//关闭webView
            FYPlatform.getInstance().logout();//登出
        }

        @Override
        public void hidenCloseButton(String status) {
            //status 0 表示显示叉 1表示隐藏叉
            if ("1".equals(status)){
                // Only the exact string "1" hides the button; any other value, including an empty
                // one, shows it.
                mIvBack.setVisibility(View.GONE);
            }else {
                mIvBack.setVisibility(View.VISIBLE);
            }
        }
    };

    class FYWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * Link loads go through shouldOverrideUrlLoading; the other overrides only call the base
     * class.
     */
    class FYWebViewClient extends WebViewClient {

        /**
         * API小于21
         * @param view
         * @param url
         * @return true，WebView接下来的处理将会被终止（WebView不会处理url的跳转）
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null hit-test result together with a non-empty URL makes the WebView load the URL
            // itself and report the load as handled; otherwise the base class decides.
            WebView.HitTestResult result = view.getHitTestResult();
            if(!TextUtils.isEmpty(url) && result == null){
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * API>=21
         * @return true，WebView接下来的处理将会被终止（WebView不会处理url的跳转）
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Same rule as the String overload, reading the URL from the request; the fallback
            // calls the base class's String overload with that URL.
            String url = request.getUrl().toString();
            WebView.HitTestResult result = webView.getHitTestResult();
            if(!TextUtils.isEmpty(url) && result == null){
                webView.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * WebView加载资源时会回调此方法
         *
         * @param view
         * @param url
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }
}
