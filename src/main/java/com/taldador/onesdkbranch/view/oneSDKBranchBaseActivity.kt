/*
 * A base activity that keeps a handle to the most recently created instance and loads SDK settings
 * from a server into the shared player config. doSDKInterfaceInfo builds a request from the
 * companion fields, signs it with sortAndSHA256 and encrypts it with oneSDKBranchRSAUtils. It then
 * posts it on a new thread to a host chosen by producteState. On a "200" reply,
 * setSDKInterfaceInfo copies function names and button flags into oneSDKBranchPlayerConfig, and
 * the phone code is stored; failures only show a short toast. Calling doSDKInterfaceInfo without a
 * context requires that onCreate has run at least once, and every onResume queries purchases.
 */
package com.taldador.onesdkbranch.view

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.payManager.oneSDKBranchPayManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils

import org.json.JSONException
import org.json.JSONObject

open class oneSDKBranchBaseActivity : Activity() {

    /**
     * These fields are read from the player config once, when the companion is first used. Later
     * config changes are not seen here unless reassigned; phoneMd5Code is reassigned after a
     * successful config call.
     */
    companion object {
        /**
         * Set by onCreate to the latest instance and shared by every subclass. When
         * doSDKInterfaceInfo gets no context it falls back to this, and the later ref!! throws
         * NullPointerException if no activity has been created yet.
         */
        private var app: oneSDKBranchBaseActivity? = null
        var APPID: String? = oneSDKBranchPlayerConfig.getInstance().appId
        var APPKEY: String? = oneSDKBranchPlayerConfig.getInstance().appKey
        var CHANNEL_ID: String? = oneSDKBranchPlayerConfig.getInstance().channelId
        var PLATFORM_ID: String? = oneSDKBranchPlayerConfig.getInstance().platformId
        /**
         * When the config has no code yet, "1" is sent in its place. This lasts until a successful
         * config reply supplies a real code.
         */
        var phoneMd5Code: String? = if(oneSDKBranchPlayerConfig.getInstance().phoneMd5Code.isEmpty()){"1"}else{oneSDKBranchPlayerConfig.getInstance().phoneMd5Code}
        /**
         * Read-only and sent to the server under the key EqType.
         */
        val packageType = oneSDKBranchPlayerConfig.getInstance().packageType
        var TAG = "oneSDKBranchBaseActivity"

        /**
         * Holds the fields that are signed, and they must match the first five fields put into the
         * request in doSDKInterfaceInfo. If one side changes and the other does not, the signature
         * covers a different set of values than the server receives.
         */
        private fun baseInterfaceJson() : JSONObject{
            val json = JSONObject()
            json.put("APPID", APPID)
            json.put("CHANNEL_ID", CHANNEL_ID)
            json.put("EqType", packageType)
            json.put("PLATFORM_ID", PLATFORM_ID)
            json.put("phone_md5_code", phoneMd5Code)
            return json
        }

        /**
         * Takes zero or one context; any context past the first is ignored.
         */
        @Suppress("SameParameterValue")
        internal fun doSDKInterfaceInfo(vararg arguments: Context) {
            // Falls back to the last created activity when no context is passed
            val ref = if (arguments.isEmpty()) {
                app
            } else {
                arguments[0]
            }
            // The signature covers only the base fields. SIGN and version are added after signing,
            // so version is not part of the signed data.
            val newSign = oneSDKBranchUtils.sortAndSHA256(baseInterfaceJson())
            oneSDKBranchLogUtils.d(TAG, "doSDKInterfaceInfo newSign is $newSign")
            val json = JSONObject()
            json.put("APPID", APPID)
            json.put("CHANNEL_ID", CHANNEL_ID)
            json.put("EqType", packageType)
            json.put("PLATFORM_ID", PLATFORM_ID)
            json.put("phone_md5_code", phoneMd5Code)
            json.put("SIGN", newSign)
            json.put("version", oneSDKBranchPlayerConfig.getInstance().version)
            val upJson = JSONObject()
            // Only the encrypted JSON text is sent, under the single key "data". Encryption needs
            // a non-null context, so a null ref fails here on the calling thread, before any
            // thread starts.
            upJson.put("data",
                oneSDKBranchRSAUtils.encryptByPublicKey(ref!!, json.toString()))
            // The request and its handling run on a new thread, so this method returns before the
            // player config is filled. Code that reads the new config values right after the call
            // may still see the old ones.
            Thread {
                // A producteState of "1" or "2" picks the host. Any other value leaves the URL
                // empty, and that empty URL is still passed to post.
                val url = when (oneSDKBranchPlayerConfig.getInstance()
                    .producteState) {
                    "1" -> {
                        "https://api-one.example/interface_v2.php?c=IGoGame&m=ISdkConf"
                    }
                    "2" -> {
                        "https://api-two.example/interface_v2.php?c=IGoGame&m=ISdkConf"
                    }
                    else -> {
                        ""

                    }
                }
                oneSDKBranchLogUtils.d(TAG, url)
                val response = oneSDKBranchHttpManager.post(url, upJson)
                oneSDKBranchLogUtils.d(TAG, response)
                // An empty reply is treated as a failed request: the interfaceFailed text is shown
                // and nothing in the config changes.
                if (response.isEmpty()) {
                    val replyContent = oneSDKBranchUtils.getValueFromXML(ref, R.string.interfaceFailed)
                    oneSDKBranchGameJniHelper.showToastShort(replyContent)
                    return@Thread
                }
                // A reply that is not JSON, or lacks a key read below, is a failure like an empty
                // one.
                try {
                    val responseJson = JSONObject(response)
                    // The status is read as a string, and org.json's getString converts a numeric
                    // 200 to "200". So both forms of the value reach the success branch.
                    val status = responseJson.getString("code")
                    if (status == "200") {
                        // Runs before the phone-code handling. Any missing key throws here, so the
                        // code below is then skipped.
                        setSDKInterfaceInfo(responseJson)
                        // Takes the phone code from the server and saves it when none is stored yet
                        if(oneSDKBranchPlayerConfig.getInstance().phoneMd5Code.isEmpty()){
                            oneSDKBranchPlayerConfig.getInstance().phoneMd5Code = responseJson.getString("phone_md5_code")
                            phoneMd5Code = oneSDKBranchPlayerConfig.getInstance().phoneMd5Code
                            // Saved under this key so it outlasts the process. The config's
                            // phoneMd5Code is then non-empty on later runs, and the server's value
                            // is no longer taken.
                            oneSDKBranchUtils.permanentSave(ref, "onesdkbranch_phone_md5_code", phoneMd5Code!!)
                        }else{
                            phoneMd5Code = oneSDKBranchPlayerConfig.getInstance().phoneMd5Code
                        }
                    } else {
                        // A status other than "200" shows interfaceNameFailed and leaves the
                        // config untouched.
                        val replyContent = oneSDKBranchUtils.getValueFromXML(ref, R.string.interfaceNameFailed)
                        oneSDKBranchGameJniHelper.showToastShort(replyContent)
                    }
                } catch (e: JSONException) {
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(ref, R.string.interfaceFailed))
                }
            }.start()
        }

