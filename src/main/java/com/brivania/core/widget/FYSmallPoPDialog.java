package com.brivania.core.widget;

import com.brivania.platform.widget.FYPlatSmallPoPDialog;

/**
 * The SDK's small pop-up dialog (layout fyp_sm_dialog): the platform's dialog under core's name.
 */
public class FYSmallPoPDialog extends FYPlatSmallPoPDialog {
}
