package com.brivania.platform.manager;

import android.app.Fragment;
import android.app.FragmentManager;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.businiss.usercenter.realname.certification.FYUserCenterRealNameCertificationFragment;
import com.brivania.platform.businiss.usercenter.realname.parentrealname.FYUserCenterParerntRealNameFragment;

/**
 * Switches the user-center pages inside their host: the top Activity's "content" container, where
 * a caller put the page. The player real-name page goes on to the guardian page
 * ("parerntRealName"), and that one to the guardian consent ("realNameCertification"). Every
 * other key ends the page that sends it ("bindSuccess", "rebindsuccess", "realnameback",
 * "unbindwechatback", "weblogoutback", ...): that page is closed.
 */
public class UserCenterFragmentManager {
    private static UserCenterFragmentManager instance;

    public static UserCenterFragmentManager getInstance() {
        if (instance == null) {
            instance = new UserCenterFragmentManager();
        }
        return instance;
    }

    private UserCenterFragmentManager() {
    }

    public void switchPage(String page, String msg) {
        // Works on whatever Activity is on top, which must be the host holding "content".
        FragmentManager fragmentManager = FYAPP.getInstance().getTopActivity().getFragmentManager();
        int content = FYResUtils.getId("content");
        Fragment next = null;
        if ("parerntRealName".equals(page)) {
            next = new FYUserCenterParerntRealNameFragment();
        } else if ("realNameCertification".equals(page)) {
            next = new FYUserCenterRealNameCertificationFragment();
        }
        // Returns after the replace so the removal below does not also run.
        if (next != null) {
            fragmentManager.beginTransaction().replace(content, next).commitAllowingStateLoss();
            return;
        }
        // Any other key, null included, removes whatever is in "content". An empty container is
        // left alone.
        Fragment current = fragmentManager.findFragmentById(content);
        if (current != null) {
            // commitAllowingStateLoss lets a late callback close the page even after the state is
            // saved.
            fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }
}
