/*
 * Sorts the active network from ConnectivityManager into one of four labels without ever throwing:
 * a missing or disconnected network is "none", and any exception becomes "unknown".
 */
package com.brivania.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FYNetworkUtils {

    /** "wifi", "mobile", "none" (not connected) or "unknown" (other, or the state can't be read). */
    public static String networkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Connected networks of other types, such as Ethernet or Bluetooth, fall through to
            // "unknown".
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
