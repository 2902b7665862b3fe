/*
 * Callbacks that JsApi uses to pass page actions to the native screen.
 */
package com.brivania.platform.businiss.usercenter.weblogout.js;

public interface JsApiListener {

    void closeWebView();

    void cancellationComplete();
    void hidenCloseButton(String status);
}
