/*
 * Moves the player real-name flow forward by replacing whatever fills the top Activity's "content"
 * container with the page that the key names. Only two keys are recognised; any other key returns
 * without changing the screen.
 */
package com.brivania.platform.manager;

import android.app.Fragment;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.businiss.realname.certification.FYRealNameCertificationFragment;
import com.brivania.platform.businiss.realname.parentrealname.FYParerntRealNameFragment;

/**
 * Switches the player real-name screen (FYRealNameActivity) to its next page: "parerntRealName"
 * (the guardian's ID check) or "realNameCertification" (the guardian's consent).
 */
public class FYRealNameFragmentManager {
    private static FYRealNameFragmentManager instance;

    public static FYRealNameFragmentManager getInstance() {
        if (instance == null) {
            instance = new FYRealNameFragmentManager();
        }
        return instance;
    }

    private FYRealNameFragmentManager() {
    }

    public void switchPage(String page, String msg) {
        Fragment fragment;
        if ("parerntRealName".equals(page)) {
            fragment = new FYParerntRealNameFragment();
        } else if ("realNameCertification".equals(page)) {
            fragment = new FYRealNameCertificationFragment();
        } else {
            return;
        }
        // commitAllowingStateLoss lets the switch happen even after the Activity has saved its
        // state, where commit would throw. The replaced page is not added to the back stack.
        FYAPP.getInstance().getTopActivity().getFragmentManager().beginTransaction()
                .replace(FYResUtils.getId("content"), fragment).commitAllowingStateLoss();
    }
}
