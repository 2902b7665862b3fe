/*
 * Callback contract through which UserCenterRealNameController hands identity-verification results
 * back to its caller. It carries success models, error and extension data as raw maps, and forced
 * logout and exit notices. It also declares guardian-verification outcomes.
 */
package com.brivania.platform.businiss.usercenter.realname;

import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.GuardianRealNameModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

public interface IUserCenterRealNameListener {
	void onRealNameSuccess(RealNameModel success);
	void onRealNameError(Map map);
	void onRealNameCancel(String str);
	void onRealNameExtend(Map map);
	void onLogout(LogoutModel logoutModel);
	void onExit(UserExitModel model);
	void onGuardianRealNameSuccess(GuardianModel model);
	void onGuardianSubmitSuccess(GuardianRealNameModel model);
}
