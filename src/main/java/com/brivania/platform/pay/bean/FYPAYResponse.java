package com.brivania.platform.pay.bean;

import com.brivania.core.model.FYResponse;

/**
 * 发起支付回调
 */
public class FYPAYResponse extends FYResponse {
}
