/*
 * Runs a screen where the player enters an email address and a numeric code to bind the current
 * login to that address. Both buttons first check the network and that the two endpoint URLs in
 * oneSDKBranchPlayerConfig are set. Each request builds a base JSON, signs it, RSA-encrypts it
 * into a "data" field and posts it on a background thread. A successful bind stores activation
 * values in player config and opens the reward screen. Countdown state lives in the companion
 * object, shared by a timer thread and any instance of this screen.
 */
package com.taldador.onesdkbranch.view.forcebind

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.always.always
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import org.json.JSONException
import org.json.JSONObject

class oneSDKBranchForceBindView : oneSDKBranchBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_force_bind)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        // Stored statically so the timer thread and the click handlers can reach a Context through
        // app.
        app = this
        TAG = "oneSDKBranchForceBindView"
        // Bound to the main looper so that updates posted from MyCountDownTimer run on the UI
        // thread.
        mHandler = Handler(Looper.getMainLooper())
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        val account = findViewById<EditText>(R.id.accountText)
        val vcode = findViewById<EditText>(R.id.VerificationCode)
        vcode.inputType = InputType.TYPE_CLASS_NUMBER
        getBtn = findViewById(R.id.getBtn)
        getBtn!!.setOnClickListener {
            val mail = account.text.toString()
            if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
                // 没有网络连接，弹出窗口提示需要打开网络
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
                return@setOnClickListener
            }
            // Both URLs are used by this screen; if either is empty, a toast is shown,
            // doSDKInterfaceInfo is called and this tap sends no request.
            if (oneSDKBranchPlayerConfig.getInstance().forceBindFuncName.isEmpty() ||
                oneSDKBranchPlayerConfig.getInstance().submitForceBindEmailFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                doSDKInterfaceInfo()
                return@setOnClickListener
            }
            // Only an address accepted by isEmail starts the countdown and the request; otherwise
            // this handler does nothing more.
            if (oneSDKBranchUtils.isEmail(mail)) {
                doGetVerificationCode(mail)
            }
        }
        // If a countdown is already running when the screen is created, the button starts disabled
        // with the remaining seconds, for example "17S", instead of waiting for the next tick.
        if (isRunHandle){
            getBtn!!.isEnabled = false
            getBtn!!.text = countDown.toString() + "S"
        }
        val okBtn = findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener {
            val mail = account.text.toString()
            val code = vcode.text.toString()
            if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
                // 没有网络连接，弹出窗口提示需要打开网络
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!, R.string.nonetwork))
                return@setOnClickListener
            }
            if (oneSDKBranchPlayerConfig.getInstance().forceBindFuncName.isEmpty() ||
                oneSDKBranchPlayerConfig.getInstance().submitForceBindEmailFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!, R.string.interfaceNameFailed))
                doSDKInterfaceInfo()
                return@setOnClickListener
            }
            if (oneSDKBranchUtils.isEmail(mail)) {
                // The code must pass verificatCode before doForceBind runs; code and vcode.text
                // hold the same text here.
                if (oneSDKBranchUtils.verificatCode(app!!, vcode.text.toString())) {
                    doForceBind(mail, code)
                }
            }
        }
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener {
            // Drops countdown updates still queued on the handler so that none of them touch the
            // button after finish.
            if (mHandler != null) {
                mHandler!!.removeCallbacksAndMessages(null)
            }
            finish()
        }
    }

    private fun doGetVerificationCode(account: String) {
        // The countdown starts before the request is sent, so the button stays locked for the full
        // period even if the post fails or returns nothing.
        isRunHandle = true
        Thread(MyCountDownTimer()).start()
        val baseJson = oneSDKBranchBaseActivity.getBaseJson()
        baseJson.put("account", account)
        baseJson.put("type", oneSDKBranchPlayerConfig.getInstance().loginType)
        // SIGN is computed before "version" is added, so version is not part of the signed fields;
        // moving that put above this line would change the hash.
        val newSign = oneSDKBranchUtils.sortAndSHA256(baseJson)
        oneSDKBranchLogUtils.d(TAG, "doGetVerificationCode newSign is $newSign")
        baseJson.put("SIGN", newSign)
        baseJson.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        // The whole signed object, version included, goes out encrypted as the single "data"
        // field.
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!, baseJson.toString()))
        Thread {
            val url = oneSDKBranchPlayerConfig.getInstance().forceBindFuncName
            oneSDKBranchLogUtils.d(TAG, "doGetVerificationCode url is $url")
            val result = oneSDKBranchHttpManager.post(url, upJson)
            // An empty reply ends the thread with no toast.
            if (result.isEmpty()) return@Thread
            oneSDKBranchLogUtils.d(TAG, "doGetVerificationCode result is $result")
            // A reply that is not JSON with a msg ends it in the same way.
            val msg = try { JSONObject(result).getString("msg") } catch (e: JSONException) { return@Thread }
            oneSDKBranchGameJniHelper.showToastShort(msg)
        }.start()
    }

    private fun doForceBind(account: String, verificationCode: String) {
        // The stored login record must contain email, id, name and token; getString throws
        // JSONException for any missing key.
        val loginjson = JSONObject(always.getEmpowerLoginData())
        val email = loginjson.getString("email")
        val id = loginjson.getString("id")
        val name = loginjson.getString("name")
        val token = loginjson.getString("token")
        oneSDKBranchLogUtils.d(
            TAG,
            "doForceBind email is $email id is $id name is $name"
        )
        val baseJson = oneSDKBranchBaseActivity.getBaseJson()
        baseJson.put("code", verificationCode)
        baseJson.put("account", account)
        baseJson.put("type", oneSDKBranchPlayerConfig.getInstance().loginType)
        baseJson.put("email", email)
        // Token and name are Base64-encoded before signing, so the signature covers the encoded
        // values.
        baseJson.put("token", oneSDKBranchUtils.base64Encode(token))
        baseJson.put("name", oneSDKBranchUtils.base64Encode(name))
        baseJson.put("id", id)
        val newSign = oneSDKBranchUtils.sortAndSHA256(baseJson)
        oneSDKBranchLogUtils.d(TAG, "doForceBind newSign is $newSign")
        baseJson.put("SIGN", newSign)
        baseJson.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!, baseJson.toString()))
        Thread {
            val url = oneSDKBranchPlayerConfig.getInstance().submitForceBindEmailFuncName
            oneSDKBranchLogUtils.d(TAG, "doForceBind url is $url")
            val result = oneSDKBranchHttpManager.post(url, upJson)
            oneSDKBranchLogUtils.d(TAG, "doForceBind result is $result")
            if (result.isEmpty()) return@Thread
            // A reply that is not JSON, or lacks a key read below, ends it in the same way.
            try {
                val json = JSONObject(result)
                val code = json.getString("code")
                // Only the string "200" counts as success; any other code skips storing and
                // navigation, and only the msg toast below is shown.
                if (code == "200") {
                    // The three activation values are written to the shared player config before
                    // the reward screen is started.
                    oneSDKBranchPlayerConfig.getInstance().goodsCode = json.getString("activation_code")
                    oneSDKBranchPlayerConfig.getInstance().goods = json.getString("activation_config")
                    oneSDKBranchPlayerConfig.getInstance().goodsStatus = json.getString("activation_status")
                    if (mHandler != null) {
                        mHandler!!.removeCallbacksAndMessages(null)
                    }
                    // Inside this lambda, this still refers to the activity, which is the Context
                    // the Intent needs.
                    val intent = Intent(this, oneSDKBranchForceBindRewardView::class.java)
                    startActivity(intent)
                }
                // Shown for success and failure alike, after the reward screen has been started on
                // success.
                oneSDKBranchGameJniHelper.showToastShort(json.getString("msg"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Resets every shared field; setting isRunHandle to false also ends a running countdown loop
     * at its next check.
     */
    override fun onDestroy() {
        super.onDestroy()
        getBtn = null
        countDown = 30
        mHandler = null
        isRunHandle = false
        app = null
    }

    // Counts down once per second on the "get code" button, then restores it
    internal class MyCountDownTimer : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // With countDown at 30, ticks post "30S" down to "1S", sleeping one second after each,
            // and the loop exits once countDown reaches 0, about 30 seconds in all.
            while (isRunHandle && countDown > 0) {
                // mHandler is read again on every pass, so a handler nulled by onDestroy or
                // replaced by a new onCreate takes effect at the next tick.
                if (mHandler != null) {
                    mHandler!!.post {
                        if (getBtn != null) {
                            getBtn!!.isEnabled = false
                        }
                        if (getBtn != null) {
                            getBtn!!.alpha = .5f
                        }
                        if (getBtn != null) {
                            getBtn!!.text = countDown.toString() + "S"
                        }
                    }
                }
                Thread.sleep(1000)
                countDown--
            }
            if (mHandler != null) {
                // Restoring the button is posted to the main thread, and isRunHandle is cleared
                // there as well, so onCreate sees the flag stay true until the button has been
                // restored.
                mHandler!!.post {
                    isRunHandle = false
                    if (getBtn != null) {
                        getBtn!!.alpha = 1.0f
                    }
                    if (getBtn != null) {
                        getBtn!!.isEnabled = true
                    }
                    if (getBtn != null) {
                        getBtn!!.text = oneSDKBranchUtils.getValueFromXML(app!!, R.string.getCode)
                    }
                }
            }
            // Reset on the timer thread so that the next tap starts a full 30-second countdown.
            countDown = 30
        }
    }

    /**
     * These fields are static and shared by all instances; onDestroy resets them. onCreate reads
     * isRunHandle to show the disabled button while another instance's countdown runs.
     */
    companion object {
        /**
         * Public and set in onCreate; onDestroy clears it, so the code that dereferences it with
         * !! runs only while an instance is alive.
         */
        var app : oneSDKBranchForceBindView? = null
        private var mHandler: Handler? = null
        private var getBtn : Button? = null
        /**
         * Seconds left on the button; the timer thread counts it down and both the timer and
         * onDestroy reset it to 30.
         */
        private var countDown = 30
        /**
         * True from the tap on the get-code button until the final main-thread post of the timer,
         * or until onDestroy.
         */
        private var isRunHandle = false
    }
}
