/*
 * Holds one float ball for the process. The ball is inflated into an activity's content view at
 * the start edge, vertically centred, and a tap starts the user info screen. getInstance creates
 * the singleton or, while no ball is attached, switches it to the caller's context, so the next
 * show attaches to that activity. show does nothing while a ball exists or when the context is not
 * an Activity. close detaches the ball and clears the reference so that show can attach it again.
 */
package com.taldador.onesdkbranch.view.suspensionWindow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView

/**
 * The float ball shown over the game after login; a tap opens the user centre.
 */
class oneSDKBranchSyFloatView private constructor(private var context: Context) {

    interface FloatingLayerListener

    var listener: FloatingLayerListener? = null
    private var ballView: View? = null

    fun show() {
        if (ballView != null) return
        val activity = context as? Activity ?: return
        val view = View.inflate(activity, R.layout.activity_onesdkbranch_syfloat, null)
        view.setOnClickListener {
            activity.startActivity(Intent(activity, oneSDKBranchUserInfoView::class.java))
        }
        activity.addContentView(view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START or Gravity.CENTER_VERTICAL))
        ballView = view
    }

    fun close() {
        val view = ballView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        ballView = null
    }

    companion object {
        private var mInstance: oneSDKBranchSyFloatView? = null

        /**
         * One ball for the process; while it is not shown, it follows the latest caller's context.
         */
        @JvmStatic
        fun getInstance(context: Context): oneSDKBranchSyFloatView? {
            if (mInstance == null) {
                mInstance = oneSDKBranchSyFloatView(context)
            } else if (mInstance!!.ballView == null) {
                mInstance!!.context = context
            }
            return mInstance
        }
    }
}
