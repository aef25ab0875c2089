/*
 * Hosts a pay page in a JavaScript-enabled WebView and reports an in-game order's status once the
 * screen is destroyed. onCreate registers the activity with the activity manager, publishes it in
 * the static app field, reads the oid and urlPath extras and loads the page; the close button only
 * finishes the activity. onDestroy clears app and, only when oid is non-empty, calls doPayStatus.
 * doPayStatus builds a signed request, encrypts it with RSA and posts it on a worker thread. A
 * non-empty reply goes to the game through sendPay; an empty reply ends in a failure toast.
 */
package com.taldador.onesdkbranch.view.openWeb

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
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
import org.json.JSONObject

/**
 * Web pay page. Opened with the "urlPath" extra, and "oid" for an in-game order: when a screen
 * with an order closes, the order's status is asked and handed on as the pay result.
 */
class oneSDKBranchOpenWeb : oneSDKBranchBaseActivity() {

    companion object {
        /**
         * Set to the newest pay page in onCreate and set back to null in onDestroy.
         */
        var app: oneSDKBranchOpenWeb? = null
    }

    private var oid: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_openweb)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        app = this
        TAG = "oneSDKBranchOpenWeb"
        val bundle = intent.extras
        oid = bundle?.getString("oid")
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // With no urlPath extra, the empty string is loaded.
        webView.loadUrl(bundle?.getString("urlPath") ?: "")
        val closeBtn = findViewById<ImageView>(R.id.closeBtn)
        closeBtn.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        app = null
        // The application context is passed because the worker thread still reads a string
        // resource through it after this activity is gone.
        if (!oid.isNullOrEmpty()) doPayStatus(applicationContext, oid!!)
    }

    private fun doPayStatus(context: Context, orderId: String) {
        val json = getBaseJson()
        json.put("user_id", oneSDKBranchPlayerConfig.getInstance().uid)
        json.put("sdk_order_id", orderId)
        // SIGN covers only the fields put so far; version is added after it and stays outside the
        // signature, so moving a put across this line changes what is signed.
        json.put("SIGN", oneSDKBranchUtils.sortAndSHA256(json))
        json.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(context, json.toString()))
        Thread {
            val url = oneSDKBranchPlayerConfig.getInstance().pH5CallbackStatusFuncName
            val result = oneSDKBranchHttpManager.post(url, upJson)
            oneSDKBranchLogUtils.d(TAG, "doPayStatus result is $result")
            // An empty reply is never passed to sendPay; the player gets the H5PayFailed toast
            // instead.
            if (result.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(context, R.string.H5PayFailed))
                return@Thread
            }
            oneSDKBranchGameJniHelper.sendPay(result)
        }.start()
    }
}
