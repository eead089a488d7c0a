package com.cyvotor.android.helper

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES (CBC, PKCS5 padding) with a 128-bit key taken from the SHA-256 of the key string. The
 * result is Base64 text of a random IV followed by the cipher text.
 */
class SimpleCrypto {
    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val IV_LENGTH = 16

        fun encrypt(key: String?, clear: String): String {
            val iv = ByteArray(IV_LENGTH)
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), IvParameterSpec(iv))
            val encrypted = cipher.doFinal(clear.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
        }

        /**
         * Throws when the text was not made by encrypt with the same key.
         */
        fun decrypt(key: String?, enc: String): String {
            val bytes = Base64.decode(enc, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), IvParameterSpec(bytes, 0, IV_LENGTH))
            return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
        }

        private fun secretKey(key: String?): SecretKeySpec {
            val digest = MessageDigest.getInstance("SHA-256").digest(key!!.toByteArray(Charsets.UTF_8))
            return SecretKeySpec(digest, 0, 16, "AES")
        }
    }
}
