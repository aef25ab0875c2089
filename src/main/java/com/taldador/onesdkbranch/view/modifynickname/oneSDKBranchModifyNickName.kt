/*
 * Activity that takes a new nickname from the player, checks it and hands it on to
 * oneSDKBranchTipsView. onCreate registers the activity with oneSDKBranchActivityManager, stores
 * itself in the companion app field and wires the OK and back buttons. doModifyNickName reads app,
 * so it relies on onCreate having run; onDestroy clears it. Input that is blank after trimming
 * stops with a toast. Otherwise all whitespace is stripped, the length is checked against 4 and
 * 12, and on success the result starts the tips screen.
 */
package com.taldador.onesdkbranch.view.modifynickname

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.content.Intent

import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView

//修改昵称
class oneSDKBranchModifyNickName : oneSDKBranchBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_modify_nickname)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        app = this
        // TAG is a static on the base class, so each activity that sets it replaces the value for
        // all of them.
        oneSDKBranchBaseActivity.TAG = "oneSDKBranchModifyNickName"
        // 设置全屏 居中显示
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)


        val accountText = findViewById<EditText>(R.id.accountText)
        // 确定按钮
        val okBtn = findViewById<Button>(R.id.okBtn)
        okBtn.setOnClickListener {
            doModifyNickName(accountText.text.toString())
        }

        // 返回按钮
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener {
            finish()
        }


    }

    /**
     * Trims from both ends by hand: every char up to and including space (control chars too)
     * counts as blank. For "  ab ", startIndex moves to 2, then endIndex drops from 4 to 3, giving
     * "ab". For "   ", startIndex passes endIndex and the substring is empty; empty input skips
     * the loop with endIndex -1.
     */
    private fun doModifyNickName(nickname: String) {
        // 去掉首尾的控制字符和空格
        var startIndex = 0
        var endIndex = nickname.length - 1
        var find = false
        while (startIndex <= endIndex) {
            val c = if (find) nickname[endIndex] else nickname[startIndex]
            val match = c <= ' '
            if (!find) {
                if (!match) {
                    find = true
                } else {
                    startIndex++
                }
            } else {
                if (!match) {
                    break
                }
                endIndex--
            }
        }
        val trimmedNickname = nickname.substring(startIndex, endIndex + 1)
        if (TextUtils.isEmpty(trimmedNickname)) {
            // 判断空字符
            val nullNickName = oneSDKBranchUtils.getValueFromXML(app!!, R.string.nullNickName)
            oneSDKBranchGameJniHelper.showToastShort(nullNickName)
            return
        }

        val regex = Regex("\\s+")
        // Built from the raw input, not trimmedNickname; "\s" only covers space, tab, newline,
        // vertical tab, form feed and carriage return, so other control chars survive here, e.g. "
        // a b " becomes "ab".
        val newNickname = nickname.replace(regex, "") // 去掉所有空白字符

        val nickNameLengthToast = oneSDKBranchUtils.getValueFromXML(
            app!!,
            R.string.nickNameLengthToast
        )
        // The toast text is passed in with the 4 and 12 bounds; only the returned flag decides
        // whether the tips screen opens.
        val ok = oneSDKBranchUtils.strIsLength(
            newNickname,
            4, 12, nickNameLengthToast
        )

        if (ok) {
            //跳转TipsView
            val bundle = Bundle()
            // The tips screen receives index "3" and the cleaned nickname under "value"; these key
            // names are what it has to look up.
            bundle.putString("index", "3")
            bundle.putString("value", newNickname)
            val intent = Intent(app, oneSDKBranchTipsView::class.java)
            intent.putExtras(bundle)
            app!!.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        app = null
    }

    companion object {
        var app: oneSDKBranchModifyNickName? = null

    }
}
