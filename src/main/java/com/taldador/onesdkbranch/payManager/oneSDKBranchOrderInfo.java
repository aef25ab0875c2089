package com.taldador.onesdkbranch.payManager;

/**
 * 功能描述：支付相关数据
 */

public class oneSDKBranchOrderInfo {

    /**
     * 后台支付id
     */
    public String adPayId;

    /**
     * 订单序号
     */
    public int orderNumber;

    /**
     * 订单号（回调数据）
     */
    public String oid;

    /**
     * 支付金额（美元）
     */
    public double doller;

    /**
     * 支付金额（人民币）
     */
    public double rmb;

    /**
     * 支付代码
     */
    public String payCode;

    /**
     * 区服Id
     */
    public String serverId;

    /**
     * 区服名称
     */
    public String serverName;

    /**
     * 角色id
     */
    public String playerId;

    /**
     * 角色等级
     */
    public String playerLevel;

    /**
     * 角色的vip等级
     */
    public String playerVipLevel;

    /**
     * 角色昵称
     */
    public String playerName;

}
