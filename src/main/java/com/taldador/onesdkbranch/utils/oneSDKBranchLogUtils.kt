/*
 * Static debug and error log helpers that pass tag and message straight to android.util.Log and
 * can be called from Java without Companion.
 */
package com.taldador.onesdkbranch.utils

import android.util.Log

class oneSDKBranchLogUtils {
    companion object {
        @JvmStatic
        fun d(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        @JvmStatic
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }
    }
}
