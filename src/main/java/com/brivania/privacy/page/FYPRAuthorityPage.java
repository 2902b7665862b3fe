/*
 * Shows a dialog that can't be cancelled and lists the description of each permission in
 * FYPRInitInfo. Pressing the confirm button finds which of those permissions the app lacks and
 * asks the system for all of them in one request. Once the system answers, or at once if nothing
 * is missing, the page dismisses itself and sends a status-1 FYPRResponse through
 * FYPRAuthCallBackListenerHodler. The permission list is read again at click time rather than kept
 * from layout.
 */
package com.brivania.privacy.page;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivania.core.utils.FYResUtils;
import com.brivania.privacy.bean.FYPRInitInfo;
import com.brivania.privacy.bean.FYPRPermissionInfo;
import com.brivania.privacy.bean.FYPRResponse;
import com.brivania.privacy.listener.FYPRAuthCallBackListenerHodler;

import java.util.ArrayList;

/**
 * Permission page after consent: lists why each permission is needed, requests those not yet
 * granted, and then reports the consent (status 1), whatever the user answers to the system.
 */
public class FYPRAuthorityPage extends DialogFragment implements View.OnClickListener {
    /**
     * Tags this page's request so onRequestPermissionsResult reacts only to its own answer.
     */
    private static final int REQUEST_CODE = 1701;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps can't close the page, so the only way out is the button
        // that leads to report().
        setCancelable(false);
        View v = inflater.inflate(FYResUtils.getLayoutId("fypr_authority"), container, false);
        StringBuilder text = new StringBuilder();
        for (FYPRPermissionInfo info : FYPRInitInfo.getInstance().getmPermissionInfos()) {
            // Puts each description on its own line; trim drops the newline after the last one,
            // and an empty list leaves the text empty.
            text.append(info.getDesc()).append('\n');
        }
        ((TextView) v.findViewById(FYResUtils.getId("tv_permissions"))).setText(text.toString().trim());
        Button sure = v.findViewById(FYResUtils.getId("zoom_sure"));
        sure.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> missing = new ArrayList<>();
        for (FYPRPermissionInfo info : FYPRInitInfo.getInstance().getmPermissionInfos()) {
            // Checks against this process's own pid and uid, which tells whether the app already
            // holds the permission.
            if (getActivity().checkPermission(info.getType(), Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(info.getType());
            }
        }
        // When every permission is already granted there is no system prompt, so the result is
        // reported straight away.
        if (missing.isEmpty()) {
            report();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is never read, so the consent is reported whether each permission was
        // granted or denied.
        if (requestCode == REQUEST_CODE) {
            report();
        }
    }

    private void report() {
        // dismissAllowingStateLoss lets the dialog close even after the activity's state has been
        // saved.
        dismissAllowingStateLoss();
        FYPRResponse response = new FYPRResponse();
        response.setStatus(1);
        response.setMessage("用户已同意授权");
        FYPRAuthCallBackListenerHodler.getInstence().setCallBack(response);
    }
}
