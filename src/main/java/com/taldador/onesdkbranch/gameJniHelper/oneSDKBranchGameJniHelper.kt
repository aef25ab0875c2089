/*
 * Forwards game and SDK requests to one Handler supplied by the host. After init stores that
 * handler, each send or show method obtains a Message from it and sets what to one of the request
 * codes. Except for the loading calls, it also puts its string under the key value in a Bundle.
 * sendToTarget then queues the message on the handler's thread. init must run before any of these
 * calls, or the !! on the missing handler throws NullPointerException.
 */
package com.taldador.onesdkbranch.gameJniHelper

import android.os.Bundle
import android.os.Handler
import android.os.Message
import java.time.LocalTime

class oneSDKBranchGameJniHelper {
    companion object {
        //JniHelper file
        val LOGIN_REQUEST = 0x5001
        val SWITCH_ACCOUNT_REQUEST = 0x5002
        val DELETE_ACCOUNT_REQUEST = 0x5003
        val PAY_REQUEST = 0x5004

        //通知游戏外部显示一个短时间显示的 Toast 消息
        val SHORT_TOAST = 0x5005

        //通知游戏外部显示一个长时间显示的Toast 消息
        val LONG_TOAST = 0x5006

        //通知游戏外部显示加载视图
        val SHOW_LOADING = 0x5007

        //通知游戏外部停止显示加载视图
        val HIDE_LOADING = 0x5008

        private var mHandler: Handler? = null

        //内部初始化方法
        fun init(handler: Handler) {
            // Returning early keeps the first handler and stops a second timer thread from
            // starting.
            if (mHandler != null) {
                return
            }
            mHandler = handler
            startTimerThread()
        }

        //定时线程，当前每10秒读取一次当前时间
        private fun startTimerThread() {
            Thread {
                while (true) {
                    Thread.sleep(10000)
                    val current = LocalTime.now()
                    val myTimeHour = current.hour
                    val myTimeMinute = current.minute
                }
            }.start()
        }

        fun sendLogin(json: String) {
            // obtainMessage takes a Message already bound to the stored handler, so sendToTarget
            // needs no handler argument.
            val msg = mHandler!!.obtainMessage()
            msg.what = LOGIN_REQUEST
            val bundle = Bundle()
            bundle.putString("value", json)
            msg.data = bundle
            msg.sendToTarget()
        }

        fun sendPay(json: String) {
            val msg = mHandler!!.obtainMessage()
            msg.what = PAY_REQUEST
            val bundle = Bundle()
            bundle.putString("value", json)
            msg.data = bundle
            msg.sendToTarget()
        }

        fun sendSwitchAccount(json: String) {
            val msg = mHandler!!.obtainMessage()
            msg.what = SWITCH_ACCOUNT_REQUEST
            val bundle = Bundle()
            bundle.putString("value", json)
            msg.data = bundle
            msg.sendToTarget()
        }

        fun sendDeleteAccount(json: String) {
            val msg = mHandler!!.obtainMessage()
            msg.what = DELETE_ACCOUNT_REQUEST
            val bundle = Bundle()
            bundle.putString("value", json)
            msg.data = bundle
            msg.sendToTarget()
        }

        //内部接口
        //显示短时间 Toast
        internal fun showToastShort(str: String) {
            // Toast text travels under the same value key as the JSON requests, so the receiver
            // reads both the same way.
            val msg = mHandler!!.obtainMessage()
            msg.what = SHORT_TOAST
            val bundle = Bundle()
            bundle.putString("value", str)
            msg.data = bundle
            msg.sendToTarget()
        }

        //内部接口
        //显示长时间 Toast
        internal fun showToastLong(str: String) {
            val msg = mHandler!!.obtainMessage()
            msg.what = LONG_TOAST
            val bundle = Bundle()
            bundle.putString("value", str)
            msg.data = bundle
            msg.sendToTarget()
        }

        //内部接口
        //显示加载中
        internal fun showLoading() {
            // Loading messages carry no Bundle; what alone tells the receiver to show the view.
            val msg = mHandler!!.obtainMessage()
            msg.what = SHOW_LOADING
            msg.sendToTarget()
        }

        //内部接口
        //隐藏加载中
        internal fun hideLoading() {
            val msg = mHandler!!.obtainMessage()
            msg.what = HIDE_LOADING
            msg.sendToTarget()
        }
    }
}
