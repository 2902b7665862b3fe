package a.a.a.d;

import android.app.FragmentManager;

import com.brivania.core.base.FYAPP;
import com.brivania.privacy.bean.FYPRInitServiceInfo;
import com.brivania.privacy.bean.FYPRResponse;
import com.brivania.privacy.listener.FYPRAuthCallBackListenerHodler;
import com.brivania.privacy.page.FYPRComFigPage;

import sdk.privacy.internal.consent.ConsentRecorder;

/**
 * Runs the privacy flow that FYPrivacy starts: an agreement already given for the current version
 * is reported at once (status 1); otherwise the consent dialog asks the user.
 */
public class PrivacyController {
    /**
     * The same tag marks the page when shown and finds it again, so a second checkAuth while it is
     * up shows no second copy.
     */
    private static final String TAG = "FYPRComFigPage";

    public void beforeCheckAuth() {
        // Agreement counts only for the current service version, so a new version asks the user
        // again.
        if (ConsentRecorder.getInstance().hasAgreed(FYPRInitServiceInfo.getInstance().getVersion())) {
            FYPRResponse response = new FYPRResponse();
            response.setStatus(1);
            response.setMessage("用户已同意授权");
            FYPRAuthCallBackListenerHodler.getInstence().setCallBack(response);
        } else {
            checkAuth();
        }
    }

    /** Shows the agreement on the top activity, unless it is showing already. */
    public void checkAuth() {
        // Needs an Activity in front, as tracked by FYAPP.
        FragmentManager manager = FYAPP.getInstance().getTopActivity().getFragmentManager();
        if (manager.findFragmentByTag(TAG) == null) {
            new FYPRComFigPage().show(manager, TAG);
        }
    }
}
