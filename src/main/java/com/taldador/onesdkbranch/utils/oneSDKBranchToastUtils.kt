/*
 * Shows a short Toast with the given text; like any Toast, it must be called from a thread that
 * has a Looper.
 */
package com.taldador.onesdkbranch.utils

import android.content.Context
import android.widget.Toast

class oneSDKBranchToastUtils {
    companion object {
        @JvmStatic
        fun show(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
