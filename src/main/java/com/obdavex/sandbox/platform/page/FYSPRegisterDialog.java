package com.obdavex.sandbox.platform.page;

import android.app.DialogFragment;

/**
 * Type of an unused field of FYSPLoginDialog; registering opens the platform's page (Navigater).
 */
public class FYSPRegisterDialog extends DialogFragment {
}
