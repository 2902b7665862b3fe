/*
 * Shows short, centered toasts that use a custom layout holding a message. The overload taking
 * only an activity is throttled by isFastClick, which drops any call made within two seconds of
 * the last accepted one. The overload that also takes a Context skips that check and inflates a
 * different layout. lastClickTime is static, so the throttle is shared across every caller.
 */
package com.brivania.antiaddiction.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivania.core.utils.FYDisplayUtil;
import com.brivania.core.utils.FYResUtils;

public class FYANToastUtil {

    public static void show(Activity activity, String tips) {
        // Checked before the null test, so a call with a null activity can still be accepted and
        // start a new two-second window.
        if (isFastClick() == true) {
            return;
        }
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(FYResUtils.getLayoutId("fyan_toast_view"), null);
        TextView mShowErrorMsg = layout.findViewById(FYResUtils.getId("fyShowErrorMsg"));
        mShowErrorMsg.setText(tips);
        Toast toast = new Toast(activity);
        // The vertical offset is 4 dp converted to pixels for the activity's display density.
        toast.setGravity(Gravity.CENTER, 0, FYDisplayUtil.dpToPxInt(activity, 4));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void show(Activity activity, Context context, String tips) {
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(FYResUtils.getLayoutId("fy_toast_view"), null);
        TextView mShowErrorMsg = layout.findViewById(FYResUtils.getId("fyShowErrorMsg"));
        mShowErrorMsg.setText(tips);
        // The toast is built on the passed context, while the layout comes from the activity's
        // inflater.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, FYDisplayUtil.dpToPxInt(activity, 4));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private static long lastClickTime;

    /**
     * Example: a call accepted at 10000 ms makes a call at 11500 fast, and the reference stays at
     * 10000. A call at 12000 is accepted and becomes the new reference. A gap of zero or less
     * counts as not fast.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > 0
                && (curClickTime - lastClickTime) < 2000) {
            // a fast click does not move the reference time forward
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

}
