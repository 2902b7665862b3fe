package com.brivania.platform.widget;

import com.brivania.core.utils.FYBaseToast;

/**
 * description：SDK中的Toast消息。
 */
public class FYToast extends FYBaseToast {

}
