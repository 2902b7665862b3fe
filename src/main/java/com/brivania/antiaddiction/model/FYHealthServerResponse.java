package com.brivania.antiaddiction.model;

import com.brivania.core.model.FYResponse;

/**
 * A v1 server reply: status 0 is success, and the data value "data" holds the JSON text of the
 * server's data object.
 */
public class FYHealthServerResponse extends FYResponse {
}
