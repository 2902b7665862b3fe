/*
 * Sets the visibility of a bottom logo ImageView from the combine-extra config value
 * "display_logo": VISIBLE only for the exact string "1", GONE for anything else, including a
 * missing value. The overloads that take a container look the view up first, and every overload
 * returns quietly on a null view or container.
 */
package com.brivania.antiaddiction.util;

import android.view.View;
import android.widget.ImageView;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYResUtils;

public class FYANLogoController {

    //是否显示实名认证的logo，仅当配置为"1"时显示
    public static void controlBottomLogo(final ImageView imageView) {
        if (imageView==null) {
            return;
        }
        if ("1".equals(FYCoreConfigManager.getInstance().getCombineExtra("display_logo"))) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public static void controlBottomLogo(View container, int id) {
        if (container==null) {
            return;
        }
        ImageView imageView = container.findViewById(id);
        // findViewById gives null when the id is absent, and the null check in the single-view
        // overload returns early in that case.
        controlBottomLogo(imageView);
    }

    public static void controlBottomLogoDisplay(View container) {
        if (container==null) {
            return;
        }
        //根据主游戏横竖屏切换对应logo显示，默认横屏logo显示
        if ("1".equals(FYCoreConfigManager.getInstance().FY_GAME_ORIENTATION)) {
            final ImageView ivLogo = container.findViewById(FYResUtils.getId("fyan_bottom_p_logo"));
            if (ivLogo!=null){
                controlBottomLogo(ivLogo);
            }
        } else {
            final ImageView ivLogo = container.findViewById(FYResUtils.getId("fyan_bottom_logo"));
            if (ivLogo!=null){
                controlBottomLogo(ivLogo);
            }
        }
    }
}
