/*
 * An activity that requests an emailed verification code and then submits it with a new password,
 * for three flows chosen by the "index" extra: "1" forget password, "2" change password and "3"
 * bind email. onCreate reads the extras, sets the title and account field for the flow, and wires
 * three buttons. The get-code button starts a countdown thread that updates the button through a
 * main-looper Handler kept in the companion, while doGetVerificationCode encrypts a request and
 * posts it on a background thread. The OK button validates the fields and calls doOkForget, which
 * on code "200" resets the countdown, updates stored account data and finishes.
 */
package com.taldador.onesdkbranch.view.forget

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import org.json.JSONException
import org.json.JSONObject

class oneSDKBranchForgetView : oneSDKBranchBaseActivity() {
    /**
     * Flow selector from the intent extras; if it is absent or unknown, no title or prefill branch
     * matches and both request methods resolve their URL to "".
     */
    private var index : String? = null
    /**
     * Email extra, used only by flow "1" for the prefill and for the temporary email saved on a
     * get-code click, where it is dereferenced with !!.
     */
    private var nEmail : String? = null

    /**
     * Countdown state lives in the companion, where the timer thread reads it. Back, success and
     * onDestroy reset it, so a reopened screen starts idle.
     */
    companion object {
        /**
         * The live instance, used as the Context for helper calls; it is set in onCreate and
         * cleared in onDestroy, and the back button ignores clicks while it is null.
         */
        var app : oneSDKBranchForgetView? = null

        /**
         * Written by runnables posted from the timer thread, which null-check it on every access
         * because onDestroy clears it.
         */
        private var getBtn : Button ? = null
        /**
         * Seconds left in the countdown; the timer thread decrements it and puts it back to 30
         * when it finishes.
         */
        private var countDown = 30
        private var mHandler : Handler ? = null

        /**
         * True while a countdown runs; setting it false ends the timer loop, but only after the
         * current one-second sleep.
         */
        private var isRunHandle = false
    }

