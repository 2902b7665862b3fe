package com.brivania.core.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the DSBridge web view (the SDK's renamed copy of DSBridge-Android), which can't be
 * had here. addJavascriptObject registers the object as a JavaScript interface under its
 * namespace; DSBridge's own JS-to-Java call protocol (async calls with a CompletionHandler) is not
 * carried: callers of such an object call its methods directly.
 */
public class FYDWebView extends WebView {

    public FYDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace);
    }
}
