package com.taldador.onesdkbranch.utils

import android.content.Context
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class oneSDKBranchRSAUtils {
    companion object {
        /**
         * The platform's public key, Base64 of its X.509 form, shipped as an asset.
         */
        private const val PUBLIC_KEY_ASSET = "onesdkbranch_rsa_public_key.txt"

        /**
         * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding, in blocks of the key size
         * less the 11 padding bytes, and returns the joined cipher blocks as Base64 text.
         */
        @JvmStatic
        fun encryptByPublicKey(context: Context, data: String): String {
            val keyText = context.assets.open(PUBLIC_KEY_ASSET).bufferedReader().use { it.readText().trim() }
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(oneSDKBranchBase64Utils.decode(keyText))) as RSAPublicKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            val blockSize = publicKey.modulus.bitLength() / 8 - 11
            val bytes = data.toByteArray(Charsets.UTF_8)
            val out = ByteArrayOutputStream()
            var offset = 0
            while (offset < bytes.size) {
                out.write(cipher.doFinal(bytes, offset, minOf(blockSize, bytes.size - offset)))
                offset += blockSize
            }
            return oneSDKBranchBase64Utils.encode(out.toByteArray())
        }
    }
}