    /**
     * Each pass posts the disabled, half-transparent state with the seconds label, then sleeps a
     * second and decrements, so from 30 the loop runs thirty times, about 30 seconds. It then
     * posts the restore step.
     */
    class MyCountDownTimer : Runnable {
        override fun run() {
            while (isRunHandle && countDown > 0) {
                if (mHandler != null) {
                    mHandler!!.post {
                        if (getBtn != null) getBtn!!.isEnabled = false
                        if (getBtn != null) getBtn!!.alpha = 0.5f
                        if (getBtn != null) getBtn!!.text = "${countDown}S"
                    }
                }
                Thread.sleep(1000)
                countDown -= 1
            }
            // The restore step clears the flag on the main thread, brings the button back to full
            // opacity, enables it and sets the get-code label.
            if (mHandler != null) {
                mHandler!!.post {
                    isRunHandle = false
                    if (getBtn != null) getBtn!!.alpha = 1f
                    if (getBtn != null) getBtn!!.isEnabled = true
                    if (getBtn != null) getBtn!!.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.getCode)
                }
            }
            countDown = 30
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_forget)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        app = this
        TAG = "oneSDKBranchForgetView"
        // Timer updates reach the UI only through this handler; while it is null, the timer keeps
        // counting but changes nothing on screen.
        mHandler = Handler(Looper.getMainLooper())

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)

        // Must run before index is read below, and it throws if the intent has no extras.
        getInfo()

        val accountText = findViewById<EditText>(R.id.accountText)

        val verificationCodeText = findViewById<EditText>(R.id.VerificationCode)
        verificationCodeText.inputType = InputType.TYPE_CLASS_NUMBER

        val passwordText = findViewById<EditText>(R.id.newPasswordText)
        val titleText = findViewById<TextView>(R.id.titleText)

        // Flow "2" prefills the stored access account, and flow "3" prefills the temporary email
        // saved by an earlier bind request.
        if (index == "1"){
            titleText.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.ForgetPassword)
            accountText.setText(nEmail)
        }
        else if (index == "2") {
            titleText.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.changePasswordTitle)
            accountText.setText(oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_access_account"))
        }
        else if (index == "3") {
            titleText.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.bind)
            accountText.setText(oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_temporary_email"))
        }

        getBtn = findViewById<Button>(R.id.getBtn)
        getBtn!!.setOnClickListener {
            val account = accountText.text.toString()
            if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
                return@setOnClickListener
            }
            // All six endpoint names must be non-empty, even though each flow uses only two. If
            // any is empty, the click shows a toast, asks for the interface info again and stops.
            if (oneSDKBranchPlayerConfig.getInstance().forgetPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().modifyPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().bindFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().submitForgetPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().submitModifyPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().submitBindFuncName == ""
            ) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return@setOnClickListener
            }
            // verificatAccount decides whether the click stops; it gets app as its context, and
            // this click adds no toast of its own for a false result.
            if (!oneSDKBranchUtils.verificatAccount(app!!,account)) return@setOnClickListener;
            // Flow "1" saves the emailed address as the temporary email, flow "2" requires the
            // typed account to equal the configured account, and flow "3" saves the typed account.
            if (index == "1"){
                oneSDKBranchUtils.permanentSave(app!!,"onesdkbranch_temporary_email",nEmail!!)
            }
            else if (index == "2") {
                if (account != oneSDKBranchPlayerConfig.getInstance().account){
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.noagreementaccount))
                    return@setOnClickListener
                }
            }
            else if (index == "3") {
                oneSDKBranchUtils.permanentSave(app!!,"onesdkbranch_temporary_email",account)
                oneSDKBranchLogUtils.e(TAG, "nAccount is ${account} onesdkbranch_temporary_email is ${oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_temporary_email")}")
            }
            doGetVerificationCode(account)
        }

        // If a countdown is already running when the screen is built, the button starts disabled
        // and shows the remaining seconds.
        if (isRunHandle){
            getBtn!!.isEnabled = false
            getBtn!!.text = "${countDown}S"
        }

        var okBtn = findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener {
            if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
                return@setOnClickListener
            }
            // Same endpoint-name guard as the get-code button, so a submit also fails until all
            // six names are known.
            if (oneSDKBranchPlayerConfig.getInstance().forgetPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().modifyPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().bindFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().submitForgetPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().submitModifyPasswordFuncName == "" ||
                oneSDKBranchPlayerConfig.getInstance().submitBindFuncName == "") {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return@setOnClickListener
            }

            val account = accountText.text.toString()
            val verificationCode = verificationCodeText.text.toString()
            val newPassword = passwordText.text.toString()
            if (!checkVerificationCode(account,verificationCode,newPassword)) return@setOnClickListener
            if (index == "2") {
                if (accountText.text.toString() != oneSDKBranchPlayerConfig.getInstance().account){
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.noagreementaccount))
                    return@setOnClickListener
                }
            }
            doOkForget(account,verificationCode,newPassword)
        }


        var backBtn = findViewById<ImageView>(R.id.backBtn)
        // Resets the shared countdown state and drops callbacks already queued on the handler
        // before the screen closes.
        backBtn.setOnClickListener {
            if (app == null) return@setOnClickListener
            isRunHandle = false
            countDown = 30
            if (mHandler != null) { mHandler!!.removeCallbacksAndMessages(null) }
            finish()
        }
    }

    private fun getInfo(){
        val bundle: Bundle = this.intent.extras!!
        index = bundle.getString("index")
        nEmail = bundle.getString("email")
    }

    /**
     * The countdown starts before the request is built, so the button stays locked for the full
     * count whatever the server replies.
     */
    private fun doGetVerificationCode(account : String){
        isRunHandle = true
        Thread(MyCountDownTimer()).start()

        val json = getBaseJson()
        json.put("account",account)
        // SIGN is computed before "version" is added, so "version" is not among the fields passed
        // to sortAndSHA256.
        val newSign = oneSDKBranchUtils.sortAndSHA256(json) ; "doGetVerificationCode newSign is $newSign".run { oneSDKBranchLogUtils.d(TAG,this) }
        json.put("SIGN",newSign)
        json.put("version", oneSDKBranchPlayerConfig.getInstance().version)

        val reqJson = JSONObject()
        // The request body holds only the encrypted form of the whole JSON, under "data".
        reqJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))

        // The network call runs off the main thread, and the endpoint depends on index.
        object : Thread() {
            override fun run() {
                val url = when (index) {
                    "1" -> oneSDKBranchPlayerConfig.getInstance().forgetPasswordFuncName   //  忘记密码接口
                    "2" -> oneSDKBranchPlayerConfig.getInstance().modifyPasswordFuncName   //  修改密码接口
                    "3" -> oneSDKBranchPlayerConfig.getInstance().bindFuncName             //  邮箱绑定
                    else -> ""
                }
                "doGetVerificationCode url is $url".run { oneSDKBranchLogUtils.d(TAG,this) }
                // An empty reply ends the request silently, with no toast.
                val response = oneSDKBranchHttpManager.post(url, reqJson) ; if (response == "") return

                "doGetVerificationCode result is $response".run { oneSDKBranchLogUtils.d(TAG,this) }
                // A reply that is not JSON, such as "post err: ..." from a failed post, also ends
                // the request with no toast.
                val result = try { JSONObject(response) } catch (e: JSONException) { return }
                // The server's msg is shown as a toast whatever the code value is.
                val code = result.getString("code")
                val info = result.getString("msg")
                oneSDKBranchGameJniHelper.showToastShort(info)
            }
        }.start()
    }

    fun doOkForget(account : String, verificationCode : String, newPassword : String) {

        val json = getBaseJson()
        var nAccount = account.replace("\\s+".toRegex(), "")
        json.put("account",nAccount)    //  account
        json.put("password",newPassword)    //  password
        json.put("code",verificationCode)   //  code
        val newSign = oneSDKBranchUtils.sortAndSHA256(json) ; "doOkForget newSign is $newSign".run { oneSDKBranchLogUtils.d(TAG,this) }
        json.put("SIGN", newSign)
        json.put("version", oneSDKBranchPlayerConfig.getInstance().version)

        val reqJson = JSONObject()
        reqJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))

        object : Thread() {
            override fun run() {
                val url = when (index) {
                    "1" -> oneSDKBranchPlayerConfig.getInstance().submitForgetPasswordFuncName   //  忘记密码接口
                    "2" -> oneSDKBranchPlayerConfig.getInstance().submitModifyPasswordFuncName   //  修改密码接口
                    "3" -> oneSDKBranchPlayerConfig.getInstance().submitBindFuncName             //  邮箱绑定
                    else -> ""
                }
                "doOkForget url is $url".run { oneSDKBranchLogUtils.d(TAG,this) }
                val response = oneSDKBranchHttpManager.post(url, reqJson)

                "doOkForget result is $response".run { oneSDKBranchLogUtils.d(TAG,this) }
                // An empty reply, or one that is not JSON, ends the request with no toast.
                val result = try { JSONObject(response) } catch (e: JSONException) { return }
                val code = result.getString("code")
                // On success the countdown is stopped and any open user info screen is finished.
                // Flows "1" and "3" clear the temporary email. Flow "3" also sets loginType "2",
                // takes the account from the reply, clears the stored token and saves the new
                // account.
                if (code == "200") {
                    isRunHandle = false
                    countDown = 30;
                    if (oneSDKBranchUserInfoView.app != null) oneSDKBranchUserInfoView.app!!.finish()

                    if (index == "1") oneSDKBranchUtils.permanentSave(this@oneSDKBranchForgetView,"onesdkbranch_temporary_email","")

                    if (index == "3") {
                        oneSDKBranchUtils.permanentSave(this@oneSDKBranchForgetView,"onesdkbranch_temporary_email","")
                        oneSDKBranchPlayerConfig.getInstance().loginType = "2"
                        oneSDKBranchPlayerConfig.getInstance().account = result.getString("account")
                        oneSDKBranchUtils.permanentSave(this@oneSDKBranchForgetView,"onesdkbranch_access_token","")
                        oneSDKBranchUtils.permanentSave(this@oneSDKBranchForgetView,"onesdkbranch_access_account",oneSDKBranchPlayerConfig.getInstance().account)
                    }

                    // Queued timer updates are dropped before the screen closes; the msg toast
                    // below still shows on success as well as on failure.
                    if (mHandler != null) { mHandler!!.removeCallbacksAndMessages(null) }
                    finish()
                }
                val info = result.getString("msg")
                oneSDKBranchGameJniHelper.showToastShort(info)
            }
        }.start()
    }

    /**
     * Checks run in order: account, then the flow "2" account match, then code, then password. The
     * first failure returns false and stops the submit.
     */
    fun checkVerificationCode( account : String, verificationCode : String, newPassword : String ) : Boolean{
        if (!oneSDKBranchUtils.verificatAccount(app!!,account)) return false;
        if (index == "2") {
            if (account != oneSDKBranchPlayerConfig.getInstance().account){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this@oneSDKBranchForgetView,R.string.noagreementaccount))
                return false
            }
        }
        if (!oneSDKBranchUtils.verificatCode(app!!,verificationCode)) return false;
        if (!oneSDKBranchUtils.verificatPassword(app!!,newPassword)) return false;
        return true
    }

    /**
     * Clears the shared state so the timer thread stops posting, ends its loop after the current
     * sleep and leaves no countdown for the next instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        getBtn = null
        countDown = 30
        mHandler = null
        isRunHandle = false

        app = null
    }
}
