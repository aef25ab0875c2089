/*
 * Shows the logged-in player's account, ID and nickname on a full-screen page, and offers account
 * actions as buttons. onCreate fills the text and wires the buttons through getButtons. Each time
 * the window gains focus, showButtons picks the buttons that apply to the current login type and
 * config flags and moves them onto six fixed slot positions. Logout, force-bind check and unbind
 * each build a signed JSON body, encrypt it with RSA into a single "data" field, and post it on a
 * new thread, then act on the reply's code. The screenshot path runs doScreenshot, then the
 * permission result if needed, then takeScreenshot, processTransparentPixels and
 * saveBitmapToPhoto.
 */
package com.taldador.onesdkbranch.view.info

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager as activityManager
import com.taldador.onesdkbranch.always.always
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper as gameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager as httpManager
import com.taldador.onesdkbranch.payManager.oneSDKBranchPayManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig as config
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils as logUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils as rsaUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils as utils
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindRewardView
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindView
import com.taldador.onesdkbranch.view.forget.oneSDKBranchForgetView
import com.taldador.onesdkbranch.view.modifynickname.oneSDKBranchModifyNickName
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView

import org.json.JSONException
import org.json.JSONObject

/**
 * One activity is both the screen and the click listener for every button on it, so onClick
 * dispatches by view id.
 */
class oneSDKBranchUserInfoView : oneSDKBranchBaseActivity() , View.OnClickListener {

    /**
     * Kept as fields so showButtons can choose and move them after layout; all are nulled in
     * onDestroy.
     */
    private var deleteAccountBtn: Button? = null
    private var logoutBtn: Button? = null
    private var switchAccountBtn: Button? = null
    private var modifyPasswordBtn: Button? = null

    private var bindBtn: Button? = null
    private var forceBindBtn: Button? = null
    private var modifyNickNameBtn: Button? = null
    private var H5PayBtn: Button? = null
    private var unBindBtn: Button? = null
    private var screenshotBtn: Button? = null
    /**
     * Placeholder buttons btn1 to btn6, in that order. showButtons copies slot i's position (index
     * i - 1) onto the i-th chosen button. The slots get no click listener.
     */
    private var sixBtns = ArrayList<Button>()

    /**
     * Set in onCreate and cleared in onDestroy. The click handlers read it with !!; always.closeView
     * and oneSDKBranchForgetView read it to finish this screen.
     */
    companion object{
        var app: oneSDKBranchUserInfoView? = null
    }

