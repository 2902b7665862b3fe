/*
 * A single callback that receives each server reply as an FYHealthServerResponse.
 */
package com.brivania.antiaddiction.listener;

import com.brivania.antiaddiction.model.FYHealthServerResponse;

/**
 * 网络请求结果回调（主线程）
 */
public interface HttpServiceListener {
    void result(FYHealthServerResponse response);
}
