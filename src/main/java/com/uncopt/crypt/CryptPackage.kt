/*
 * Algorithm names that Crypt uses for its cipher, key spec and digests.
 */
package com.uncopt.crypt

val CIPHER_TRANSFORM = "AES/CBC/PKCS5Padding"
val CIPHER_ALGO = "AES"
val MSG_DIGEST = "SHA256"
val MSG_DIGEST_ALT = "MD5"
