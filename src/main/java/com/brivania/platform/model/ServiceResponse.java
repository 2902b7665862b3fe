package com.brivania.platform.model;

import com.brivania.core.model.FYResponse;

/**
 * The normalised answer of an HttpService call: the server's status and message, the raw body as
 * the extra message, and named data values (the "data" object is kept as its JSON text).
 */
public class ServiceResponse extends FYResponse {
}
