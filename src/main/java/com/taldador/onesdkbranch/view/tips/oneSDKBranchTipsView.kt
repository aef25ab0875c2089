/*
 * Shows a full-screen confirmation whose mode comes from the "index" extra: "1" runs doGuestLogin,
 * "2" runs doClearAccount, "3" runs doModifyNickName with the "value" extra. onCreate reads the
 * extras first, then sets the message text and wires the confirm button. The button checks the
 * network and that the matching endpoint name in oneSDKBranchPlayerConfig is set before calling
 * the request method. Each request method builds the base JSON, signs it, adds SIGN and version,
 * RSA-encrypts the result into a "data" field and posts it on a new thread. In mode "2" the button
 * stays disabled through a 15-second countdown, which onDestroy cancels.
 */
package com.taldador.onesdkbranch.view.tips

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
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

class oneSDKBranchTipsView : oneSDKBranchBaseActivity() {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. The request threads use their own screen
         * instead, as they may finish after onDestroy.
         */
        var app: oneSDKBranchTipsView? = null
    }

    /**
     * Mode selector read from the "index" extra. Only "1", "2" and "3" set a message or a click
     * action; any other value, or null, leaves no text and a button that does nothing past the
     * network check.
     */
    private var index: String? = null
    /**
     * Nickname for mode "3", shown after the message and sent by doModifyNickName. Mode "3" needs
     * this extra, since the click handler unwraps it with !!.
     */
    private var value: String? = null
    private var confirmBtn: Button? = null
    /**
     * Seconds shown on the delete button. Each onTick prints it, then decrements, so the label
     * reads 15S, 14S and so on; onFinish sets it back to 15.
     */
    private var countDown: Long = 15L
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_tips)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        app = this
        TAG = "oneSDKBranchTipsView"
        // Must run before the code below, since both the click branches and the text branches read
        // index and value.
        getInfo()
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        confirmBtn = findViewById(R.id.confirmBtn)
        confirmBtn!!.setOnClickListener() {
            // The network is checked first, so with no connection no request is built and no
            // loading indicator appears.
            if(!oneSDKBranchUtils.isConnectNetwork(app!!)){
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
                return@setOnClickListener
            }
            if(index == "1"){
                // With an empty endpoint name the tap only shows a toast and calls
                // doSDKInterfaceInfo, so nothing is sent on this tap. Modes "2" and "3" follow the
                // same rule.
                if(oneSDKBranchPlayerConfig.getInstance().guestFuncName.isEmpty()){
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                    doSDKInterfaceInfo()
                    return@setOnClickListener
                }
                doGuestLogin()
            }else if(index == "2"){
                if(oneSDKBranchPlayerConfig.getInstance().clearAccountFuncName.isEmpty()){
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                    doSDKInterfaceInfo()
                    return@setOnClickListener
                }
                doClearAccount()
            }else if(index == "3"){
                if(oneSDKBranchPlayerConfig.getInstance().modifyNickNameFuncName.isEmpty()){
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                    doSDKInterfaceInfo()
                    return@setOnClickListener
                }
                doModifyNickName(value!!)
            }

        }

        val showText = findViewById<TextView>(R.id.showText)
        if(index == "1"){
            showText.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.tips1)
        }else if(index == "2"){
            showText.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.tips2)
            // The delete button starts disabled at half opacity. Only onFinish enables it, after
            // the 15000 ms timer ticking every 1000 ms has run out.
            confirmBtn?.isEnabled = false
            confirmBtn?.alpha = 0.5f
            confirmBtn?.text = "Delete($countDown"+"S)"
            timer = object : CountDownTimer(15000, 1000){
                override fun onTick(millisUntilFinished: Long) {
                    confirmBtn?.text = "Delete($countDown"+"S)"
                    confirmBtn?.alpha = 0.5f
                    countDown --
                }

                override fun onFinish() {
                    countDown = 15L
                    // onFinish restores full opacity and replaces the counting label with the
                    // Delete string resource.
                    confirmBtn?.alpha = 1f
                    confirmBtn?.isEnabled = true
                    confirmBtn?.setText(R.string.Delete)
                }
            }
            timer?.start()
        }else if(index == "3"){
            showText.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.tips3) +" "+value
        }
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener {
            // finish leads to onDestroy, which cancels the timer and clears app.
            finish()
        }
    }

    private fun getInfo(){
        val bundle = intent.extras
        // intent.extras must be non-null. A missing key yields null here rather than an exception.
        index = bundle!!.getString("index")
        value = bundle.getString("value")
    }

    /**
     * Sends only the base JSON. SIGN is computed before SIGN and version are added, so neither is
     * among the signed fields. Loading is hidden here only for an empty reply; any other reply
     * goes unchanged to sendLogin.
     */
    fun doGuestLogin() {
        oneSDKBranchGameJniHelper.showLoading()
        val param: JSONObject = oneSDKBranchBaseActivity.getBaseJson()
        val newSign: String = oneSDKBranchUtils.sortAndSHA256(param)
        oneSDKBranchLogUtils.d(TAG,"doGuestLogin newSign is $newSign")
        param.put("SIGN", newSign)
        param.put("version",oneSDKBranchPlayerConfig.getInstance().version)
        val postData = JSONObject()
        postData.put("data",oneSDKBranchRSAUtils.encryptByPublicKey(app!!,param.toString()))
        // The encrypted body is built on the calling thread. Only the endpoint read and the
        // blocking post run on the new thread.
        Thread {
            val guestFuncName = oneSDKBranchPlayerConfig.getInstance().guestFuncName
            oneSDKBranchLogUtils.d(TAG,"doGuestLogin url is $guestFuncName")
            val result = oneSDKBranchHttpManager.post(guestFuncName, postData)
            oneSDKBranchLogUtils.d(TAG,"doGuestLogin result is $result")
            if(result.isEmpty()){
                oneSDKBranchGameJniHelper.hideLoading()
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.guestloginFailed))
                return@Thread
            }
            oneSDKBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    /**
     * Adds user_id, loginType and a token of "1" to the base JSON before signing, so SIGN covers
     * these fields but not version.
     */
    private fun doClearAccount(){
        oneSDKBranchGameJniHelper.showLoading()
        val param: JSONObject = oneSDKBranchBaseActivity.getBaseJson()
        param.put("user_id",oneSDKBranchPlayerConfig.getInstance().uid)
        param.put("loginType",oneSDKBranchPlayerConfig.getInstance().loginType)
        param.put("token","1")
        val newSign: String = oneSDKBranchUtils.sortAndSHA256(param)
        oneSDKBranchLogUtils.d(TAG,"doClearAccount newSign is $newSign")
        param.put("SIGN", newSign)
        param.put("version",oneSDKBranchPlayerConfig.getInstance().version)
        val postData = JSONObject()
        postData.put("data",oneSDKBranchRSAUtils.encryptByPublicKey(app!!,param.toString()))
        Thread {
            val clearAccountFuncName = oneSDKBranchPlayerConfig.getInstance().clearAccountFuncName
            oneSDKBranchLogUtils.d(TAG,"doClearAccount url is $clearAccountFuncName")
            val result = oneSDKBranchHttpManager.post(clearAccountFuncName, postData)
            oneSDKBranchLogUtils.d(TAG,"doClearAccount result is $result")
            // An empty reply counts as failure. Otherwise the raw reply is passed to
            // sendDeleteAccount without being parsed here.
            if(result.isEmpty()){
                oneSDKBranchGameJniHelper.hideLoading()
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.clearAccountFailed))
                return@Thread
            }
            oneSDKBranchGameJniHelper.sendDeleteAccount(result)
        }.start()
    }

    private fun doModifyNickName(newNickName: String){
        oneSDKBranchGameJniHelper.showLoading()
        val param: JSONObject = oneSDKBranchBaseActivity.getBaseJson()
        param.put("user_id",oneSDKBranchPlayerConfig.getInstance().uid)
        // The nickname is URL-encoded before signing, so the signature and the encrypted body both
        // carry the encoded form.
        param.put("nickname",oneSDKBranchUtils.urlEncode(newNickName))
        val newSign: String = oneSDKBranchUtils.sortAndSHA256(param)
        oneSDKBranchLogUtils.d(TAG,"doModifyNickName newSign is $newSign")
        param.put("SIGN", newSign)
        param.put("version",oneSDKBranchPlayerConfig.getInstance().version)
        val postData = JSONObject()
        postData.put("data",oneSDKBranchRSAUtils.encryptByPublicKey(app!!,param.toString()))
        Thread {
            val modifyNickNameFuncName = oneSDKBranchPlayerConfig.getInstance().modifyNickNameFuncName
            oneSDKBranchLogUtils.d(TAG,"doModifyNickName url is $modifyNickNameFuncName")
            val result = oneSDKBranchHttpManager.post(modifyNickNameFuncName, postData)
            oneSDKBranchLogUtils.d(TAG,"doModifyNickName result is $result")
            if(result.isEmpty()){
                oneSDKBranchGameJniHelper.hideLoading()
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.clearAccountFailed))
                return@Thread
            }
            // Loading is hidden before parsing, so it is gone whichever branch below runs.
            oneSDKBranchGameJniHelper.hideLoading()
            // A reply that is not JSON, or lacks a key read below, fails like an empty one.
            try {
                val jsonObject = JSONObject(result)
                val code = jsonObject.getString("code")
                // Only code "200" counts as success. The view is closed, and the server's "name",
                // not the requested nickname, is stored in the config and saved under
                // onesdkbranch_access_nickName.
                if(code == "200"){
                    always.closeView()
                    val nickName = jsonObject.getString("name")
                    val playerConfig = oneSDKBranchPlayerConfig.getInstance()
                    playerConfig.name = nickName
                    oneSDKBranchUtils.permanentSave(this,"onesdkbranch_access_nickName",nickName)
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.modifyAccountSuccess))
                }else{
                    // Any other code shows the server's "msg" text as the toast.
                    val errMsg = jsonObject.getString("msg")
                    oneSDKBranchGameJniHelper.showToastShort(errMsg)
                }
            } catch (e: JSONException) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.clearAccountFailed))
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        index = null
        confirmBtn = null
        // Cancelling stops further ticks from writing to the button of a destroyed screen.
        timer?.cancel()
        timer = null
        app = null
    }
}
