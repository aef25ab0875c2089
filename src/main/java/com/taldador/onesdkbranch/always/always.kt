/*
 * Acts as a static entry point through which a game sets up the SDK, logs in, switches or deletes
 * accounts, pays, reports player data and sends tracking events, all through state kept in the
 * companion object. The expected order is readManifest, which checks the manifest meta-data and
 * sets isAllAllocationInManifest, then init, which stores the context and listener and gives
 * mHandler to oneSDKBranchGameJniHelper. Most public calls return early, or only toast, until both
 * steps have succeeded. Results come back as Messages on the main looper; mHandler passes each
 * message's "value" string to the login, pay, switch or delete callback, and those callbacks parse
 * it as JSON and report to the listener. Session data is held in oneSDKBranchPlayerConfig and
 * under permanentSave keys, and flLoading tracks the single loading overlay.
 */
package com.taldador.onesdkbranch.always

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.listener.oneSDKBranchListener
import com.taldador.onesdkbranch.payManager.oneSDKBranchOrderInfo
import com.taldador.onesdkbranch.payManager.oneSDKBranchPayManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchToastUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindRewardView
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindView
import com.taldador.onesdkbranch.view.forget.oneSDKBranchForgetView
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView
import com.taldador.onesdkbranch.view.login.oneSDKBranchLoginView
import com.taldador.onesdkbranch.view.modifynickname.oneSDKBranchModifyNickName
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import com.taldador.onesdkbranch.view.openWeb.oneSDKBranchOpenWeb
import com.taldador.onesdkbranch.view.register.oneSDKBranchRegisterView
import com.taldador.onesdkbranch.view.suspensionWindow.oneSDKBranchSyFloatView
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance members; everything is in the companion object, so every caller shares one
 * context, one listener and one overlay.
 */
class always{
    companion object {
        private const val TAG = "always"

        @JvmField
        var mContext: Context? = null
        /**
         * Receives the login, switch, delete and pay results. Each call to it is guarded by a null
         * check, so a result with no listener set is dropped without error.
         */
        private var listener: oneSDKBranchListener? = null
        /**
         * The loading overlay now on screen, or null. showLoading adds an overlay only when this
         * is null, and hideLoading removes it and resets this to null, so no more than one overlay
         * is tracked at a time.
         */
        private var flLoading: FrameLayout? = null

        /**
         * Returns the packageType stored by readManifest, which is one of apk, aab or huawei. It
         * returns an empty string before init has stored a context, and also when the manifest
         * check did not pass; only the second case shows a toast.
         */
        @JvmStatic
        fun getPackageType(): String {
            if (mContext == null) return ""
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return ""
            }
            return oneSDKBranchPlayerConfig.getInstance().packageType
        }

