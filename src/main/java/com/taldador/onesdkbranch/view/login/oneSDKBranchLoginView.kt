/*
 * Runs the SDK login screen as an activity and passes server login replies on to the game through
 * oneSDKBranchGameJniHelper.sendLogin. The int extra "type" picks the mode: 1 shows the account
 * and password form with the third-party buttons, and 2 shows a spinner and repeats the login kind
 * saved under onesdkbranch_access_logintype. The account, auto, Google and Facebook logins build
 * their request the same way. A getBaseJson() object gets the login fields, is signed with
 * sortAndSHA256, gets SIGN and version, is RSA-encrypted into a single "data" field and is posted
 * on a new thread to a URL from oneSDKBranchPlayerConfig. Google and Facebook sign-in results come
 * back through onActivityResult, keyed by GOOGLE_LOGIN_CODE or handed to the Facebook
 * CallbackManager. The companion app reference, set in onCreate and cleared in onDestroy, is the
 * context most methods use.
 */
package com.taldador.onesdkbranch.view.login

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.always.always
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.forget.oneSDKBranchForgetView
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import com.taldador.onesdkbranch.view.register.oneSDKBranchRegisterView
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView

import org.json.JSONException
import org.json.JSONObject

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN","NAME_SHADOWING","ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
class oneSDKBranchLoginView : oneSDKBranchBaseActivity() {

    //登录背景
    private var loginBg: ImageView? = null
    //登录title
    private var title: TextView? = null
    //账号输入框
    private var accountText: EditText? = null
    //密码输入框
    private var passwordText: EditText? = null
    //注册新账号按钮
    private var createAccount: TextView? = null
    //忘记密码按钮
    private var forgetPassword: TextView? = null
    //登录按钮
    private var loginSubmitBtn: Button? = null
    /**
     * Shown with the form in showView(1) and hidden in showView(2).
     */
    private var tishi: ImageView? = null
    //谷歌登录按钮
    private var googleBtn: ImageView? = null
    //Facebook登录按钮
    private var facebookBtn: ImageView? = null
    //游客登录按钮
    private var guestLoginBtn: ImageView? = null
    /**
     * Auto-login header. It forms the showView(2) screen together with nickName, closeBtn,
     * loadTexture and loginToast, and showView(1) hides that group again.
     */
    private var autoLoginTitleBg: ImageView? = null
    private var nickName: TextView? = null
    private var closeBtn: ImageView? = null
    /**
     * Carries the endless rotation started in initAutoLogin. showView(1) and onDestroy stop it
     * with clearAnimation.
     */
    private var loadTexture: ImageView? = null
    private var loginToast: TextView? = null
    /**
     * Mode read from the "type" extra: 1 shows the form and 2 runs auto-login.
     * onWindowFocusChanged checks it again before placing the buttons.
     */
    private var loginType = 0
    //Google登录请求code
    private val GOOGLE_LOGIN_CODE = 9001
    //Google登录配置
    private var mGoogleSignInClient: GoogleSignInClient? = null
    //Facebook回调
    private var callbackManager: CallbackManager? = null
    /**
     * Becomes true on the first window focus and lets later showView(1) calls place the
     * buttons.
     */
    private var isHasFocus = false
    //第三方登录按钮布局
    private var linearLayout: LinearLayout? = null
    /**
     * Set in onCreate and cleared in onDestroy. Most methods read the activity through this
     * reference rather than through this; the request threads, which may finish after onDestroy,
     * use this.
     */
    companion object{
        //app Activity
        @SuppressLint("StaticFieldLeak")
        var app: oneSDKBranchLoginView? = null
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_login)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        // Must be set before initGoogleLogin below, which passes app!! to GoogleSignIn.getClient
        // and would throw on null.
        app = this
        TAG = "oneSDKBranchLoginView"

        val bundle = intent.extras
        // An intent without extras throws here because of the !!. A missing "type" reads as 0,
        // which matches neither branch at the end of onCreate, so the layout stays as inflated.
        loginType = bundle!!.getInt("type")

