package com.obdavex.sandbox.platform.util;

import com.brivania.core.utils.FYBaseToast;

/**
 * Toast messages of the sandbox platform.
 */
public class FYSPToastUtil extends FYBaseToast {
}
