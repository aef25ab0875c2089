/*
 * Offers the SDK as static calls: initSDK runs setup once, guarded by a static flag, and passes
 * the context and listener to always.init, while each other method hands its arguments unchanged
 * to the matching always method and returns its result for getPackageType. A repeat initSDK call
 * in the same process only shows a toast with the sdkAlreadyInit string, because the flag is never
 * cleared. The forwarding methods check no flag themselves, so the caller must make sure initSDK
 * comes first.
 */
package com.taldador.onesdkbranch.oneSDKBranch;

import android.content.Context;

import com.taldador.onesdkbranch.R;
import com.taldador.onesdkbranch.always.always;
import com.taldador.onesdkbranch.listener.oneSDKBranchListener;
import com.taldador.onesdkbranch.payManager.oneSDKBranchOrderInfo;
import com.taldador.onesdkbranch.utils.oneSDKBranchToastUtils;
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils;

/**
 * 功能描述：核心类
 */

public class oneSDKBranch {

    /**
     * Static, so it lasts for the whole process; only initSDK reads and sets it.
     */
    private static boolean isInit = false;

    /**
     * 初始化SDK<br>
     * @param context 上下文
     * @param listener 回调监听
     */
    public static void initSDK(Context context, oneSDKBranchListener listener) {
        if (isInit) {
            //如果SDK已经执行初始化，那么提示不能重复初始化。
            oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.sdkAlreadyInit));
        } else {
            // Set before always.init runs, so if that call throws, later calls still only show the
            // toast.
            isInit = true;
            always.init(context, listener);
        }
    }

    /**
     * 发起登录
     */
    public static void sendLogin() {
        always.sendLogin();
    }

    /**
     * 发起切换账号
     */
    public static void sendSwitchAccount() {
        always.sendSwitchAccount();
    }

    /**
     * 发起支付
     * @param orderInfo 支付相关数据
     */
    public static void sendPay(oneSDKBranchOrderInfo orderInfo) {
        always.sendPay(orderInfo);
    }

    /**
     * 发起数据统计
     */
    public static void sendSDKTrack(String type) {
        always.sendSDKTrack(type);
    }

    /**
     * 特殊方法<br>
     * 说明：返回当前包的类型标记
     */
    public static String getPackageType() {
        return always.getPackageType();
    }

    /**
     * 更新游戏信息<br>
     * @param playerId 角色id
     * @param playerNickName 角色昵称
     * @param playerLevel 角色等级
     * @param serverId 区服id
     * @param serverName 区服名
     * @param vipLevel vip等级
     */
    public static void updateGameInfo(String playerId, String playerNickName, String playerLevel,
                                      String serverId, String serverName, String vipLevel) {
        always.updateGameInfo(playerId, playerNickName, playerLevel, serverId, serverName, vipLevel);
    }

}
