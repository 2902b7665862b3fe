package com.taptap.sdk;

/**
 * Stand-in for the TapTap login SDK's AccessToken (TapTap can't be had here): the MAC token of a
 * TapTap sign-in.
 */
public class AccessToken {
    /**
     * Only kid and mac_key; TapTap's token carries more fields.
     */
    public String kid;
    public String mac_key;
}