    /**
     * Links the permission request in doScreenshot to its result in onRequestPermissionsResult;
     * both must use the same value.
     */
    val REQUEST_WRITE_EXTERNAL_STORAGE = 1

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Other request codes are ignored. An empty grantResults, as when the request is
        // cancelled, counts as a denial and shows the photo-album toast instead of saving.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeScreenshot(app!!)
            } else {
                gameJniHelper.showToastShort(utils.getValueFromXML(app!!,R.string.photoAlbum))
            }
        }
    }

    /**
     * Changes the bitmap in place and returns the same object, so it needs a mutable bitmap such
     * as the one from Bitmap.createBitmap. It costs one getPixel per pixel; a 1080 by 2400 screen
     * is 2,592,000 reads. Only pixels with alpha exactly 0 are replaced. Partly transparent pixels
     * keep their value.
     */
    fun processTransparentPixels(bitmap: Bitmap, color: Int): Bitmap {
        // 获取位图的宽度和高度
        val width = bitmap.width
        val height = bitmap.height

        // 遍历每个像素
        for (x in 0 until width) {
            for (y in 0 until height) {
                // 获取当前像素的颜色值
                val pixel = bitmap.getPixel(x, y)

                // 判断像素是否是透明的（一般情况下，透明度为0表示透明）
                if (Color.alpha(pixel) == 0) {

                    // 将透明像素设置为特定颜色
                    bitmap.setPixel(x, y, color)
                }
            }
        }

        // 返回处理后的位图
        return bitmap
    }

     /**
      * With the default Color.TRANSPARENT, the fill writes a pixel whose alpha is still 0, so the
      * image keeps transparency where no view draws.
      */
     fun takeScreenshot(activity: Activity,color: Int = Color.TRANSPARENT) {
        val displayMetrics = activity.resources.displayMetrics
        // The size comes from the display metrics rather than from the decor view. The bitmap
        // matches the screen size reported by the resources.
        val bitmap = Bitmap.createBitmap(
            displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888,
        )

        // The fill runs before drawing. The decor view then draws over the chosen color, and any
        // partly transparent view pixels blend with it.
        val bitmapData = processTransparentPixels(bitmap,color)

        val canvas = Canvas(bitmapData)
        activity.window.decorView.draw(canvas)

        // Every screenshot is inserted under the same display name, "Screenshot".
        saveBitmapToPhoto(activity,bitmapData,"Screenshot")
    }

    /**
     * Saves through MediaStore, so it writes via the content resolver rather than to a file path.
     */
    fun saveBitmapToPhoto(activity: Activity, bitmap: Bitmap, imageName: String) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.DATE_ADDED, utils.getCurrentDate())
        }

        // insert returns null when the row can't be created. In that case, nothing is written and
        // no toast appears.
        val uri = activity.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )

        uri?.let {
            // use closes the stream even if compress throws. If openOutputStream returns null, the
            // block is skipped silently.
            activity.contentResolver.openOutputStream(it)?.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                // The success toast is shown whether or not compress reported success.
                gameJniHelper.showToastShort(utils.getValueFromXML(activity,R.string.saveToAlbumScuuess))
                stream.flush()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_userinfo)
        // Registering with the activity manager lets activityManager.exit() close this screen too,
        // for example after a successful logout.
        activityManager.getInstance().addActivity(this)
        // Every handler below reads app!!, so it must be set before any click can arrive.
        app = this
        TAG = this::class.java.simpleName
        // Forces the window to full screen, centred, regardless of the theme's window size.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        val accountPrompt = findViewById<TextView>(R.id.accountPromptText)

        accountPrompt.text = utils.addDotsToEnd(config.getInstance().account,15)

        val idPromptText = findViewById<TextView>(R.id.idPromptText)

        idPromptText.text = config.getInstance().uid

        val namePromptText= findViewById<TextView>(R.id.namePrompttText)

        namePromptText.text = config.getInstance().name

        // Must run after setContentView, because findViewById needs the inflated layout. Buttons
        // are only wired here; placing them waits for window focus.
        getButtons()
    }


    override fun onClick(v: View?) {

        // A null view matches no branch and does nothing. Ids not listed here, such as the six
        // slot buttons, are ignored.
        when (v?.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.copyBtn -> {
                doCopy()
            }
            R.id.clearBtn -> {
                doClear()
            }
            R.id.exitBtn -> {
                doLogout()
            }
            R.id.switchBtn -> {
                doSwitchAccount()
            }
            R.id.modifyBtn -> {
                doModify()
            }
            R.id.bindBtn -> {
                doBind()
            }

            R.id.modifyNicknameBtn -> {
                doModifyNickName()
            }


            R.id.payBtn -> {
                doH5Pay()
            }
            R.id.forceBindBtn -> {
                doGetForceBindState()
            }

            R.id.unBindBtn -> {
                doUnBind()
            }

            R.id.screenshotBtn -> {
                doScreenshot()
            }

        }
    }

    private fun getButtons() {
        // The copy and back buttons are wired but not stored, because showButtons never moves
        // them.
        findViewById<Button>(R.id.copyBtn).setOnClickListener(this)
        deleteAccountBtn = findViewById<Button>(R.id.clearBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }
        logoutBtn = findViewById<Button>(R.id.exitBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }
        switchAccountBtn = findViewById<Button>(R.id.switchBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }
        modifyPasswordBtn = findViewById<Button>(R.id.modifyBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }
        bindBtn = findViewById<Button>(R.id.bindBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }

        modifyNickNameBtn = findViewById<Button>(R.id.modifyNicknameBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }

        forceBindBtn = findViewById<Button>(R.id.forceBindBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }

        H5PayBtn = findViewById<Button>(R.id.payBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }

        unBindBtn = findViewById<Button>(R.id.unBindBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }

        screenshotBtn = findViewById<Button>(R.id.screenshotBtn).apply {
            setOnClickListener(this@oneSDKBranchUserInfoView)
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)

        // Cleared first so a repeated call can't leave more than six slots in the list.
        sixBtns.clear()
        val b1 = findViewById<Button>(R.id.btn1)
        val b2 = findViewById<Button>(R.id.btn2)
        val b3 = findViewById<Button>(R.id.btn3)
        val b4 = findViewById<Button>(R.id.btn4)
        val b5 = findViewById<Button>(R.id.btn5)
        val b6 = findViewById<Button>(R.id.btn6)
        sixBtns.add(b1)
        sixBtns.add(b2)
        sixBtns.add(b3)
        sixBtns.add(b4)
        sixBtns.add(b5)
        sixBtns.add(b6)

    }

    /**
     * Runs on every focus gain, including return from a child screen such as the nickname or bind
     * page. This lets the button set follow config changes made there.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus){
            showButtons()
        }
    }

    /**
     * Asks the server whether this third-party login is force-bound. Code 200 opens the bind
     * reward screen, 505 opens the bind screen, and any other code does nothing.
     */
    private fun doGetForceBindState(){
        if(!utils.isConnectNetwork(app!!)){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        if(config.getInstance().checkPlayerForceBindStateFuncName.isEmpty()){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.interfaceNameFailed))
            // With no endpoint configured, it shows a toast and calls doSDKInterfaceInfo, then
            // stops; no request is built.
            doSDKInterfaceInfo()
            return
        }

        // The stored data must parse as a JSON object holding email, id, name and token. These
        // reads run on the UI thread outside any try.
        val empowerLoginData = always.getEmpowerLoginData()
        val empowerLogin = JSONObject(empowerLoginData)
        val mail = empowerLogin.getString("email")
        val id = empowerLogin.getString("id")
        val nickName = empowerLogin.getString("name")
        val token = empowerLogin.getString("token")
        logUtils.d(TAG,"doGetForceBindState email is $mail id is $id name is $nickName")

        val jsonObject = getBaseJson()
        jsonObject.put("account",config.getInstance().account)
        jsonObject.put("user_id",config.getInstance().uid)
        jsonObject.put("type",config.getInstance().loginType)
        jsonObject.put("email",mail) //第三方邮箱号
        jsonObject.put("token",utils.base64Encode(token))
        jsonObject.put("name",utils.base64Encode(nickName))
        jsonObject.put("id",id)
        // The signature covers every field put so far, so it must be computed before SIGN is
        // added. version is put afterwards and is not part of the signed set.
        var newSign = utils.sortAndSHA256(jsonObject)
        logUtils.d(TAG,"doGetForceBindState newSign is $newSign")
        jsonObject.put("SIGN",newSign)
        jsonObject.put("version",config.getInstance().version)

        val upData = JSONObject()
        // The whole body, SIGN included, is encrypted into one string; the server receives only
        // {"data": ...}.
        upData.put("data", rsaUtils.encryptByPublicKey(app!!,jsonObject.toString()))

        // httpManager.post blocks, so the request and reply handling run on a new thread.
        // startActivity is called from that thread.
        Thread{
            val url = config.getInstance().checkPlayerForceBindStateFuncName
            logUtils.d(TAG,"doGetForceBindState url is $url")
            val result = httpManager.post(url,upData)
            logUtils.d(TAG,"doGetForceBindState result is $result")
            if (result.isEmpty()){
                gameJniHelper.showToastShort(utils.getValueFromXML(this, R.string.exitFailed))
            } else try {
                val result_json = JSONObject(result)
                // getString also turns a numeric code into text, so both 200 and "200" match. A
                // reply that is not JSON, or has no "code", fails like an empty one.
                val code = result_json.getString("code")
                if (code == "200") {
                    val intent = Intent(this, oneSDKBranchForceBindRewardView::class.java)
                    startActivity(intent)
                } else if(code == "505") {
                    val intent = Intent(this, oneSDKBranchForceBindView::class.java)
                    startActivity(intent)
                }
            } catch (e: JSONException) {
                gameJniHelper.showToastShort(utils.getValueFromXML(this, R.string.exitFailed))
            }
        }.start()
    }


    /**
     * Builds an ordered list of the buttons to show; the order decides slots. For example, login
     * type "3", force-bind flag "1" and isShowPayBtn true give delete, logout, pay, switch,
     * nickname and force-bind, filling all six slots.
     */
    private fun showButtons(){
        // A new list is made on each call, so repeated focus changes don't add the same button
        // twice.
        val buttons = ArrayList<Button>()
        buttons.clear()
        logUtils.d(TAG, "showButtons getLoginType is ${config.getInstance().loginType} isCanShow ${config.getInstance().forceBindBtnIsCanShow}")

        deleteAccountBtn?.let { buttons.add(it) }
        logoutBtn?.let { buttons.add(it) }
        if(config.getInstance().isShowPayBtn){
            H5PayBtn?.let { buttons.add(it) }
        }

        //切换账号按钮始终都要
        switchAccountBtn?.let { buttons.add(it) }
        modifyNickNameBtn?.let { buttons.add(it) }

        // Type "1" gets the bind button and type "2" gets the modify-password button. Types "3"
        // and "4" get the force-bind button below while the force-bind flag is "1".
        when (config.getInstance().loginType) {
            "1" -> {
                bindBtn?.let { buttons.add(it) }
            }

            "2" -> {
                modifyPasswordBtn?.let { buttons.add(it) }
            }
        }

        if((config.getInstance().loginType == "3" || config.getInstance().loginType == "4") && config.getInstance().forceBindBtnIsCanShow == "1"){
            forceBindBtn?.let { buttons.add(it) }
        }

        // Unbind needs producteState "1", type "3" or "4", and force-bind flag "0". Force-bind
        // needs flag "1", so the two never appear together. Under these rules, at most six buttons
        // are chosen.
        if(config.getInstance().producteState == "1") {
            if (config.getInstance().loginType == "3" || config.getInstance().loginType == "4") {

                if(config.getInstance().forceBindBtnIsCanShow == "0"){
                    unBindBtn?.let { buttons.add(it) }
                }

            }
        }


        logUtils.d(TAG, "showButtons length is ${buttons.size}")
        // If more than six are chosen, none is placed, since sixBtns has only six slots.
        if(buttons.size > 6){
            logUtils.e(TAG, "按钮超出操作范围, 请扩增数组")
            return
        }
        // Moving views must happen on the UI thread. Slot coordinates are read at this point, so
        // the slots must already be laid out, which is why the focus callback is the caller.
        app!!.runOnUiThread{
            // Only the first buttons.size slots are used. Buttons not in the list are neither
            // moved nor made visible here.
            for (i in 1..buttons.size) {
                val btn = sixBtns[i - 1]

                val x = btn.x
                val y = btn.y
                logUtils.d(TAG, "showButtons x is $x y is $y")
                val buttonTemp = buttons[i - 1]
                buttonTemp.setX(x)
                buttonTemp.setY(y)
                buttonTemp.visibility = View.VISIBLE
            }
        }

    }

    /**
     * For example, account "abc", uid "123" and name "Tom" give three lines: "Account:abc",
     * "ID:123" and "Nickname:Tom".
     */
    fun doCopy(){
        var text = "Account:" + config.getInstance().account +"\n"+
                "ID:"+ config.getInstance().uid +"\n"+
                "Nickname:"+ config.getInstance().name

        utils.copyText(app!!,text)
    }

    /**
     * Opens the tips screen with index "2" and an empty value; that screen decides what to show.
     */
    fun doClear(){
        val bundle = Bundle()
        val index = "2"
        bundle.putString("index",index)
        bundle.putString("value","")
        val intent = Intent(app!!, oneSDKBranchTipsView::class.java)
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    /**
     * Logs out on the server. On code 200 it clears stored state and then closes every registered
     * activity, this one included.
     */
    fun doLogout(){
        if(!utils.isConnectNetwork(app!!)){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }

        if(config.getInstance().logoutFuncName.isEmpty()){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
        val jsonObject = getBaseJson()
        jsonObject.put("user_id",config.getInstance().uid)
        // The nickname is Base64-encoded before signing, so the signature covers the encoded form.
        jsonObject.put("nickName",utils.base64Encode(config.getInstance().name))
        jsonObject.put("logintime",config.getInstance().loginTime)
        var newSign = utils.sortAndSHA256(jsonObject)
        logUtils.d(TAG,"doLogout newSign is $newSign")
        jsonObject.put("SIGN",newSign)
        jsonObject.put("version",config.getInstance().version)

        val upData = JSONObject()
        upData.put("data", rsaUtils.encryptByPublicKey(app!!,jsonObject.toString()))

        Thread{
            val url = config.getInstance().logoutFuncName
            logUtils.d(TAG,"doLogout url is $url")
            val result = httpManager.post(url,upData)
            logUtils.d(TAG,"doLogout result is $result")
            if (result.isEmpty()){
                gameJniHelper.showToastShort(utils.getValueFromXML(this, R.string.exitFailed))
            } else try {
                val resultJson = JSONObject(result)
                val code = resultJson.getString("code")
                if (code == "200") {
                    // State is cleared before the activities close, so nothing reads stale login
                    // data on the way out.
                    always.clearSelf()
                    activityManager.getInstance().exit()
                } else {
                    // Any code other than 200 shows the server's msg text. A reply that is not
                    // JSON, or lacks "code" or "msg", fails like an empty one.
                    val msg = resultJson.getString("msg")
                    gameJniHelper.showToastShort(msg)
                }
            } catch (e: JSONException) {
                gameJniHelper.showToastShort(utils.getValueFromXML(this, R.string.exitFailed))
            }
        }.start()
    }

    /**
     * Makes no server call. It needs only a network connection, hands an empty string to the game
     * side, and closes this screen.
     */
    private fun doSwitchAccount(){
        if(!utils.isConnectNetwork(app!!)){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        val empowerLoginData = ""
        gameJniHelper.sendSwitchAccount(empowerLoginData)
        finish()
    }

    /**
     * Opens the same screen as doBind; only the index differs, "2" here and "3" there, with an
     * empty email in both.
     */
    private fun doModify(){
        val intent = Intent(app!!, oneSDKBranchForgetView::class.java)
        val bundle = Bundle()
        val index = "2"
        bundle.putString("index",index)
        bundle.putString("email","")
        intent.putExtras(bundle)
        app!!.startActivity(intent)
    }

    private fun doBind(){
        val intent = Intent(this,oneSDKBranchForgetView::class.java)
        val bundle = Bundle()
        val index = "3"
        bundle.putString("index",index)
        bundle.putString("email","")
        intent.putExtras(bundle)
        this.startActivity(intent)
    }


    private fun doModifyNickName(){
        val intent = Intent(this, oneSDKBranchModifyNickName::class.java)
        this.startActivity(intent)
    }

    /**
     * Only checks the connection here; opening the payment page is left to the pay manager.
     */
    private fun doH5Pay(){
        if(!utils.isConnectNetwork(app!!)){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        oneSDKBranchPayManager.openH5PayInSuspension()
    }

    /**
     * Builds the same signed and encrypted body as doGetForceBindState but posts it to the unbind
     * endpoint.
     */
    private fun doUnBind(){
        if(!utils.isConnectNetwork(app!!)){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.nonetwork))
            return
        }
        if(config.getInstance().unForceBindFuncName.isEmpty()){
            gameJniHelper.showToastShort(utils.getValueFromXML(app!!, R.string.interfaceNameFailed))
            doSDKInterfaceInfo()
            return
        }
        val empowerLoginData = always.getEmpowerLoginData()
        val empowerLogin = JSONObject(empowerLoginData)
        val mail = empowerLogin.getString("email")
        val id = empowerLogin.getString("id")
        val nickName = empowerLogin.getString("name")
        val token = empowerLogin.getString("token")
        logUtils.d(TAG,"doUnBind email is $mail id is $id name is $nickName")

        val jsonObject = getBaseJson()
        jsonObject.put("account",config.getInstance().account)
        jsonObject.put("user_id",config.getInstance().uid)
        jsonObject.put("type",config.getInstance().loginType)
        jsonObject.put("email",mail) //第三方邮箱号
        jsonObject.put("token",utils.base64Encode(token))
        jsonObject.put("name",utils.base64Encode(nickName))
        jsonObject.put("id",id)
        var newSign = utils.sortAndSHA256(jsonObject)
        logUtils.d(TAG,"doUnBind newSign is $newSign")
        jsonObject.put("SIGN",newSign)
        jsonObject.put("version",config.getInstance().version)

        val upData = JSONObject()
        upData.put("data", rsaUtils.encryptByPublicKey(app!!,jsonObject.toString()))

        Thread{
            val url = config.getInstance().unForceBindFuncName
            logUtils.d(TAG,"doUnBind url is $url")
            val result = httpManager.post(url,upData)
            logUtils.d(TAG,"doUnBind result is $result")
            if (result.isEmpty()){
                gameJniHelper.showToastShort(utils.getValueFromXML(this, R.string.exitFailed))
            } else try {
                val result_json = JSONObject(result)
                val code = result_json.getString("code")
                // Whatever code comes back, the server's msg is shown as is. A reply lacking code
                // or msg falls into the catch and shows the failure string.
                val msg = result_json.getString("msg")
                gameJniHelper.showToastShort(msg)
            } catch (e: JSONException) {
                gameJniHelper.showToastShort(utils.getValueFromXML(this, R.string.exitFailed))
            }
        }.start()
    }

    /**
     * If permission is already granted, it saves at once. Otherwise the flow continues in
     * onRequestPermissionsResult once the user answers.
     */
    private fun doScreenshot(){
        // 检查权限
        if (ContextCompat.checkSelfPermission(
                app!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // 请求权限
            ActivityCompat.requestPermissions(
                app!!,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_EXTERNAL_STORAGE
            )
        } else {
            takeScreenshot(app!!)
        }
    }

    /**
     * Nulls every view reference and the static app, so the companion no longer holds the
     * destroyed screen. Handlers that read app!! must not run after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        deleteAccountBtn = null
        logoutBtn = null
        switchAccountBtn = null
        modifyPasswordBtn = null
        bindBtn = null
        forceBindBtn = null
        modifyNickNameBtn = null
        H5PayBtn = null
        unBindBtn = null
        screenshotBtn = null
        sixBtns.clear()
        app = null
    }


}
