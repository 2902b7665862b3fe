/*
 * Callback that receives an FYPAAliPayCallBackInfo carrying the Alipay status.
 */
package com.brivania.platform.pay.listener;

import com.brivania.platform.pay.bean.FYPAAliPayCallBackInfo;

/**
 * 类描述：支付宝回调信息的监听
 */
public interface FYPAAliPayStatuslisenter {
    void callBack(FYPAAliPayCallBackInfo info);
}