        /**
         * Takes effect only on the first call, while both mContext and listener are null; any
         * later call just toasts sdkAlreadyInit. Order matters: pay setup and activity
         * registration run before initRootUrl fetches the interface names.
         */
        @JvmStatic
        fun init(context: Context, listen: oneSDKBranchListener) {
            if(mContext == null && listener == null) {
                mContext = context
                listener = listen
                // The handler is handed over before the manifest check, so messages sent through
                // the helper reach mHandler even when init stops at the next check.
                oneSDKBranchGameJniHelper.init(mHandler)
                // readManifest must have passed before this point. If it did not, init stops here
                // with mContext and listener already set, so a later init call takes the
                // already-initialised branch instead of running the setup again.
                if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                    oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noAllSuccess))
                    return
                }
                //初始化pay
                oneSDKBranchPayManager.initPay(context)
                //加入activity acts集合里
                oneSDKBranchActivityManager.getInstance().addActivity(context as Activity)
                //初始化接口地址
                this.initRootUrl()
            } else {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.sdkAlreadyInit))
            }
        }

        /**
         * Fetches the interface names that later requests use, such as updateUserLogsFuncName and
         * updateGameInfoFuncName. With no network it only toasts. updateSDKUserLogs and
         * updateGameInfo request the names again when they find them empty.
         */
        private fun initRootUrl() {
            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)){
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nonetwork))
                return
            }
            //获取接口名称
            oneSDKBranchBaseActivity.doSDKInterfaceInfo(mContext!!)
        }

        /**
         * Reads eleven meta-data values and checks them in a fixed order, stopping at the first
         * empty or invalid one with its own toast. Only when all eleven pass are they copied into
         * oneSDKBranchPlayerConfig, and only then is isAllAllocationInManifest set. The three
         * values read under the com.facebook.sdk and fb_login_protocol_scheme keys are checked but
         * not stored.
         */
        @JvmStatic
        fun readManifest(context: Context) {
            //读取AndroidManifest.xml配置
            // APPID
            val APPID = oneSDKBranchUtils.getMetaData(context, "appId")
            // APPKEY
            val APPKEY: String = oneSDKBranchUtils.getMetaData(context, "appkey")
            // CHANNEL_ID
            val CHANNEL_ID: String = oneSDKBranchUtils.getMetaData(context, "channelId")
            // PLATFORM_ID
            val PLATFORM_ID: String = oneSDKBranchUtils.getMetaData(context, "platformId")
            // adjustToken
            val adjustToken: String = oneSDKBranchUtils.getMetaData(context, "adjustToken")
            // producteState
            val producteState: String = oneSDKBranchUtils.getMetaData(context, "producteState")
            // googleClientID
            val googleID: String = oneSDKBranchUtils.getMetaData(context, "google_client_id")
            // packageType
            val packageType: String = oneSDKBranchUtils.getMetaData(context, "packageType")
            // fbAppId
            val fbAppId: String = oneSDKBranchUtils.getMetaData(context, "com.facebook.sdk.ApplicationId")
            // fbScheme
            val fbScheme: String = oneSDKBranchUtils.getMetaData(context, "fb_login_protocol_scheme")
            // fbClientToken
            val fbClientToken: String = oneSDKBranchUtils.getMetaData(context, "com.facebook.sdk.ClientToken")

            if (APPID.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noappid))
                return
            }

            if (APPKEY.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noappkey))
                return
            }

            if (CHANNEL_ID.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.nochannelId))
                return
            }

            if (PLATFORM_ID.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noplatformId))
                return
            }

            if (adjustToken.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noadjustToken))
                return
            }

            if (producteState.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noproducteState))
                return
            } else if (!(producteState == "1" || producteState == "2")) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.notproducteState))
                return
            }


            if (googleID.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.nogoogleclientid))
                return
            }

            if (packageType.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.noPackageType))
                return
            }else if (!(packageType == "apk" || packageType == "aab" || packageType == "huawei")) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.notPackageType))
                return
            }

            if (fbAppId.isEmpty()) {
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.nofbAppID))
                return
            }

            if (fbScheme.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "fbScheme is null")
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.nofbScheme))
                return
            }

            if (fbClientToken.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "fbToken is null")
                oneSDKBranchToastUtils.show(context, oneSDKBranchUtils.getValueFromXML(context, R.string.nofbToken))
                return
            }
            // The app key is printed as *** in this debug line; the other values are printed as
            // read.
            oneSDKBranchLogUtils.d(TAG, "APPID is $APPID APPKEY is *** CHANNEL_ID is $CHANNEL_ID PLATFORM_ID is $PLATFORM_ID " +
                            "adjustToken is $adjustToken producteState is $producteState googleID is $googleID packageType is $packageType " +
                            "fbAppId is $fbAppId fbScheme is $fbScheme fbToken is $fbClientToken")
            oneSDKBranchPlayerConfig.getInstance().appId = APPID
            oneSDKBranchPlayerConfig.getInstance().appKey = APPKEY
            oneSDKBranchPlayerConfig.getInstance().channelId = CHANNEL_ID
            oneSDKBranchPlayerConfig.getInstance().platformId = PLATFORM_ID
            // This value is read from the persistent store under its own key, not from the
            // manifest, and it is not checked for being empty.
            oneSDKBranchPlayerConfig.getInstance().phoneMd5Code = oneSDKBranchUtils.permanentLoad(context, "onesdkbranch_phone_md5_code")
            oneSDKBranchPlayerConfig.getInstance().adjustToken = adjustToken
            oneSDKBranchPlayerConfig.getInstance().producteState = producteState
            oneSDKBranchPlayerConfig.getInstance().googleID = googleID
            oneSDKBranchPlayerConfig.getInstance().packageType = packageType
            // Set last, so the flag is true only when every check above has passed.
            oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest = true
        }

        /**
         * Opens the login screen after the context, manifest and network checks. The screen's type
         * tells it whether a stored session exists: type 2 is used when both a saved token and a
         * saved account are non-empty, and type 1 otherwise.
         */
        @JvmStatic
        fun sendLogin() {
            if (mContext == null) return
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return
            }
            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nonetwork))
                return
            }
            //展示登录界面
            val accessToken = oneSDKBranchUtils.permanentLoad(mContext!!, "onesdkbranch_access_token")
            val access = oneSDKBranchUtils.permanentLoad(mContext!!, "onesdkbranch_access_account")
            // Only whether the token is empty is logged; a non-empty token shows as ***.
            oneSDKBranchLogUtils.e(TAG, "access_token is ${if (accessToken.isEmpty()) "" else "***"} access is $access")
            val bundle = Bundle()
            //是否已经登陆过
            if (accessToken!!.isNotEmpty() && access!!.isNotEmpty()) {
                bundle.putInt("type", 2)
            } else {
                bundle.putInt("type", 1)
            }

            // The screen's static app reference is non-null while it is open, so a second call at
            // that time starts nothing. closeView uses the same reference to finish it.
            if (oneSDKBranchLoginView.app != null) return
            val intent = Intent(mContext, oneSDKBranchLoginView::class.java)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)
        }

        /**
         * Handles LOGIN_REQUEST messages. A code of "200" goes to loginSuccess and any other code
         * goes to loginFailed. The empty check comes before hideLoading, so an empty value returns
         * with the overlay still showing.
         */
        private fun onLoginCallback(value: String) {
            if (mContext == null) return
            if (value.isEmpty()) return
            oneSDKBranchLogUtils.d(TAG, "onLoginCallback value is $value")
            oneSDKBranchGameJniHelper.hideLoading()
            // A value that is not JSON, such as "post err: ..." from a failed post, is dropped like
            // an empty one.
            val json = try { JSONObject(value) } catch (e: JSONException) { return }
            // The try above covers only the parse. A JSON reply that has no "code" key makes
            // getString throw here.
            val code = json.getString("code")
            if (code == "200") {
                //登录成功
                loginSuccess(json)
            } else {
                //登录失败
                loginFailed(json)
            }
        }

        /**
         * Shows the overlay and asks the helper to switch account with an empty value.
         * onSwitchAccountCallback is where hideLoading runs again.
         */
        @JvmStatic
        fun sendSwitchAccount() {
            if (mContext == null) return
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return
            }
            oneSDKBranchGameJniHelper.showLoading()
            oneSDKBranchGameJniHelper.sendSwitchAccount("")
        }

        /**
         * Copies the reply fields into oneSDKBranchPlayerConfig and persists the login type and
         * name. It then gives the listener a reduced object with code, name, token, uid, loginType
         * and unique_id. Every key is read with getString, so a single missing field throws
         * JSONException before the listener is told.
         */
        internal fun loginSuccess(json: JSONObject) {
            //登陆成功
            val jsonObject = JSONObject()
            val uid = json.getString("user_id")
            val unique_id = json.getString("unique_id")
            val account = json.getString("account")
            val name = json.getString("name")
            val online = json.getString("online")
            val token = json.getString("access_token")
            val registTime = json.getString("regist_time")
            val type = json.getString("type")
            val logintime = json.getString("logintime")
            val bind_btn = json.getString("bind_btn")
            oneSDKBranchPlayerConfig.getInstance().name = name
            oneSDKBranchPlayerConfig.getInstance().token = token
            oneSDKBranchPlayerConfig.getInstance().uid = uid
            oneSDKBranchPlayerConfig.getInstance().loginTime = logintime
            oneSDKBranchPlayerConfig.getInstance().account = account
            oneSDKBranchPlayerConfig.getInstance().overdueTime = online
            oneSDKBranchPlayerConfig.getInstance().registerTime = registTime
            oneSDKBranchPlayerConfig.getInstance().loginType = type
            oneSDKBranchPlayerConfig.getInstance().forceBindBtnIsCanShow = bind_btn
            // The goods fields come from the activation_code, activation_config and
            // activation_status keys, which are also required in the reply.
            oneSDKBranchPlayerConfig.getInstance().goodsCode = json.getString("activation_code")
            oneSDKBranchPlayerConfig.getInstance().goods = json.getString("activation_config")
            oneSDKBranchPlayerConfig.getInstance().goodsStatus = json.getString("activation_status")
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_logintype", type)
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_nickName", name)
            jsonObject.put("code", json.getString("code"))
            jsonObject.put("name", name)
            jsonObject.put("token", token)
            jsonObject.put("uid", uid)
            jsonObject.put("loginType", type)
            jsonObject.put("unique_id", unique_id)
            if (listener != null) {
                listener!!.onLoginSuccess(jsonObject)
            }
            // Saving token and account here is what makes the next sendLogin pass type 2.
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_token", token)
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_account", account)
            // updateSDKUserLogs reads uid, account, registerTime and loginType, which are set
            // above, so it must run after them. The float view is shown and all SDK screens are
            // closed only after the report has been started.
            updateSDKUserLogs()
            showSyFloatView()
            closeView()
        }

        /**
         * Passes msg and code on to the listener, then clears the stored token and account so that
         * the next sendLogin opens the screen with type 1. A reply without "msg" throws before the
         * listener is called.
         */
        internal fun loginFailed(json: JSONObject) {
            val msg = json.getString("msg")
            //登陆失败
            val jsonObject = JSONObject()
            jsonObject.put("msg", msg)
            jsonObject.put("code", json.getString("code"))
            if (listener != null) {
                listener!!.onLoginFailed(jsonObject)
            }
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_token", "")
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_account", "")
        }

        /**
         * Treats every message as a successful switch, whatever value holds. It tells the
         * listener, clears the persisted and in-memory session and closes the float view. SDK
         * screens are closed only when value is the empty string. For example, a missing value
         * arrives as "null", so the screens stay open.
         */
        private fun onSwitchAccountCallback(value: String) {
            if (mContext == null) return
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.switchSuccess))
            if (listener != null) {
                listener!!.onSwitchAccountSuccess()
            }
            clearCache()
            hideFloatView()
            clearSDKAllInfo()
            oneSDKBranchGameJniHelper.hideLoading()
            if (value == "") closeView()
        }

        /**
         * On code "200" it clears the same state as a switch and closes every screen before
         * telling the listener. On any other code the session is kept, and the whole reply goes to
         * onDeleteAccountFailed.
         */
        private fun onDeleteAccountCallback(value: String) {
            if (mContext == null) return
            //删除账户回调
            oneSDKBranchGameJniHelper.hideLoading()
            // There is no empty check here, unlike the login and pay callbacks; value must carry
            // "code". A value that is not JSON is dropped.
            val json = try { JSONObject(value) } catch (e: JSONException) { return }
            val code = json.getString("code")
            if (code == "200") {
                clearCache()
                hideFloatView()
                clearSDKAllInfo()
                closeView()
                if (listener != null) {
                    listener!!.onDeleteAccountSuccess()
                }
            } else {
                //删除账户失败
                if (listener != null) {
                    listener!!.onDeleteAccountFailed(json)
                }
            }
        }

        /**
         * Checks an order and hands it to oneSDKBranchPayManager.placeOrder. Nullable text fields
         * become empty strings first, so a null payCode and an empty one get the same toast.
         */
        @JvmStatic
        fun sendPay(info: oneSDKBranchOrderInfo) {
            if (mContext == null) return
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return
            }
            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)){
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nonetwork))
                return
            }
            val payCode = info.payCode ?: ""
            val oid = info.oid ?: ""
            val adPayId = info.adPayId ?: ""
            val playerId = info.playerId ?: ""
            val playerName = info.playerName ?: ""
            val playerLevel = info.playerLevel ?: ""
            val playerVipLevel = info.playerVipLevel ?: ""
            val serverId = info.serverId ?: ""
            val serverName = info.serverName ?: ""
            // rmb, doller and orderNumber are used without a null fallback.
            val rmb = info.rmb
            val doller = info.doller
            val orderNumber = info.orderNumber
            // Only payCode, oid, playerName, playerId and serverId are required, and they are
            // checked in this order. adPayId, playerLevel, playerVipLevel and serverName may stay
            // empty.
            if (payCode.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nopayCode))
                return
            }
            if (oid.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nooid))
                return
            }
            if (playerName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noplayerName))
                return
            }
            if (playerId.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noplayerId))
                return
            }
            if (serverId.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noserverId))
                return
            }
            // The price passes if either amount is above zero. For example, rmb 0 with doller 5 is
            // accepted, while both at 0 gives noPrice.
            if (rmb <= 0 && doller <= 0) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noPrice))
                return
            }
            if (orderNumber <= 0) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.orderNumberZero))
                return
            }

            oneSDKBranchPayManager.placeOrder(payCode, oid, adPayId, playerId, playerName, playerLevel, playerVipLevel, serverId, serverName, rmb, doller, orderNumber)
        }

        /**
         * Handles PAY_REQUEST messages the same way as the login callback: an empty value is
         * ignored before the overlay is hidden, and non-JSON text is dropped. Code "200" goes to
         * onPaySuccess. Any other code is first toasted with its code and msg, then passed to
         * onPayFailed as the whole reply.
         */
        private fun onPayCallback(value: String) {
            if (mContext == null) return
            if (value.isEmpty()) return
            //pay回调
            oneSDKBranchGameJniHelper.hideLoading()
            oneSDKBranchLogUtils.d(TAG, "onPayCallback is $value")
            val json = try { JSONObject(value) } catch (e: JSONException) { return }
            val code = json.getString("code")
            if (code == "200") {
                //支付成功
                if (listener != null) {
                    listener!!.onPaySuccess(json)
                }
            } else {
                // msg is read only on the failure path, so a success reply does not need one. A
                // failure reply without msg throws here.
                val msg = json.getString("msg")
                oneSDKBranchGameJniHelper.showToastShort( "code is $code msg is $msg")
                //支付失败
                if (listener != null) {
                    listener!!.onPayFailed(json)
                }
            }
        }

        /**
         * Reports device and account details to the interface named by updateUserLogsFuncName.
         * Runs once after each successful login, and does nothing on the network if any of the
         * context, network, manifest or interface-name checks fails.
         */
        private fun updateSDKUserLogs() {
            if (mContext == null) return
            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)){
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nonetwork))
                return
            }
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return
            }
            // An empty name means initRootUrl has not obtained the interface names. This call asks
            // for them again and drops the current report instead of waiting for them.
            if (oneSDKBranchPlayerConfig.getInstance().updateUserLogsFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return
            }
            val mainJson = JSONObject()
            val newJson = JSONObject()
            newJson.put("CHANNEL_ID", oneSDKBranchPlayerConfig.getInstance().channelId)
            newJson.put("phone_md5_code", oneSDKBranchPlayerConfig.getInstance().phoneMd5Code)
            newJson.put("APPID", oneSDKBranchPlayerConfig.getInstance().appId)
            newJson.put("PLATFORM_ID", oneSDKBranchPlayerConfig.getInstance().platformId)

            val mineJson = JSONObject()
            mineJson.put("sdk", oneSDKBranchUtils.getSDK())
            mineJson.put("model", oneSDKBranchUtils.getModel())
            mineJson.put("release", oneSDKBranchUtils.getRelease())
            mineJson.put("totalMemory", oneSDKBranchUtils.getTotalMemory(mContext!!))
            mineJson.put("availMemory", oneSDKBranchUtils.getAvailMemory(mContext!!))
            mineJson.put("totalInternalSize", oneSDKBranchUtils.getTotalInternalSize())
            mineJson.put("availableInternalSize", oneSDKBranchUtils.getAvailableInternalSize())
            mineJson.put("totalSDSize", oneSDKBranchUtils.getTotalSDSize())
            mineJson.put("availableSDSize", oneSDKBranchUtils.getAvailableSDSize())
            mineJson.put("user_id", oneSDKBranchPlayerConfig.getInstance().uid)
            mineJson.put("account", oneSDKBranchPlayerConfig.getInstance().account)
            mineJson.put("regist_time", oneSDKBranchPlayerConfig.getInstance().registerTime)
            mineJson.put("phone_system", "android")
            mineJson.put("equipmentType", oneSDKBranchPlayerConfig.getInstance().packageType)
            mineJson.put("type", oneSDKBranchPlayerConfig.getInstance().loginType)
            oneSDKBranchLogUtils.d(TAG, "updateSDKUserLogs mineJson is $mineJson")
            // Logs carries the device JSON as base64 text, so it is the only nested data in the
            // signed object.
            newJson.put("Logs", oneSDKBranchUtils.base64Encode(mineJson.toString()))
            // The signature is computed before SIGN and version are added, so it covers only
            // CHANNEL_ID, phone_md5_code, APPID, PLATFORM_ID and Logs. Any key added to newJson
            // above this line becomes part of what is signed.
            val newSign = oneSDKBranchUtils.sortAndSHA256(newJson)
            oneSDKBranchLogUtils.d(TAG, "updateSDKUserLogs newSign is $newSign")
            newJson.put("SIGN", newSign)
            newJson.put("version", oneSDKBranchPlayerConfig.getInstance().version)
            val jsonData = newJson.toString()
            // The RSA-encrypted text of the signed object is the only field of the posted body,
            // under the "data" key.
            val result = oneSDKBranchRSAUtils.encryptByPublicKey(mContext!!, jsonData)
            mainJson.put("data", result)
            // post returns its reply synchronously, so it runs on a new thread, off the main
            // thread. The reply is only logged or toasted; no state changes on success.
            val thread = Thread(Runnable {
                var url: String = oneSDKBranchPlayerConfig.getInstance().updateUserLogsFuncName
                oneSDKBranchLogUtils.d(TAG, "updateSDKUserLogs url is $url")
                val result = oneSDKBranchHttpManager.post(url, mainJson)
                oneSDKBranchLogUtils.d(TAG, "updateSDKUserLogs result is $result")
                if (result.isEmpty()) {
                    oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.updateSDKLogsFailed))
                    return@Runnable
                }
                // A reply that is not JSON with a code, such as "post err: ..." when the post
                // fails, counts as a failed send, the same as an empty one.
                try {
                    val json = JSONObject(result)
                    val code = json.getString("code")
                    if (code == "200") {
                        oneSDKBranchLogUtils.d(TAG, "updateSDKUserLogs success")
                    } else {
                        oneSDKBranchLogUtils.d(TAG, "updateSDKUserLogs failed")
                    }
                } catch (e: JSONException) {
                    oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.updateSDKLogsFailed))
                }
            })
            thread.start()
        }

        /**
         * Reports the player's role to the interface named by updateGameInfoFuncName, using the
         * same envelope as updateSDKUserLogs: fields in base64 Logs, signed, then RSA-encrypted
         * into data. All six arguments are required and are checked in parameter order, after the
         * network, manifest and interface-name checks.
         */
        @JvmStatic
        fun updateGameInfo(roleId: String, nickName: String, gameGrade: String, zoneId: String, zoneName: String, sid: String) {
            if (mContext == null) return
            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nonetwork))
                return
            }
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return
            }
            if (oneSDKBranchPlayerConfig.getInstance().updateGameInfoFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return
            }
            if (roleId.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noroleId))
                return
            }
            if (nickName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nonickName))
                return
            }
            if (gameGrade.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nogameGrade))
                return
            }
            if (zoneId.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nozoneId))
                return
            }
            if (zoneName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nozoneName))
                return
            }
            if (sid.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.nosid))
                return
            }
            val mainJson = JSONObject()
            val newJson = JSONObject()
            newJson.put("CHANNEL_ID", oneSDKBranchPlayerConfig.getInstance().channelId)
            newJson.put("phone_md5_code", oneSDKBranchPlayerConfig.getInstance().phoneMd5Code)
            newJson.put("APPID", oneSDKBranchPlayerConfig.getInstance().appId)
            newJson.put("PLATFORM_ID", oneSDKBranchPlayerConfig.getInstance().platformId)

            val mineJson = JSONObject()
            // uid comes from the last loginSuccess. It is an empty string after clearSDKAllInfo,
            // and that value is still sent.
            mineJson.put("user_id", oneSDKBranchPlayerConfig.getInstance().uid)
            mineJson.put("role_id", roleId)
            mineJson.put("nickName", nickName)
            mineJson.put("game_grade", gameGrade)
            mineJson.put("zoneId", zoneId)
            mineJson.put("zoneName", zoneName)
            mineJson.put("sid", sid)

            oneSDKBranchLogUtils.d(TAG, "updateGameInfo mineJson is $mineJson")
            newJson.put("Logs", oneSDKBranchUtils.base64Encode(mineJson.toString()))
            val newSign = oneSDKBranchUtils.sortAndSHA256(newJson)
            oneSDKBranchLogUtils.d(TAG, "updateGameInfo newSign is $newSign")
            newJson.put("SIGN", newSign)
            newJson.put("version", oneSDKBranchPlayerConfig.getInstance().version)
            val jsonData = newJson.toString()
            val result = oneSDKBranchRSAUtils.encryptByPublicKey(mContext!!, jsonData)
            mainJson.put("data", result)
            val thread = Thread(Runnable {

                var url: String = oneSDKBranchPlayerConfig.getInstance().updateGameInfoFuncName
                oneSDKBranchLogUtils.d(TAG, "updateGameInfo url is $url")
                var result = oneSDKBranchHttpManager.post(url, mainJson)
                oneSDKBranchLogUtils.d(TAG, "updateGameInfo result is $result")
                if (result.isEmpty()) {
                    oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.updateUserLogsFailed))
                    return@Runnable
                }
                try {
                    val json = JSONObject(result)
                    val code = json.getString("code")
                    if (code == "200") {
                        oneSDKBranchLogUtils.d(TAG, "updateGameInfo success")
                    } else if (code == "505") {//打开强绑界面
                        val intent = Intent(mContext!!, oneSDKBranchForceBindView::class.java)
                        mContext!!.startActivity(intent)
                    } else {
                        oneSDKBranchLogUtils.d(TAG, "updateGameInfo failed")
                    }
                } catch (e: JSONException) {
                    oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.updateUserLogsFailed))
                }
            })
            thread.start()

        }

        /**
         * Sends value as the Adjust event token after the empty and manifest checks. Nothing is
         * sent before init has stored a context.
         */
        @JvmStatic
        fun sendSDKTrack(value: String) {
            if (mContext == null) return
            if (value.isEmpty()) return
            if (!oneSDKBranchPlayerConfig.getInstance().isAllAllocationInManifest){
                oneSDKBranchGameJniHelper.showToastShort( oneSDKBranchUtils.getValueFromXML(mContext!!, R.string.noAllSuccess))
                return
            }
            oneSDKBranchLogUtils.d(TAG, "sendSDKTrack code is $value")
            Adjust.trackEvent(AdjustEvent(value))
        }

        /**
         * Finishes each SDK screen whose app is non-null; screens that are not open are
         * skipped.
         */
        fun closeView() {
            oneSDKBranchLoginView.app?.finish()
            oneSDKBranchRegisterView.app?.finish()
            oneSDKBranchTipsView.app?.finish()
            oneSDKBranchForgetView.app?.finish()
            oneSDKBranchForceBindView.app?.finish()
            oneSDKBranchUserInfoView.app?.finish()
            oneSDKBranchOpenWeb.app?.finish()
            oneSDKBranchModifyNickName.app?.finish()
            oneSDKBranchForceBindRewardView.app?.finish()

        }

        /**
         * Shows the floating view for mContext. It then sets, on the object returned by
         * getInstance, an anonymous FloatingLayerListener with an empty body, so only the
         * interface's own default members apply.
         */
        fun showSyFloatView(){
            if (mContext== null) return
            //初始化显示悬浮框
            if(mContext != null){
                var instance: oneSDKBranchSyFloatView?= oneSDKBranchSyFloatView.getInstance(mContext!!)
                instance!!.show()
            }
            val instance = oneSDKBranchSyFloatView.getInstance(mContext!!)
            instance!!.listener = (object : oneSDKBranchSyFloatView.FloatingLayerListener {})
        }

        /**
         * Closes the floating view returned for mContext. Called on account switch and successful
         * delete, so the float view is not left up after the session is cleared.
         */
        fun hideFloatView(){
            if (mContext== null) return
            if(mContext != null){
                var instance= oneSDKBranchSyFloatView.getInstance(mContext!!)
                instance!!.close()
            }

        }

        /**
         * Blanks the in-memory session fields that loginSuccess sets. forceBindBtnIsCanShow, the
         * goods fields, empowerLoginData and the manifest values are left as they are. It does not
         * check mContext, so it works after clearSelf.
         */
        fun clearSDKAllInfo(){
            //清空sdk缓存的信息
            oneSDKBranchPlayerConfig.getInstance().name = ""
            oneSDKBranchPlayerConfig.getInstance().uid = ""
            oneSDKBranchPlayerConfig.getInstance().token = ""
            oneSDKBranchPlayerConfig.getInstance().account = ""
            oneSDKBranchPlayerConfig.getInstance().loginTime = ""
            oneSDKBranchPlayerConfig.getInstance().overdueTime = ""
            oneSDKBranchPlayerConfig.getInstance().registerTime = ""
            oneSDKBranchPlayerConfig.getInstance().loginType = ""
        }

        /**
         * Blanks the four persisted keys that loginSuccess writes, so the next sendLogin finds no
         * token and uses type 1. It needs mContext and does nothing without it.
         */
        fun clearCache(){
            if (mContext== null) return
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_account", "")
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_token", "")
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_logintype", "")
            oneSDKBranchUtils.permanentSave(mContext!!, "onesdkbranch_access_nickName", "")
        }

        /**
         * Bound to the main looper, so the callbacks and overlay changes below run on the UI
         * thread even when a message is sent from another thread. It compares what with the
         * helper's ids one by one and ignores any id it does not know. A missing "value" becomes
         * the text "null" through toString, and that text fails the JSON parse in the callbacks
         * rather than their empty check.
         */
        @SuppressLint("Handlerleak")
        private val mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(info: Message) {
                super.handleMessage(info)
                oneSDKBranchLogUtils.d(TAG, "id " + info.what)
                val id = info.what
                if (id == oneSDKBranchGameJniHelper.LOGIN_REQUEST) {
                    onLoginCallback(info.data.getString("value").toString())
                } else if (id == oneSDKBranchGameJniHelper.PAY_REQUEST) {
                    onPayCallback(info.data.getString("value").toString())
                } else if (id == oneSDKBranchGameJniHelper.SWITCH_ACCOUNT_REQUEST) {
                    onSwitchAccountCallback(info.data.getString("value").toString())
                } else if (id == oneSDKBranchGameJniHelper.DELETE_ACCOUNT_REQUEST) {
                    onDeleteAccountCallback(info.data.getString("value").toString())
                } else if (id == oneSDKBranchGameJniHelper.SHORT_TOAST) {
                    showToastShort(info.data.getString("value").toString())
                } else if (id == oneSDKBranchGameJniHelper.LONG_TOAST) {
                    showToastLong(info.data.getString("value").toString())
                } else if (id == oneSDKBranchGameJniHelper.SHOW_LOADING) {
                    showLoading()
                } else if (id == oneSDKBranchGameJniHelper.HIDE_LOADING) {
                    hideLoading()
                }
            }
        }

        /**
         * Adds an overlay only when none is tracked, so a second call while one is shown does
         * nothing.
         */
        fun showLoading(){
            if (flLoading == null) {
                oneSDKBranchLogUtils.e(TAG, "showLoading")
                addLoadingView()
            }
        }

        /**
         * Detaches the tracked overlay and forgets it. With no overlay it does nothing, so the
         * callbacks can call it whether or not the overlay was shown.
         */
        fun hideLoading(){
            if (flLoading != null) {
                oneSDKBranchLogUtils.e(TAG, "hideLoading")
                // The overlay was attached through addContentView, so its parent is expected to be
                // a ViewGroup for this cast.
                val parent = flLoading!!.parent as ViewGroup
                parent.removeView(flLoading)
                flLoading = null
            }
        }

        /**
         * Inflates the loading layout, adds it over the whole content area of the activity that
         * the activity manager reports as current, keeps its loadingView frame in flLoading and
         * starts spinning loadTexture.
         */
        private fun addLoadingView() {
            if (mContext == null) return
            val rootView: View =  View.inflate(mContext, R.layout.activity_onesdkbranch_loading, null)
            val lp = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            val mActivity: Activity? = oneSDKBranchActivityManager.getInstance().getCurrentActivity()
            mActivity?.addContentView(rootView, lp)
            flLoading = rootView.findViewById<View>(R.id.loadingView) as FrameLayout?
            val animationSet = AnimationSet(true)
            // The pivot is at half of the view's own width and height, so the image turns about
            // its centre.
            val rotateAnimation = RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            // The image turns once every 500 ms until the overlay is removed.
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.startOffset = 0
            rotateAnimation.duration = 500
            animationSet.interpolator = LinearInterpolator()
            animationSet.addAnimation(rotateAnimation)
            val loadTexture: ImageView? = rootView.findViewById<View>(R.id.loadTexture) as ImageView?
            loadTexture?.startAnimation(animationSet)
        }

        /**
         * Clears only the context; listener stays set. Because init needs both to be null, a fresh
         * init after this call still takes the already-initialised branch.
         */
        fun clearSelf() {
            mContext = null
        }

        /**
         * Stores the four values as one JSON string in oneSDKBranchPlayerConfig, for example
         * {"email":…,"id":…,"name":…,"token":…}. getEmpowerLoginData returns that string without
         * parsing it.
         */
        internal fun setEmpowerLoginData(email: String, id: String, name: String, token: String) {
            val json = JSONObject()
            json.put("email", email)
            json.put("id", id)
            json.put("name", name)
            json.put("token", token)
            oneSDKBranchPlayerConfig.getInstance().empowerLoginData = json.toString()
        }

        internal fun getEmpowerLoginData(): String {
            return oneSDKBranchPlayerConfig.getInstance().empowerLoginData
        }

        /**
         * Handles SHORT_TOAST messages from mHandler; nothing is shown before init or after
         * clearSelf.
         */
        internal fun showToastShort(str: String) {
            if (mContext != null) Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show()
        }

        /**
         * The LONG_TOAST counterpart, with the same null-context rule.
         */
        internal fun showToastLong(str: String) {
            if (mContext != null) Toast.makeText(mContext, str, Toast.LENGTH_LONG).show()
        }

    }
}