        //隐藏状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the bars are hidden through WindowInsetsController and return
            // only as transient bars after a swipe. Older versions use the fullscreen window flag
            // instead.
            val controller = window.insetsController
            controller?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            //对Android R以下的版本设置全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        //第三方登录---------------------------------------Start---------------------------------------
        //Google登录初始化
        initGoogleLogin()
        //Facebook登录初始化
        initFacebookLogin()
        //第三方登录按钮布局
        linearLayout = findViewById(R.id.btnsLayout) as LinearLayout
        //------------------------------Facebook登录点击事件-----------------------------------------
        facebookBtn = findViewById(R.id.facebookBtn) as ImageView
        // Any Facebook session with a current profile is logged out first, so each tap runs the
        // sign-in from a logged-out state.
        facebookBtn!!.setOnClickListener {
            //登出当前Facebook账号
            facebookLogout()
            //跳转Facebook登录
            gotoFaceBookLogin()
        }
        //------------------------------Google登录点击事件-------------------------------------------
        googleBtn = findViewById(R.id.googleBtn) as ImageView
        // googleLogout only starts an asynchronous sign-out, and gotoGoogleLogin runs straight
        // after without waiting for it to finish.
        googleBtn!!.setOnClickListener {
            //登出当前Google账号
            googleLogout()
            //跳转google登录
            gotoGoogleLogin()
        }
        //------------------------------游客登录按钮点击事件-------------------------------------------
        guestLoginBtn = findViewById(R.id.guestLoginBtn) as ImageView
        // Does not log in by itself; it opens the tips activity.
        guestLoginBtn!!.setOnClickListener {
            doGuestLogin()
        }
        //第三方登录-----------------------------------------End---------------------------------------
        //第三方登录背景View
        loginBg = findViewById(R.id.loginBg) as ImageView
        //title登录标题
        title = findViewById(R.id.title) as TextView
        //账号输入框
        accountText = findViewById(R.id.accountText) as EditText
        //密码输入框
        passwordText = findViewById(R.id.passwordText) as EditText
        passwordText!!.typeface = Typeface.DEFAULT
        passwordText!!.transformationMethod =
            PasswordTransformationMethod()
        //注册新账号按钮
        createAccount = findViewById(R.id.createAccount) as TextView
        //忘记密码按钮
        forgetPassword = findViewById(R.id.forgetPassword) as TextView
        //登录按钮
        loginSubmitBtn = findViewById(R.id.loginSubmitBtn) as Button
        tishi = findViewById(R.id.tishi) as ImageView
        //------------------------------登录按钮点击事件---------------------------------------------
        loginSubmitBtn!!.setOnClickListener {
            // The checks run in order, and each failure ends the click: no network, then no login
            // URL configured, then the account or password rejected by the verificat helpers.
            if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
                return@setOnClickListener
            }
            // With no URL the click is dropped after doSDKInterfaceInfo() is called, so the user
            // has to tap again.
            if (oneSDKBranchPlayerConfig.getInstance().loginFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
                doSDKInterfaceInfo()
                return@setOnClickListener
            }
            val account: String = accountText!!.text.toString()
            val password: String = passwordText!!.text.toString()
            // On rejected input this handler shows nothing itself and sends no request.
            if (!oneSDKBranchUtils.verificatAccount(app!!,account) || !oneSDKBranchUtils.verificatPassword(app!!,password)) {
                return@setOnClickListener
            }
            doIDLogin(account, password)
        }
        //------------------------------忘记密码按钮点击事件-----------------------------------------
        forgetPassword!!.setOnClickListener { doForgetPassword() }
        //------------------------------注册新账号点击事件-------------------------------------------
        createAccount!!.setOnClickListener { doCreateAccount() }
        //自动登录UI
        autoLoginTitleBg = findViewById(R.id.autoLoginTitle) as ImageView
        nickName = findViewById(R.id.nickName) as TextView
        closeBtn = findViewById(R.id.closeBtn) as ImageView
        loadTexture = findViewById(R.id.loadTexture) as ImageView
        loginToast = findViewById(R.id.loginToast) as TextView
        //------------------------------关闭当前账号点击事件-----------------------------------------
        closeBtn!!.setOnClickListener {
            // Drops back to the form, which also stops the spinner, and then calls
            // sendSwitchAccount with "1".
            showView(1)
            oneSDKBranchGameJniHelper.sendSwitchAccount("1")
        }
        //登录页
        if (loginType == 1) {
            initLogin()
        }
        //自动登录页
        else if (loginType == 2) {
            initAutoLogin()
        }
    }

    /**
     * 账号登录初始化
     */
    fun initLogin() {
        showView(1)
    }

    /**
     * 自动登录初始化
     */
    fun initAutoLogin() {
        showView(2)
        //自动登录按钮动画
        val animationSet = AnimationSet(true)
        // Spins about the view's own centre (pivot 0.5, 0.5 relative to itself), one turn every
        // 500 ms, repeating until showView(1) or onDestroy clears it.
        val rotate: RotateAnimation = RotateAnimation(0F, 359F,
            Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F)
        //图片从头开始重复执行旋转动画，总是顺时针
        rotate.repeatCount = Animation.INFINITE
        //立刻执行动画，没有延时
        rotate.startOffset = 0
        //旋转动画执行一次所用时间
        rotate.duration = 500
        //旋转动画节奏，此处为线性
        animationSet.interpolator = LinearInterpolator()
        // The interpolator set on the AnimationSet reaches the rotation because the set was built
        // with shareInterpolator true.
        animationSet.addAnimation(rotate)
        loadTexture!!.startAnimation(animationSet)
        //自动登录
        val storedLoginType = oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_access_logintype")
        oneSDKBranchLogUtils.e(TAG,"loginType is $storedLoginType")
        //游客登录
        if (storedLoginType == "1") {
            // Types "1" (guest) and "2" (account) both replay the stored token through
            // gotoAutoLogin. "3" and "4" start the Google or Facebook sign-in screen again. Any
            // other value starts nothing and leaves the spinner turning.
            gotoAutoLogin()
            // The status text is set after the call returns. gotoAutoLogin's request runs on its
            // own thread, so the text shows while the request is pending.
            loginToast!!.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.guestAutoLogining)
        } else if (storedLoginType == "2") {
            //账号登录
            gotoAutoLogin()
            loginToast!!.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.IDAutoLogining)
        } else if (storedLoginType == "3") {
            //Google登录
            gotoGoogleLogin()
            loginToast!!.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.googleAutoLogining)
        } else if (storedLoginType == "4") {
            //Facebook登录
            gotoFaceBookLogin()
            loginToast!!.text = oneSDKBranchUtils.getValueFromXML(app!!,R.string.facebookAutoLogining)
        }
    }

    /**
     * Runs each time the window gains or loses focus. In mode 1 the buttons are placed on every
     * gain, because setThreeBtnStatus reads linearLayout.width, which stays zero until the layout
     * has been measured.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Set in either mode, so showView(1) after an auto-login can place the buttons.
        if (hasFocus) isHasFocus = true
        if (hasFocus && loginType == 1) {
            setThreeBtnStatus(
                oneSDKBranchPlayerConfig.getInstance().fbBtnIsCanShow,
                oneSDKBranchPlayerConfig.getInstance().googleBtnIsCanShow,
                oneSDKBranchPlayerConfig.getInstance().guestBtnIsCanShow
            )
        }
    }

    /**
     * 更改UI
     */
    @SuppressLint("NonConstantResourceId")
    private fun showView(showType: Int) {
        // Wrapped in runOnUiThread because gotoAutoLogin calls showView(1) from its request
        // thread, and views may only be changed on the UI thread.
        runOnUiThread {
            when (showType) {
                // The form branch never sets the third-party buttons itself. They become visible
                // only through setThreeBtnStatus, and only after the first focus gain, so after
                // showView(2) they stay invisible until then.
                1 -> {
                    loginBg!!.visibility = View.VISIBLE
                    title!!.visibility = View.VISIBLE
                    accountText!!.visibility = View.VISIBLE
                    passwordText!!.visibility = View.VISIBLE
                    createAccount!!.visibility = View.VISIBLE
                    forgetPassword!!.visibility = View.VISIBLE
                    loginSubmitBtn!!.visibility = View.VISIBLE
                    tishi!!.visibility = View.VISIBLE
                    autoLoginTitleBg!!.visibility = View.INVISIBLE
                    nickName!!.visibility = View.INVISIBLE
                    closeBtn!!.visibility = View.INVISIBLE
                    loadTexture!!.visibility = View.INVISIBLE
                    loadTexture!!.clearAnimation()
                    loginToast!!.visibility = View.INVISIBLE
                    if (isHasFocus) {
                        setThreeBtnStatus(
                            oneSDKBranchPlayerConfig.getInstance().fbBtnIsCanShow,
                            oneSDKBranchPlayerConfig.getInstance().googleBtnIsCanShow,
                            oneSDKBranchPlayerConfig.getInstance().guestBtnIsCanShow
                        )
                    }
                }
                // The auto-login branch hides all three third-party buttons, which is why
                // showView(1) needs setThreeBtnStatus to bring them back.
                2 ->{
                    loginBg!!.visibility = View.INVISIBLE
                    title!!.visibility = View.INVISIBLE
                    accountText!!.visibility = View.INVISIBLE
                    passwordText!!.visibility = View.INVISIBLE
                    createAccount!!.visibility = View.INVISIBLE
                    forgetPassword!!.visibility = View.INVISIBLE
                    loginSubmitBtn!!.visibility = View.INVISIBLE
                    tishi!!.visibility = View.INVISIBLE
                    googleBtn!!.visibility = View.INVISIBLE
                    facebookBtn!!.visibility = View.INVISIBLE
                    guestLoginBtn!!.visibility = View.INVISIBLE
                    autoLoginTitleBg!!.visibility = View.VISIBLE
                    closeBtn!!.visibility = View.VISIBLE
                    loadTexture!!.visibility = View.VISIBLE
                    loginToast!!.visibility = View.VISIBLE
                    val nick = oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_access_nickName")
                    // An empty stored nickname leaves nickName at whatever visibility it already
                    // had.
                    if (nick.isNotEmpty()) {
                        nickName!!.visibility = View.VISIBLE
                        nickName!!.text = nick
                    }
                }
            }
        }
    }

    /**
     * 账号登录
     */
    private fun doIDLogin(account: String, password: String) {
        // The login fields are added to a new getBaseJson() object and signed together with the
        // base fields it already holds.
        val baseJson = oneSDKBranchBaseActivity.getBaseJson()
        baseJson.put("account", account)
        baseJson.put("password", password)
        // The signature covers the base fields plus account and password. SIGN and version are
        // added after it, so version is not part of the signed data.
        val newSign: String = oneSDKBranchUtils.sortAndSHA256(baseJson)
        oneSDKBranchLogUtils.d(TAG, "doIDLogin newSign is $newSign")
        baseJson.put("SIGN", newSign)
        baseJson.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        // The whole signed JSON, password included, is RSA-encrypted with the public key and sent
        // as the single field "data".
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!,baseJson.toString()))
        // showLoading is called on the calling thread before the request starts.
        oneSDKBranchGameJniHelper.showLoading()
        Thread {
            val url: String = oneSDKBranchPlayerConfig.getInstance().loginFuncName
            oneSDKBranchLogUtils.d(TAG, "doIDLogin url is $url")
            val result: String = oneSDKBranchHttpManager.post(url, upJson)
            oneSDKBranchLogUtils.d(TAG, "doIDLogin result is $result")
            // An empty reply shows IDloginFailed. Any non-empty reply, including an error reply
            // from the server, goes whole to sendLogin without being parsed here.
            if (result.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.IDloginFailed))
                return@Thread
            }
            oneSDKBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    /**
     * 忘记密码
     */
    private fun doForgetPassword() {
        val intent = Intent(app, oneSDKBranchForgetView::class.java)
        val bundle = Bundle()
        bundle.putString("index", "1")
        // Passes whatever is in the account field under "email", even when it is empty, together
        // with index "1".
        bundle.putString("email", accountText!!.text.toString())
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 创建账号
     */
    private fun doCreateAccount() {
        startActivity(Intent(app, oneSDKBranchRegisterView::class.java))
    }

    /**
     * 游客登录提示
     */
    private fun doGuestLogin() {
        val bundle = Bundle()
        // The tips activity gets index "1" and an empty value. The guest request itself is not
        // sent from this method.
        bundle.putString("index", "1")
        bundle.putString("value", "")
        val intent = Intent(app, oneSDKBranchTipsView::class.java)
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    /**
     * 自动登录
     */
    @SuppressLint("SetTextI18n")
    private fun gotoAutoLogin() {
        // Returns quietly once onDestroy has cleared app.
        if(app==null){
            return
        }
        // The stored token and account are read before the checks and sent as they are. Nothing
        // here checks that they are non-empty.
        val accessToken = oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_access_token")
        val account = oneSDKBranchUtils.permanentLoad(app!!,"onesdkbranch_access_account")
        oneSDKBranchLogUtils.e(TAG, "gotoAutoLogin account is $account")
        if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
            return
        }
        // With no auto-login URL the attempt ends after doSDKInterfaceInfo(), and the spinner
        // screen stays up.
        if (oneSDKBranchPlayerConfig.getInstance().autologinFuncName.isEmpty()) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
        val baseJson = oneSDKBranchBaseActivity.getBaseJson()
        baseJson.put("access_token", accessToken)
        baseJson.put("account", account)
        // Signed the same way as doIDLogin: SIGN covers the base fields plus access_token and
        // account, and version is added after it.
        val newSign: String = oneSDKBranchUtils.sortAndSHA256(baseJson)
        oneSDKBranchLogUtils.d(TAG, "gotoAutoLogin newSign is $newSign")
        baseJson.put("SIGN", newSign)
        baseJson.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!,baseJson.toString()))
        Thread {
            val url: String = oneSDKBranchPlayerConfig.getInstance().autologinFuncName
            oneSDKBranchLogUtils.d(TAG, "gotoAutoLogin url is $url")
            val result: String = oneSDKBranchHttpManager.post(url, upJson)
            oneSDKBranchLogUtils.d(TAG, "gotoAutoLogin result is $result")
            // An empty reply ends the attempt with no toast and leaves the spinner screen showing.
            if (result.isEmpty()) return@Thread
            // A reply that is not JSON with a code ends the attempt in the same way.
            val code = try {
                // getString throws JSONException when "code" is missing as well. It coerces a
                // numeric 200 to the string "200", so both forms compare equal below.
                JSONObject(result).getString("code")
            } catch (e: JSONException) {
                return@Thread
            }
            // Any code other than "200" returns to the form first, and the reply is forwarded
            // either way. For example, {"code":"401"} shows the form and still calls sendLogin
            // with that text.
            if (code != "200") {
                showView(1)
            }
            oneSDKBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    /**
     * Google登录初始化
     */
    private fun initGoogleLogin() {
        // The ID token is requested for the googleID client ID from the player config.
        // handleGoogle depends on it, since it dereferences idToken with !!.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(oneSDKBranchPlayerConfig.getInstance().googleID)
            .requestEmail()
            .build()
        /**
         * 已构建一个GoogleSignInOptions对象，其中包含创建GoogleSignInClient时所包含的信息
         */
        mGoogleSignInClient = GoogleSignIn.getClient(app!!, gso)
    }

    /**
     * 跳转Google登录
     */
    fun gotoGoogleLogin() {
        // Checks run in order: network, then googleLoginFuncName, then the client built in
        // initGoogleLogin. Each failure shows a toast and starts no sign-in.
        if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
            return
        }
        if (oneSDKBranchPlayerConfig.getInstance().googleLoginFuncName.isEmpty()) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
        if (mGoogleSignInClient == null) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.noGoogleMamager))
            return
        }
        val signInIntent = mGoogleSignInClient!!.signInIntent
        // Started on app with GOOGLE_LOGIN_CODE, so the chosen account comes back in
        // onActivityResult and then reaches handleGoogle.
        app!!.startActivityForResult(signInIntent, GOOGLE_LOGIN_CODE)
    }

    /**
     * Turns a signed-in Google account into the Google login request. displayName, idToken, email
     * and id must be non-null, since each is dereferenced with !!. Name and token are
     * Base64-encoded into the request while email and id go in plain, and the raw values go to
     * always.setEmpowerLoginData before the request is sent.
     */
    private fun handleGoogle(acct: GoogleSignInAccount) {
        val idToken: String? = acct.idToken
        val personName: String? = acct.displayName
        val personGivenName: String? = acct.givenName
        val personFamilyName: String? = acct.familyName
        val personEmail: String? = acct.email
        val personId: String? = acct.id
        val personPhoto: Uri? = acct.photoUrl
        oneSDKBranchLogUtils.d(
            TAG,
            "personName is $personName personGivenName is $personGivenName personFamilyName is $personFamilyName personEmail is $personEmail personId is $personId personPhoto is $personPhoto"
        )
        val baseJson = oneSDKBranchBaseActivity.getBaseJson()
        baseJson.put("email", personEmail)
        baseJson.put("id", personId)
        baseJson.put("name", oneSDKBranchUtils.base64Encode(personName!!))
        baseJson.put("token", oneSDKBranchUtils.base64Encode(idToken!!))
        always.setEmpowerLoginData(personEmail!!,personId!!,personName,idToken)
        tellToHttpAboutGoogle(baseJson)
    }

    /**
     * Signs json, adds SIGN and then the unsigned version, encrypts the result and posts it to
     * googleLoginFuncName on a new thread. An empty reply shows googleloginFailed, and any other
     * reply goes to sendLogin.
     */
    private fun tellToHttpAboutGoogle(json: JSONObject) {
        val newSign = oneSDKBranchUtils.sortAndSHA256(json)
        oneSDKBranchLogUtils.d(TAG, "tellToHttpAboutGoogle newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!,json.toString()))
        Thread {
            val url: String = oneSDKBranchPlayerConfig.getInstance().googleLoginFuncName
            oneSDKBranchLogUtils.d(TAG, "tellToHttpAboutGoogle url is $url")
            val result: String = oneSDKBranchHttpManager.post(url, upJson)
            oneSDKBranchLogUtils.d(TAG, "tellToHttpAboutGoogle result is $result")
            if (result.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.googleloginFailed))
                return@Thread
            }
            oneSDKBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    /**
     * Does nothing without an activity, a client or a last signed-in account. The sign-out is
     * asynchronous, and its listener, bound to app, only logs the outcome.
     */
    internal fun googleLogout(){
        if(app==null){
            return
        }
        if(mGoogleSignInClient==null){
            return
        }
        if(GoogleSignIn.getLastSignedInAccount(app!!)==null){
            return
        }
        val task=mGoogleSignInClient!!.signOut()
        task.addOnCompleteListener(app!!){ results ->
            if (results.isSuccessful){
                oneSDKBranchLogUtils.d(TAG,"google logout success")
            }
            else{
                oneSDKBranchLogUtils.d(TAG,"google logout failed, error is ${results.exception}")
            }
        }
    }

    /**
     * Facebook登录初始化
     */
    @SuppressLint("VisibleForTests")
    private fun initFacebookLogin() {
        // The CallbackManager created here receives every activity result other than
        // GOOGLE_LOGIN_CODE in onActivityResult. LoginManager reports through the callback
        // registered on it.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(callbackManager,object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    oneSDKBranchLogUtils.d(TAG, "faceBookLoginCallback login success")
                    // On success a Graph "me" request for id, name and email runs asynchronously
                    // with the new token. Only a non-null user object goes on to handleFacebook,
                    // and a null one is just logged.
                    val request = GraphRequest.newMeRequest(
                        result.accessToken
                    ) { obj, response ->
                        if (obj != null) {
                            handleFacebook(result, obj)
                        } else {
                            oneSDKBranchLogUtils.d(TAG, "faceBookLoginCallback object is null")
                        }
                    }
                    val parameters = Bundle()
                    parameters.putString("fields", "id,name,email")
                    request.parameters = parameters
                    request.executeAsync()
                }
                override fun onCancel() {
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.facebooklogincancel))
                }
                // Shows and logs the error text. For an authorization error while an access token
                // is current, the Facebook session is also logged out.
                override fun onError(error: FacebookException) {
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.facebookloginfailed)+": " + error)
                    oneSDKBranchLogUtils.d(TAG,
                        oneSDKBranchUtils.getValueFromXML(app!!,R.string.facebookloginfailed)+": " + error
                    )
                    if (error is FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }
                }
            })
    }

    /**
     * 跳转Facebook登录
     */
    fun gotoFaceBookLogin() {
        if (!oneSDKBranchUtils.isConnectNetwork(app!!)) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.nonetwork))
            return
        }
        if (oneSDKBranchPlayerConfig.getInstance().facebookLoginFuncName.isEmpty()) {
            oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(app!!,R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
        // Asks only for the public_profile and email read permissions, which match the fields
        // requested from Graph on success.
        val list: MutableList<String> = ArrayList()
        list.add("public_profile")
        list.add("email")
        // The outcome arrives in onActivityResult and is routed through callbackManager to the
        // callback registered in initFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(
            app!!,
            list
        )
    }

    /**
     * optString returns an empty string for any field the Graph reply lacks, so email, id or name
     * can be empty here. Name and token are Base64-encoded for the request, and the raw values go
     * to always.setEmpowerLoginData.
     */
    internal fun handleFacebook(result: LoginResult, obj: JSONObject) {
        val token = result.accessToken.token
        val email = obj.optString("email")
        val id = obj.optString("id")
        val name = obj.optString("name")
        oneSDKBranchLogUtils.d(TAG, "email is $email id is $id name is $name")
        val baseJson = oneSDKBranchBaseActivity.getBaseJson()
        baseJson.put("email", email)
        baseJson.put("id", id)
        baseJson.put("name", oneSDKBranchUtils.base64Encode(name))
        baseJson.put("token", oneSDKBranchUtils.base64Encode(token))
        always.setEmpowerLoginData(email,id,name,token)
        tellToHttpAboutFacebook(baseJson)
    }

    /**
     * Same steps as tellToHttpAboutGoogle: sign, add SIGN and the unsigned version, encrypt, then
     * post to facebookLoginFuncName. An empty reply shows facebookloginFailed, and any other reply
     * goes to sendLogin.
     */
    private fun tellToHttpAboutFacebook(json: JSONObject) {
        val newSign = oneSDKBranchUtils.sortAndSHA256(json)
        oneSDKBranchLogUtils.d(TAG, "faceBookLoginCallback newSign is $newSign")
        json.put("SIGN", newSign)
        json.put("version", oneSDKBranchPlayerConfig.getInstance().version)
        val upJson = JSONObject()
        upJson.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(app!!,json.toString()))
        Thread {
            val url: String = oneSDKBranchPlayerConfig.getInstance().facebookLoginFuncName
            oneSDKBranchLogUtils.d(TAG, "faceBookLoginCallback url is $url")
            val result: String = oneSDKBranchHttpManager.post(url, upJson)
            oneSDKBranchLogUtils.d(TAG, "faceBookLoginCallback result is $result")
            if (result.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(this,R.string.facebookloginFailed))
                return@Thread
            }
            oneSDKBranchGameJniHelper.sendLogin(result)
        }.start()
    }

    /**
     * Logs out only when Profile.getCurrentProfile() returns a profile. With none, LoginManager is
     * not called.
     */
    internal fun facebookLogout(){
        val profile = Profile.getCurrentProfile()
        if(profile==null){
            return
        }
        LoginManager.getInstance().logOut()
    }

    /**
     * Shows the allowed buttons, in the order Facebook, Google, guest, and spreads them evenly
     * across linearLayout. Buttons that are not allowed are not touched and keep their current
     * visibility. The buttons are read from app rather than this, and the method returns if app is
     * null.
     */
    internal fun setThreeBtnStatus(
        isFbCanShow: Boolean,
        isGoogleCanShow: Boolean,
        isGuestCanShow: Boolean
    ) {
        if(app==null){
            return
        }
        val length: Int
        val list: MutableList<ImageView> = ArrayList()
        list.clear()
        if (isFbCanShow && app!!.facebookBtn != null) {
            list.add(app!!.facebookBtn!!)
        }
        if (isGoogleCanShow && app!!.googleBtn != null) {
            list.add(app!!.googleBtn!!)
        }
        if (isGuestCanShow && app!!.guestLoginBtn != null) {
            list.add(app!!.guestLoginBtn!!)
        }
        // At most three buttons can be added above, so length is between 0 and 3. With 0 the loop
        // below does not run.
        length = list.size
        oneSDKBranchLogUtils.d(TAG, "length is $length")
        if (length > 3) {
            return
        }
        app!!.runOnUiThread {
            for (i in 1..length) {
                val btn = list[i - 1]
                //显示按钮后，按布局宽度均分计算按钮的横坐标
                btn.visibility = View.VISIBLE
                var newX: Float
                // linearLayout.width / (length + 1) * i is integer arithmetic, so it truncates
                // before 55 is subtracted as a float. For width 1000 and three buttons: 1000 / 4 =
                // 250, giving x = 195, 445 and 695. For width 1001 the same values result, since
                // 1001 / 4 is also 250.
                newX =
                linearLayout!!.width / (length + 1) * i - 40.toFloat() - 15.toFloat()
                oneSDKBranchLogUtils.e(
                    TAG,
                    "linearLayout.width is " + linearLayout!!.width + " linearLayout.height is " + linearLayout!!.height + " btn.width is " + btn.width + " x is " + newX
                )
                btn.x = newX
            }
        }
    }

    @SuppressLint("VisibleForTests")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        // Google results are matched by request code. Every other code, including Facebook's, goes
        // to callbackManager.
        if (requestCode == GOOGLE_LOGIN_CODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException on a failed or cancelled sign-in. The catch shows
                // no message and leaves the screen as it was.
                val account = task.getResult(ApiException::class.java)
                handleGoogle(account!!)
            } catch (e: ApiException) {
                //Google登录取消或失败
            }
        } else {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * 释放内存
     */
    override fun onDestroy() {
        // Drops every view reference and client so the static app field does not keep the
        // activity's views reachable, stopping the spinner before loadTexture is released.
        super.onDestroy()
        loginBg = null
        title = null
        accountText = null
        passwordText = null
        createAccount = null
        forgetPassword = null
        loginSubmitBtn = null
        tishi = null
        googleBtn = null
        facebookBtn = null
        guestLoginBtn = null
        autoLoginTitleBg = null
        nickName = null
        closeBtn = null
        if (loadTexture != null) {
            loadTexture!!.clearAnimation()
        }
        loadTexture = null
        loginToast = null
        mGoogleSignInClient = null
        callbackManager = null
        // After this, gotoAutoLogin, googleLogout and setThreeBtnStatus return early, because each
        // tests app for null first.
        app = null
    }
}