        /**
         * Copies server keys into the shared player config one by one with getString. If a key is
         * missing, JSONException stops the copy partway, and fields already assigned keep their
         * new values. The caller's catch then shows the failure toast.
         */
        private fun setSDKInterfaceInfo(a_json: JSONObject) {
            // The btn object is read before anything is assigned. A reply without "btn" therefore
            // fails before any config field changes.
            val btnJson = a_json.getJSONObject("btn")
            val playerConfig = oneSDKBranchPlayerConfig.getInstance()
            // Several JSON keys differ from the config property they fill. For example,
            // authloginFuncName fills autologinFuncName and delUserFuncName fills
            // clearAccountFuncName. A rename on either side has to be checked against this
            // mapping.
            playerConfig.loginFuncName = a_json.getString("loginFuncName")
            playerConfig.autologinFuncName = a_json.getString("authloginFuncName")
            playerConfig.logoutFuncName = a_json.getString("logoutFuncName")
            playerConfig.registerFuncName = a_json.getString("registerFuncName")
            playerConfig.guestFuncName = a_json.getString("guestFuncName")
            playerConfig.facebookLoginFuncName = a_json.getString("facebookLoginFuncName")
            playerConfig.googleLoginFuncName = a_json.getString("googleLoginFuncName")
            playerConfig.forgetPasswordFuncName = a_json.getString("forgetPasswordFuncName")
            playerConfig.modifyPasswordFuncName = a_json.getString("modifyPasswordFuncName")
            playerConfig.bindFuncName = a_json.getString("bindFuncName")

            // forceBindEmailFuncName fills forceBindFuncName, and getCheckBindName and
            // setIUnbindEmailName below likewise feed differently named properties.
            playerConfig.forceBindFuncName = a_json.getString("forceBindEmailFuncName")
            playerConfig.submitForgetPasswordFuncName = a_json.getString("submitForgetPasswordFuncName")
            playerConfig.submitModifyPasswordFuncName = a_json.getString("submitModifyPasswordFuncName")
            playerConfig.submitBindFuncName = a_json.getString("submitBindFuncName")
            playerConfig.submitForceBindEmailFuncName = a_json.getString("submitForceBindEmailFuncName")

            playerConfig.updateUserLogsFuncName = a_json.getString("updateUserLogsFuncName")
            playerConfig.md5CodeFuncName = a_json.getString("md5CodeFuncName")
            playerConfig.pOrderFuncName = a_json.getString("pOrderFuncName")
            playerConfig.payCallbackFuncName = a_json.getString("pOrderCallBackFuncName")
            playerConfig.clearAccountFuncName = a_json.getString("delUserFuncName")
            // The two H5 payment keys fill address properties rather than FuncName properties, so
            // their values are stored as suspensionPayAddress and gamePayAddress.
            playerConfig.suspensionPayAddress = a_json.getString("pH5PayMentFuncName")
            playerConfig.gamePayAddress = a_json.getString("pH5PayMentInGameFuncName")
            playerConfig.pH5CallbackStatusFuncName = a_json.getString("pH5CallbackStatusFuncName")
            
            playerConfig.updateGameInfoFuncName = a_json.getString("updateGameInfoFuncName")
            playerConfig.modifyNickNameFuncName = a_json.getString("modifyNickNameFuncName")

            playerConfig.checkPlayerForceBindStateFuncName = a_json.getString("getCheckBindName")
            playerConfig.unForceBindFuncName = a_json.getString("setIUnbindEmailName")

            // These flags are true only for the exact string "1". A value of "0", "true" or
            // anything else makes the flag false.
            playerConfig.isShowPayBtn = a_json.getString("isShowPayBtn") == "1"
            playerConfig.guestBtnIsCanShow = (btnJson.getString("guest_btn") == "1")
            playerConfig.fbBtnIsCanShow = (btnJson.getString("facebook_btn") == "1")
            playerConfig.googleBtnIsCanShow = (btnJson.getString("google_btn") == "1")

            // Every value logged here is read back from playerConfig, so the log shows what was
            // actually stored, not the raw reply.
            oneSDKBranchLogUtils.d(TAG, "loginFuncName ${playerConfig.loginFuncName}")
            oneSDKBranchLogUtils.d(TAG, "authloginFuncName ${playerConfig.autologinFuncName}")
            oneSDKBranchLogUtils.d(TAG, "logoutFuncName ${playerConfig.logoutFuncName}")
            oneSDKBranchLogUtils.d(TAG, "registerFuncName ${playerConfig.registerFuncName}")
            oneSDKBranchLogUtils.d(TAG, "guestFuncName ${playerConfig.guestFuncName}")
            oneSDKBranchLogUtils.d(TAG, "facebookLoginFuncName ${playerConfig.facebookLoginFuncName}")
            oneSDKBranchLogUtils.d(TAG, "googleLoginFuncName ${playerConfig.googleLoginFuncName}")
            oneSDKBranchLogUtils.d(TAG, "forgetPasswordFuncName ${playerConfig.forgetPasswordFuncName}")
            oneSDKBranchLogUtils.d(TAG, "modifyPasswordFuncName ${playerConfig.modifyPasswordFuncName}")
            oneSDKBranchLogUtils.d(TAG, "bindFuncName ${playerConfig.bindFuncName}")

            oneSDKBranchLogUtils.d(TAG, "forceBindEmailFuncName${playerConfig.forceBindFuncName}")
            oneSDKBranchLogUtils.d(TAG, "submitForgetPasswordFuncName ${playerConfig.submitForgetPasswordFuncName}")
            oneSDKBranchLogUtils.d(TAG, "submitModifyPasswordFuncName ${playerConfig.submitModifyPasswordFuncName}")
            oneSDKBranchLogUtils.d(TAG, "submitBindFuncName ${playerConfig.submitBindFuncName}")
            oneSDKBranchLogUtils.d(TAG, "submitForceBindEmailFuncName${playerConfig.submitForceBindEmailFuncName}")

            oneSDKBranchLogUtils.d(TAG, "updateUserLogsFuncName ${playerConfig.updateUserLogsFuncName}")
            oneSDKBranchLogUtils.d(TAG, "md5CodeFuncName ${playerConfig.md5CodeFuncName}")
            oneSDKBranchLogUtils.d(TAG, "pOrderFuncName ${playerConfig.pOrderFuncName}")
            oneSDKBranchLogUtils.d(TAG, "payCallbackFuncName ${playerConfig.payCallbackFuncName}")
            oneSDKBranchLogUtils.d(TAG, "clearAccountFuncName ${playerConfig.clearAccountFuncName}")
            oneSDKBranchLogUtils.d(TAG, "suspensionPayAddress ${playerConfig.suspensionPayAddress}")
            oneSDKBranchLogUtils.d(TAG, "gamePayAddress ${playerConfig.gamePayAddress}")
            oneSDKBranchLogUtils.d(TAG, "pH5CallbackStatusFuncName ${playerConfig.pH5CallbackStatusFuncName}")

            oneSDKBranchLogUtils.d(TAG, "updateGameInfoFuncName ${playerConfig.updateGameInfoFuncName}")
            oneSDKBranchLogUtils.d(TAG, "modifyNickNameFuncName ${playerConfig.modifyNickNameFuncName}")

            oneSDKBranchLogUtils.d(TAG, "checkPlayerForceBindStateFuncName ${playerConfig.checkPlayerForceBindStateFuncName}")
            oneSDKBranchLogUtils.d(TAG, "unForceBindFuncName ${playerConfig.unForceBindFuncName}")

            oneSDKBranchLogUtils.d(TAG, if(playerConfig.isShowPayBtn) "isShowPayBtn true" else "isShowPayBtn false")
            oneSDKBranchLogUtils.d(TAG, if (playerConfig.guestBtnIsCanShow) "guestBtnIsCanShow true" else "guestBtnIsCanShow false")
            oneSDKBranchLogUtils.d(TAG, if (playerConfig.fbBtnIsCanShow) "fbBtnIsCanShow true" else "fbBtnIsCanShow false")
            oneSDKBranchLogUtils.d(TAG, if (playerConfig.googleBtnIsCanShow) "googleBtnIsCanShow true" else "googleBtnIsCanShow false")
        }

        /**
         * Exposed as a static method for Java callers. It returns the four identity fields without
         * EqType, SIGN or version. It reads the companion fields at call time, so a phone code set
         * by a finished config request is included.
         */
        @JvmStatic
        fun getBaseJson() : JSONObject{
            val json = JSONObject()
            json.put("CHANNEL_ID", CHANNEL_ID)
            json.put("phone_md5_code", phoneMd5Code)
            json.put("APPID", APPID)
            json.put("PLATFORM_ID", PLATFORM_ID)
            return json
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each new instance replaces the previous one. The static field keeps its activity
        // referenced even after that activity finishes, until another one is created.
        app = this
        // Touches outside the window do not close this activity. Subclasses shown as dialogs stay
        // open until closed from code.
        setFinishOnTouchOutside(false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, so purchases are queried
        // again each time the activity comes back to the foreground.
        oneSDKBranchPayManager.queryPurchasesAsync()
    }
}
