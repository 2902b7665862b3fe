package com.brivania.platform.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window, adjustResize does not shrink the content when the keyboard opens
 * (Android issue 5497): this resizes the activity's content to the visible area itself.
 */
public class FYAndroidBug5497Workaround {
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always sets the height.
     */
    private int usableHeightPrevious;

    /**
     * Call after setContentView: the constructor needs the content view's first child to exist.
     */
    public static void assistActivity(Activity activity) {
        new FYAndroidBug5497Workaround(activity);
    }

    private FYAndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Global layout fires often; acting only on a change keeps requestLayout from feeding its
        // own callbacks.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // the keyboard takes more than a quarter of the screen: it is open
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // For example, root 2000 and visible 1100: the 900 difference is over 500, so the
                // content gets 1100 px.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // Keyboard closed, or only a small change such as a bar: back to the full root
                // height.
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
