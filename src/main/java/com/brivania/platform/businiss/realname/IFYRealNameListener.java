/*
 * Callbacks through which FYRealNameController reports results to the screen: success, error and
 * extra-text maps, and logout and exit models. It also declares cancel and two guardian events,
 * which the controller shown here never calls.
 */
package com.brivania.platform.businiss.realname;

import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.GuardianRealNameModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

public interface IFYRealNameListener {

    void onRealNameSuccess(RealNameModel model);

    void onRealNameCancel(String msg);

    void onRealNameExtend(Map map);

    void onRealNameError(Map map);

    void onLogout(LogoutModel model);
    void onExit(UserExitModel model);
    void onGuardianSubmitSuccess(GuardianRealNameModel model);
    void onGuardianRealNameSuccess(GuardianModel model);

}
