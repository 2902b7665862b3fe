package com.obdavex.sandbox.platform.bean;

import com.brivania.core.model.FYResponse;

/**
 * A sandbox platform answer: status (0 success), message and the data values.
 */
public class FYSPResponse extends FYResponse {
}
