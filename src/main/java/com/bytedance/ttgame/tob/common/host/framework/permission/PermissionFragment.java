/*
 * newInstance packs the request code and permission list into the fragment's arguments. onCreate
 * reads them back and asks the system through the host activity, so the answer arrives at the
 * activity, not at this fragment.
 */
package com.bytedance.ttgame.tob.common.host.framework.permission;

import android.os.Bundle;

import gbsdk.android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * The permission request inside PermissionActivity: once shown, it asks the system for the
 * permissions; the answer reaches the activity's onRequestPermissionsResult.
 */
public class PermissionFragment extends Fragment {
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_PERMISSIONS = "permissions";

    public static PermissionFragment newInstance(int requestCode, ArrayList<String> permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putStringArrayList(ARG_PERMISSIONS, permissions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation: a fragment recreated from saved state, for example after
        // rotation, does not send a second request.
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getArguments().getStringArrayList(ARG_PERMISSIONS);
            getActivity().requestPermissions(permissions.toArray(new String[0]), getArguments().getInt(ARG_REQUEST_CODE));
        }
    }
}
