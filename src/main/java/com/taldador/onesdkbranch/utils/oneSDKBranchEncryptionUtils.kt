package com.taldador.onesdkbranch.utils

import java.security.MessageDigest

class oneSDKBranchEncryptionUtils {
    companion object {
        /**
         * MD5 of the UTF-8 bytes, as lowercase hex.
         */
        fun getMD5Str(str: String): String = digest("MD5", str)

        /**
         * SHA-256 of the UTF-8 bytes, as lowercase hex.
         */
        fun getSHA256Str(str: String): String = digest("SHA-256", str)

        private fun digest(algorithm: String, str: String): String {
            val bytes = MessageDigest.getInstance(algorithm).digest(str.toByteArray(Charsets.UTF_8))
            return bytes.joinToString("") { "%02x".format(it) }
        }
    }
}
