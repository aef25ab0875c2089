/*
 * Holds one process-wide set of mutable account, session, callback-name, button-visibility and app
 * settings in a single lazily created instance. Callers fetch it through getInstance() and read or
 * write the public properties directly; only the instance lookup is synchronized, not the property
 * access.
 */
package com.taldador.onesdkbranch.playerConfig

class oneSDKBranchPlayerConfig {
    /**
     * Every String property starts as "" rather than null, so an unset value reads as an empty
     * string.
     */
    var name: String = ""
    var uid: String = ""
    var token: String = ""
    var account: String = ""
    var loginTime: String = ""
    var overdueTime: String = ""
    var loginType: String = ""
    var registerTime: String = ""
    var loginFuncName: String = ""
    var registerFuncName: String = ""
    var guestFuncName: String = ""
    var facebookLoginFuncName: String = ""
    var googleLoginFuncName: String = ""
    var forgetPasswordFuncName: String = ""
    var modifyPasswordFuncName: String = ""
    var bindFuncName: String = ""
    var forceBindFuncName: String = ""
    var submitForgetPasswordFuncName: String = ""
    var submitModifyPasswordFuncName: String = ""
    var submitBindFuncName: String = ""
    var submitForceBindEmailFuncName: String = ""
    var logoutFuncName: String = ""
    /**
     * Without these annotations Kotlin would expose getPOrderFuncName/setPOrderFuncName to Java;
     * the annotations fix the JVM names to getpOrderFuncName/setpOrderFuncName instead.
     */
    @get:JvmName("getpOrderFuncName")
    @set:JvmName("setpOrderFuncName")
    var pOrderFuncName: String = ""
    var payCallbackFuncName: String = ""
    var updateUserLogsFuncName: String = ""
    var updateGameInfoFuncName: String = ""
    var md5CodeFuncName: String = ""
    var clearAccountFuncName: String = ""
    var suspensionPayAddress: String = ""
    var gamePayAddress: String = ""
    var pH5CallbackStatusFuncName: String = ""
    var autologinFuncName: String = ""
    var modifyNickNameFuncName: String = ""
    var checkPlayerForceBindStateFuncName: String = ""
    var unForceBindFuncName: String = ""
    var goodsCode: String = ""
    var goods: String = ""
    var goodsStatus: String = ""
    var empowerLoginData: String = ""
    var forceBindBtnIsCanShow: String = ""
    var googleID: String = ""
    /**
     * For an "is"-prefixed property Kotlin would name the Java accessors
     * isShowPayBtn()/setShowPayBtn(); these annotations rename them to
     * getIsShowPayBtn()/setIsShowPayBtn().
     */
    @get:JvmName("getIsShowPayBtn")
    @set:JvmName("setIsShowPayBtn")
    var isShowPayBtn: Boolean = false
    var fbBtnIsCanShow: Boolean = false  // 標記facebook按鈕是否可以顯示
    var googleBtnIsCanShow: Boolean = false
    var guestBtnIsCanShow: Boolean = false
    @get:JvmName("getIsAllAllocationInManifest")
    @set:JvmName("setIsAllAllocationInManifest")
    var isAllAllocationInManifest: Boolean = false

    var appId: String = ""
    var appKey: String = ""
    var channelId: String = ""
    var platformId: String = ""
    var phoneMd5Code: String = ""
    var adjustToken: String = ""
    var producteState: String = ""
    var packageType: String = ""
    var version: String = ""

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the instance is built once on first access and
         * the same object is returned afterwards.
         */
        private val mInstance: oneSDKBranchPlayerConfig by lazy { oneSDKBranchPlayerConfig() }

        /**
         * JvmStatic lets Java call oneSDKBranchPlayerConfig.getInstance() without going through
         * Companion.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): oneSDKBranchPlayerConfig {
            return mInstance
        }
    }

}
