package com.brivania.platform.businiss.login;

import android.os.Bundle;

import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.base.BaseActivity;
import com.brivania.platform.businiss.login.quicklogin.QuickLoginFragment;
import com.brivania.platform.manager.FYPLoginActivityManager;

import java.util.Map;

/**
 * The login pages' host (FYPlatform.switchHistoryAccount starts it with the extra "page"):
 * "firstPage" shows QuickLoginFragment in the "content" container, and the phone pages are pushed
 * over it. While it is open, a login that ends elsewhere (WeChat, QQ, TapTap) closes it.
 */
public class FYPLoginActivity extends BaseActivity {

    private final FYPLoginActivityManager.Listener listener = new FYPLoginActivityManager.Listener() {
        @Override
        public void result(Map<String, Object> result) {
            // Any result closes the screen, whatever the map holds.
            finish();
        }
    };

    @Override
    public int getLayoutId() {
        return FYResUtils.getLayoutId("fy_activity_user_center");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new login screen replaces the previous listener, so only the latest open one is
        // closed.
        FYPLoginActivityManager.getInstance().setListener(listener);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if still ours, so a newer login screen's listener, set before this one is
        // destroyed, stays registered.
        if (FYPLoginActivityManager.getInstance().getListener() == listener) {
            FYPLoginActivityManager.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void managerPage(Bundle bundle) {
        // Only "firstPage" places a page. Missing extras or any other value leave the container
        // empty.
        if (bundle != null && "firstPage".equals(bundle.getString("page"))) {
            // commitAllowingStateLoss lets the switch go through even after the activity's state
            // was saved, instead of throwing.
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), new QuickLoginFragment())
                    .commitAllowingStateLoss();
        }
    }
}
