/*
 * Every call returns nothing and reports through the HttpServiceListener it is given, whose result
 * method receives a ServiceResponse. Calls made after sign-in take the session token, the same one
 * FYPlatform.logout reads from FYModelManager's login model.
 */
package com.brivania.platform.api;

import com.brivania.platform.listener.HttpServiceListener;

/**
 * The account server's calls; each signs its parameters with the app key and hands the normalised
 * answer to the listener (HttpService is the one implementation).
 */
public interface IHttpService {

    void getServerConfig(HttpServiceListener listener);

    void onShanYanLogin(String token, HttpServiceListener listener);

    void qqLogin(String accessToken, HttpServiceListener listener);

    void wechatLogin(String authorizationCode, HttpServiceListener listener);

    void vcodeSend(String mobile, String type, HttpServiceListener listener);

    void vcodeVerify(String mobile, String type, String vcode, HttpServiceListener listener);

    /**
     * The verify token comes from a successful code check, such as the one FirstLoginFragment
     * receives, and is passed here with the same phone number.
     */
    void mobileLogin(String mobile, String verifyToken, HttpServiceListener listener);

    void mobileBind(String mobile, String token, String verifyToken, HttpServiceListener listener);

    void mobileReBind(String mobile, String token, String rebind_verify_token, String unbind_verify_token, HttpServiceListener listener);

    void fastLogin(String username, String password, String unionId, HttpServiceListener listener);

    void setCertification(String name, String identity, String token, HttpServiceListener listener);

    void getRealNameContent(HttpServiceListener listener);

    void userCenterDetail(String token, HttpServiceListener listener);

    void moblieCheckBind(String mobile, String token, HttpServiceListener listener);

    /**
     * wechatCheckBind takes exactly wechatBind's arguments, and the QQ and TapTap pairs follow the
     * same shape.
     */
    void wechatBind(String authorizationCode, String token, HttpServiceListener listener);

    void wechatCheckBind(String authorizationCode, String token, HttpServiceListener listener);

    void qqBind(String accessToken, String token, HttpServiceListener listener);

    void qqCheckBind(String accessToken, String token, HttpServiceListener listener);

    /**
     * Unbinding takes only the session token, with no provider credentials.
     */
    void wechatUnbind(String token, HttpServiceListener listener);

    void qqUnbind(String token, HttpServiceListener listener);

    void resetGameUserLogin(String unionId, String token, HttpServiceListener listener);

    void getContent(String position, String token, HttpServiceListener listener);

    void revokeGameDeregiStration(String unionId, String token, HttpServiceListener listener);

    void userFreeze(String token, String status, HttpServiceListener listener);

    /**
     * TapTap calls take an access token plus its MAC key, whereas QQ takes an access token alone
     * and WeChat takes an authorization code.
     */
    void taptapLogin(String accessToken, String macKey, HttpServiceListener listener);

    void taptapCheckBind(String accessToken, String macKey, String token, HttpServiceListener listener);

    void taptapBind(String accessToken, String macKey, String token, HttpServiceListener listener);

    void taptapUnBind(String token, HttpServiceListener listener);

    /**
     * FYPlatform.logout calls this only with a non-empty token and ignores the answer. It then
     * clears its local models whether or not the call succeeds.
     */
    void logout(String token, HttpServiceListener listener);

    void certificationGuardian(String name, String identity, String token, HttpServiceListener listener);

    void certificationSubmit(String token, String player_token, String guardian_token, HttpServiceListener listener);

    void getTextContent(String position, HttpServiceListener listener);

    void douyinUnbind(String token, HttpServiceListener listener);
}
