/*
 * Shows the real-name screens inside the top activity's content container. switchPage picks a
 * fragment by page type, fills a Bundle with the message, type and business status under the Const
 * keys, and replaces the container with it. Only GUARDIAN_NAME_VERIFICATION_PAGE and
 * SUB_GUARDIAN_NAME_VERIFICATION_PAGE are handled, and any other type changes nothing.
 */
package com.brivania.antiaddiction.manager;

import android.os.Bundle;

import com.brivania.antiaddiction.businiss.certification.FYRealNameCertificationFragment;
import com.brivania.antiaddiction.businiss.parentrealname.FYGuardianRealNameFragment;
import com.brivania.antiaddiction.config.Const;
import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;

/**
 * 实名认证 Fragment 管理
 */

public class FYRealNameFragmentManager {

    private static FYRealNameFragmentManager instance;
    //实名认证
    private FYRealNameCertificationFragment certificationFragment;
    //监护人实名认证
    private FYGuardianRealNameFragment guardianRealNameFragment;

    private FYRealNameFragmentManager() {
    }

    public static FYRealNameFragmentManager getInstance() {
        if (instance == null) {
            instance = new FYRealNameFragmentManager();
        }
        return instance;
    }

    /**
     * 切换界面
     */
    public void switchPage(int businessStatus, int type, String msg) {

        Bundle bundle;
        if (type == Const.GUARDIAN_NAME_VERIFICATION_PAGE) {
            if (guardianRealNameFragment == null || guardianRealNameFragment.isAdded()) {
                guardianRealNameFragment = new FYGuardianRealNameFragment();
            }
            bundle = new Bundle();
            bundle.putString(Const.MSG, msg);
            bundle.putInt(Const.type, type);
            bundle.putInt(Const.businessStatus, businessStatus);
            // Fragments are reused, and each switch replaces their arguments; a cached one that is
            // still added gives way to a new instance, as setArguments may throw on it.
            guardianRealNameFragment.setArguments(bundle);
            // This uses the framework FragmentManager of the current top activity with
            // commitAllowingStateLoss, so the switch goes through even after that activity has
            // saved its state, though it can then be lost on restore.
            FYAPP.getInstance().getTopActivity().getFragmentManager().beginTransaction()
                    .replace(FYResUtils.getId("content"), guardianRealNameFragment).commitAllowingStateLoss();
        } else if (type == Const.SUB_GUARDIAN_NAME_VERIFICATION_PAGE) {
            // The sub-guardian page is served by the player certification fragment, which receives
            // type 40 in its arguments.
            if (certificationFragment == null || certificationFragment.isAdded()) {
                certificationFragment = new FYRealNameCertificationFragment();
            }
            bundle = new Bundle();
            bundle.putString(Const.MSG, msg);
            bundle.putInt(Const.type, type);
            bundle.putInt(Const.businessStatus, businessStatus);
            certificationFragment.setArguments(bundle);
            FYAPP.getInstance().getTopActivity().getFragmentManager().beginTransaction()
                    .replace(FYResUtils.getId("content"), certificationFragment).commitAllowingStateLoss();
            // Dropping the guardian fragment means the next guardian switch builds a new instance
            // instead of reusing the one replaced here.
            guardianRealNameFragment = null;
        }
    }

}
