package com.brivania.platform.businiss.login.taptaplogin;

import com.brivania.platform.businiss.login.quicklogin.IQuickLoginListener;

/**
 * Results of a TapTap login: the quick login's callbacks.
 */
public interface ITapTapLoginActionListener extends IQuickLoginListener {
}
