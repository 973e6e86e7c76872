/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, using the caller's IV and a key
 * hashed from pass. Each call builds a fresh cipher, so no state is shared, and decrypting needs
 * the same iv16 and pass that were used to encrypt.
 */
package com.uncopt.crypt

import com.uncopt.safe
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Crypt(val iv16: ByteArray, val pass: ByteArray = "PASSWORD_PLACEHOLDER".toByteArray()) {

    fun crypt(plain: ByteArray): ByteArray {
        val cipher = safe { Cipher.getInstance(CIPHER_TRANSFORM) } ?: throw RuntimeException()
        val key = digest(pass)
        // The key size follows the digest: SHA256 gives 32 bytes for AES-256, and the MD5 fallback
        // gives 16 bytes for AES-128.
        val keySpec = SecretKeySpec(key, 0, key.size, CIPHER_ALGO)
        // CBC needs a 16-byte IV, or init throws.
        val ivSpec = IvParameterSpec(iv16, 0, iv16.size)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(plain)
    }

    fun decrypt(crypted: ByteArray): ByteArray {
        val cipher = safe { Cipher.getInstance(CIPHER_TRANSFORM) } ?: throw RuntimeException()
        val key = digest(pass)
        val keySpec = SecretKeySpec(key, 0, key.size, CIPHER_ALGO)
        val ivSpec = IvParameterSpec(iv16, 0, iv16.size)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        return safe { cipher.doFinal(crypted) }!!
    }

    private fun digest(bytes: ByteArray): ByteArray {
        // falls back to MSG_DIGEST_ALT when MSG_DIGEST is not available
        val digest = safe { MessageDigest.getInstance(MSG_DIGEST) } ?: safe { MessageDigest.getInstance(MSG_DIGEST_ALT) }!!
        return digest.digest(bytes)
    }
}
