package sdk.privacy.internal.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivania.core.base.FYAPP;

/**
 * Keeps the user's last privacy choice and the agreement version it was made for.
 */
public class ConsentRecorder {
    private static final String PREFS = "fypr_consent";
    private static final String KEY_AGREED = "agreed";
    private static final String KEY_VERSION = "version";
    private static ConsentRecorder instance;

    public static ConsentRecorder getInstance() {
        if (instance == null) {
            instance = new ConsentRecorder();
        }
        return instance;
    }

    public void saveAgreement(boolean agreed, String version) {
        // Both keys go in one edit, so they never disagree. apply updates memory at once and
        // writes to disk later.
        prefs().edit().putBoolean(KEY_AGREED, agreed).putString(KEY_VERSION, version).apply();
    }

    /** True when the last choice was "agree" and was made for this version. */
    public boolean hasAgreed(String version) {
        SharedPreferences prefs = prefs();
        // A refusal and a choice made for another version both read as not agreed.
        // TextUtils.equals counts two nulls as equal.
        return prefs.getBoolean(KEY_AGREED, false) && TextUtils.equals(prefs.getString(KEY_VERSION, null), version);
    }

    private SharedPreferences prefs() {
        return FYAPP.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
