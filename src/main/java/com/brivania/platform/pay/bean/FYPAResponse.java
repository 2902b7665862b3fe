/*
 * Adds six int codes to FYResponse, numbered 320101 to 320106. They are named for pay failure,
 * cancel and init failure, and for Alipay cancel, success and failure.
 */
package com.brivania.platform.pay.bean;

import com.brivania.core.model.FYResponse;

public class FYPAResponse extends FYResponse {
    /**
     * 支付取消
     */
    public static final int PAY_CANCEL = 320102;
    /**
     * 支付失败
     */
    public static final int PAY_FALSE = 320101;
    /**
     * 支付初始化失败
     */
    public static final int PAY_INIT_FAILURE = 320103;

    /**
     * 支付宝支付取消
     */
    public static final int ALI_PAY_CANCEL = 320104;
    /**
     * 支付宝支付成功
     */
    public static final int ALI_PAY_SUCCEESS = 320105;
    /**
     * 支付宝支付失败
     */
    public static final int ALI_PAY_FALSE = 320106;
}
