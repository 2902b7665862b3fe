package com.brivania.privacy.bean;

import com.brivania.core.model.FYResponse;

/**
 * The result of the privacy flow: status 1 the user agreed, 2 the user refused.
 */
public class FYPRResponse extends FYResponse {
}
