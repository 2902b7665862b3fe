/*
 * Lazily created singleton that holds a single Alipay status listener. JsApi reads it to report
 * SDK and server outcomes, and setListener replaces any previous listener.
 */
package com.brivania.platform.pay.listener;

/**
 * 类描述：暂存支付宝回调状态的holder
 */
public class FYPAAliPayStatusHolder {
    private static FYPAAliPayStatusHolder instance;
    private FYPAAliPayStatuslisenter listener;

    public static FYPAAliPayStatusHolder getInstence(){
        if(instance==null){
            instance=new FYPAAliPayStatusHolder();
        }
        return instance;
    }


    public FYPAAliPayStatuslisenter getListener() {
        return listener;
    }

    public void setListener(FYPAAliPayStatuslisenter listener) {
        this.listener = listener;
    }
}
