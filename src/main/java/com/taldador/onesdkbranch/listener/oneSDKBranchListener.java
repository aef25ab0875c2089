package com.taldador.onesdkbranch.listener;

import org.json.JSONObject;

/**
 * 功能描述：SDK的回调监听
 */
public interface oneSDKBranchListener {

    /**
     * 登录成功
     *
     * @param resultData 相关数据
     */
    void onLoginSuccess(JSONObject resultData);

    /**
     * 登录失败
     *
     * @param resultData 相关数据
     */
    void onLoginFailed(JSONObject resultData);

    /**
     * 切换账号成功
     */
    void onSwitchAccountSuccess();

    /**
     * 切换账号失败
     *
     * @param resultData 相关信息
     */
    void onSwitchAccountFailed(JSONObject resultData);

    /**
     * 支付成功
     *
     * @param resultData 相关数据
     */
    void onPaySuccess(JSONObject resultData);

    /**
     * 支付失败
     *
     * @param resultData 相关数据
     */
    void onPayFailed(JSONObject resultData);

    /**
     * 删除账号失败
     *
     * @param resultData 相关数据
     */
    void onDeleteAccountFailed(JSONObject resultData);

    /**
     * 删除账号成功
     */
    void onDeleteAccountSuccess();
}
