package com.brivania.platform.util;

import android.view.View;

import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.config.InitConfig;

/**
 * Shows a page's bottom brand logo (the view "logo") only when the settings ask for it
 * (display_logo "1"), as the login page does.
 */
public class FYLogoController {

    public static void controlBottomLogoDisplay(View root) {
        View logo = root.findViewById(FYResUtils.getId("logo"));
        if (logo != null) {
            // String.valueOf turns any type and null into text, so only a value reading exactly
            // "1" shows the logo.
            boolean display = String.valueOf(InitConfig.getInstance().getDisplayLogo()).equals("1");
            logo.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }
}
