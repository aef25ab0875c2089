/*
 * Static wrappers over the basic java.util.Base64 encoder and decoder; decode throws
 * IllegalArgumentException on invalid input.
 */
package com.taldador.onesdkbranch.utils

import java.util.Base64

class oneSDKBranchBase64Utils {
    companion object {
        fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

        fun decode(str: String): ByteArray = Base64.getDecoder().decode(str)
    }
}
