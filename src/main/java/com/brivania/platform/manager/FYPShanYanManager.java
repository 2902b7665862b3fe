package com.brivania.platform.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brivania.core.base.FYAPP;

/**
 * The platform's side of the one-click (carrier) login: the carrier the token comes from, and
 * closing the carrier's authorisation page once a login has ended.
 */
public class FYPShanYanManager {
    private static FYPShanYanManager instance;

    public static FYPShanYanManager getInstance() {
        if (instance == null) {
            instance = new FYPShanYanManager();
        }
        return instance;
    }

    private FYPShanYanManager() {
    }

    /** "CMCC", "CUCC" or "CTCC" by the SIM's operator code (MCC+MNC), "" when unknown. */
    public String getTelecoSignalType() {
        // Read on every call, so a SIM change between calls is picked up.
        TelephonyManager telephony = (TelephonyManager) FYAPP.getInstance().getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // String.valueOf turns a null operator into "null". That falls to the default like "", and
        // a switch on null would throw.
        String operator = telephony == null ? "" : String.valueOf(telephony.getSimOperator());
        switch (operator) {
            // Operator codes are MCC 460 plus the MNC. Example: "46001" gives CUCC.
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return "";
        }
    }

    /**
     * Closes the carrier's authorisation page. The carrier here (the SDK's stand-in) grants at
     * once without showing a page, so there is no page to close.
     */
    public void finishAuthActivity() {
    }
}
