/*
 * Hosts a full-screen permission prompt. onCreate reads a request code and a permission list from
 * the launching Intent and, if both are valid, shows a tagged PermissionFragment for them in the
 * fragment container. When the system delivers the permission result, it is forwarded to
 * PermissionController, the tagged fragment is removed and the activity closes. Back presses close
 * the screen only when the Intent allows it. Fragment transactions use commitAllowingStateLoss
 * followed by executePendingTransactions, so they apply at once.
 */
package com.bytedance.ttgame.tob.common.host.framework.permission;

import android.os.Bundle;
import android.view.WindowManager;

import com.bytedance.ttgame.tob.common.host.framework.HostAppCompactBaseActivity;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import gbsdk.android.support.v4.app.Fragment;
import gbsdk.android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import np.AppSignatureVerifier;

public class PermissionActivity extends HostAppCompactBaseActivity {

    /**
     * The same tag is used when adding the fragment in replace and when finding it again in
     * onRequestPermissionsResult, so the two must match.
     */
    private static final String FRAGMENT_TAG = "tag_permission";
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!AppSignatureVerifier.verifySignature(this)){
            System.exit(0);
            finish();
            return;
        }
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, "cccba0e8054637b519b537f4d66de3bf") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(DynamicR.getResId("gbsdk_activity_permission_tips", "layout"));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() == null) {
            finish();
            return;
        }

        // 0 is the default when the extra is missing and is rejected below, so callers must pass a
        // non-zero request code.
        int requestCode = getIntent().getIntExtra("key_request_code", 0);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("key_permissions");

        // Finishes without showing anything when the code is 0 or the list is null or empty, for
        // example an Intent carrying only key_permissions.
        if (requestCode == 0 || permissions == null || permissions.isEmpty()) {
            finish();
            return;
        }

        replace(PermissionFragment.newInstance(requestCode, permissions));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PatchProxy.proxy(new Object[]{requestCode, permissions, grantResults}, this, changeQuickRedirect, false, "571d4021b169b5365bbf42cba52f3e85") != null) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded before the fragment is removed and the activity finishes, so
        // PermissionController receives it while this activity is still alive.
        PermissionController.dispatchPermissionResult(this, requestCode, permissions, grantResults);

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment permissionFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (permissionFragment != null) {
                // Failures while removing the fragment are caught and printed, so finish() below
                // still runs.
                fragmentManager.beginTransaction().remove(permissionFragment).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f6ada48d97b8c22c9167ce084c2a28b2") != null) {
            return;
        }
        // Back is ignored unless key_allow_close is true; when the extra is missing, the default
        // false keeps the screen open.
        if (getIntent() != null) {
            boolean allowClose = getIntent().getBooleanExtra("key_allow_close", false);
            if (allowClose) {
                super.onBackPressed();
            }
        }
    }

    private void replace(Fragment fragment) {
        if (PatchProxy.proxy(new Object[]{fragment}, this, changeQuickRedirect, false, "c15bd4b23e7e73707357e5e4641e2e8b") != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null || fragment == null) {
            return;
        }
        try {
            // Pops any back stack entries before the replace, so the new fragment is the only
            // content in the container.
            clearBackStack(fragmentManager);
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // and executePendingTransactions applies it immediately.
            fragmentManager.beginTransaction().replace(DynamicR.getResId("fragment_container", "id"), fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        if (PatchProxy.proxy(new Object[]{fragmentManager}, this, changeQuickRedirect, false, "f1538f276f9fed83b6df5833d8e76dfc") != null) {
            return;
        }
        int count = fragmentManager.getBackStackEntryCount();
        // popBackStack is asynchronous, so the loop queues one pop for each entry counted up front
        // instead of rechecking the count on each pass.
        for (int index = 0; index < count; index++) {
            fragmentManager.popBackStack();
        }
    }
}
