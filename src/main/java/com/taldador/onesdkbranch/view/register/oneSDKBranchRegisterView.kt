/*
 * Activity that registers an account with an email and a twice-typed password. onCreate registers
 * itself with oneSDKBranchActivityManager, sets the companion app reference (cleared in
 * onDestroy), masks both password fields and wires the register and back buttons. The register
 * click checks its input and calls doRegister. doRegister builds the request from getBaseJson,
 * signs it with sortAndSHA256, adds version, RSA-encrypts the whole object into a single data
 * field and posts it on a new thread. The URL comes from
 * oneSDKBranchPlayerConfig.registerFuncName. A reply with code "200" goes whole to
 * oneSDKBranchGameJniHelper.sendLogin; other outcomes end in a toast.
 */
package com.taldador.onesdkbranch.view.register

import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity

import org.json.JSONException
import org.json.JSONObject

// 注册界面
class oneSDKBranchRegisterView : oneSDKBranchBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_register)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        app = this
        oneSDKBranchBaseActivity.TAG = "oneSDKBranchRegisterView"
        // 设置全屏 居中显示
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)

        val accountText = findViewById<EditText>(R.id.accountText)
        val passwordText1 = findViewById<EditText>(R.id.passwordText1)


        // Typeface is set beside the password transformation so both fields show the default font
        // while their characters are masked.
        passwordText1.setTypeface(Typeface.DEFAULT)
        passwordText1.setTransformationMethod(PasswordTransformationMethod())
        val passwordText2 = findViewById<EditText>(R.id.passwordText2)
        passwordText2.setTypeface(Typeface.DEFAULT)
        passwordText2.setTransformationMethod(PasswordTransformationMethod())
        // 注册按钮
        val registerBtn = findViewById<Button>(R.id.registerBtn)
        // Checks run in order: network, configured register URL, email format, then passwords.
        // Each failure stops the click with a toast, except two empty passwords, which stop it
        // silently.
        registerBtn.setOnClickListener {
            // 没有网络
            if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
                val nonetwork = oneSDKBranchUtils.getValueFromXML(
                    app!!,
                    R.string.nonetwork
                )
                oneSDKBranchGameJniHelper.showToastShort(nonetwork)
                return@setOnClickListener
            }
            // 注册接口没有传
            if (oneSDKBranchPlayerConfig.getInstance()
                    .registerFuncName.isEmpty()
            ) {
                val interfaceNameFailed = oneSDKBranchUtils.getValueFromXML(
                    app!!,
                    R.string.interfaceNameFailed
                )
                oneSDKBranchGameJniHelper.showToastShort(
                    interfaceNameFailed
                )
                return@setOnClickListener
            }


            val account = accountText.text.toString()
            val password1 = passwordText1.text.toString()
            val password2 = passwordText2.text.toString()
            if (!oneSDKBranchUtils.isEmail(account)) {
                val mustemail = oneSDKBranchUtils.getValueFromXML(
                    app!!,
                    R.string.mustemail
                )
                oneSDKBranchGameJniHelper.showToastShort(
                    mustemail
                )
                return@setOnClickListener
            }

            if (!oneSDKBranchUtils.verificatPassword(
                    app!!,
                    password1
                ) && !oneSDKBranchUtils.verificatPassword(app!!, password2)
            ) {
                return@setOnClickListener
            }
            // Compared exactly as typed, with no trimming, so a trailing space in one field counts
            // as a mismatch.
            if (password1 == password2) {
                doRegister(account, password1)
            } else {
                val noagreementpassword = oneSDKBranchUtils.getValueFromXML(
                    app!!,
                    R.string.noagreementpassword
                )
                oneSDKBranchGameJniHelper.showToastShort(
                    noagreementpassword
                )
            }
        }

        // 返回按钮
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener {
            finish()
        }
    }

    /**
     * Reads app!!, so it must only be called while this activity is alive, between onCreate and
     * onDestroy.
     */
    fun doRegister(account: String, password: String) {
        // json is a new object from getBaseJson(), so account, password, SIGN and version are
        // written onto this request only.
        var json = getBaseJson()
        json.put("account", account)
        json.put("password", password)
        // The hash is taken before SIGN and version are added, so neither is covered by it; adding
        // SIGN first would feed it into its own hash.
        var newSign = oneSDKBranchUtils.sortAndSHA256(json)
        oneSDKBranchLogUtils.d(TAG, "doRegister newSign is " + newSign)

        json.put("SIGN", newSign)
        json.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        var upJson = JSONObject()
        // The whole signed object, SIGN and version included, becomes one encrypted string under
        // "data"; no field is sent in clear.
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!, json.toString()))


        // The HTTP post runs off the main thread, since Android rejects network calls on the UI
        // thread; the toast and sendLogin calls below also run on this worker thread.
        Thread {
            val url = oneSDKBranchPlayerConfig.getInstance().registerFuncName
            oneSDKBranchLogUtils.d(TAG, "doRegister url is " + url)
            var result = oneSDKBranchHttpManager.post(url, upJson)

            oneSDKBranchLogUtils.d(TAG, "doRegister result is " + result)
            // An empty reply string counts as a failed registration.
            if (result.isEmpty()) {
                val registerFailed = oneSDKBranchUtils.getValueFromXML(
                    this,
                    R.string.registerFailed
                )
                oneSDKBranchGameJniHelper.showToastShort(
                    registerFailed
                )
                return@Thread
            }
            // A reply that is not JSON, or lacks code or msg, fails like an empty one.
            try {
                val responseJson = JSONObject(result)
                // getString throws JSONException when code is missing and also coerces a numeric
                // 200 into "200", so both forms match the check below.
                val code = responseJson.getString("code")
                if (code == "200") {
                    // The raw reply text is forwarded unchanged, not the parsed object.
                    oneSDKBranchGameJniHelper.sendLogin(result)

                } else {
                    oneSDKBranchGameJniHelper.showToastShort(responseJson.getString("msg"))
                }
            } catch (e: JSONException) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this, R.string.registerFailed))
            }


        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        app = null
    }

    companion object {
        var app: oneSDKBranchRegisterView? = null
    }
}
