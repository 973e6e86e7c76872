/*
 * Round-trips twenty bytes through Crypt: the output is padded to 32 bytes and restored with the
 * same IV and pass. A different pass makes decrypt throw NullPointerException, a different IV
 * yields other bytes, and an 8-byte IV is rejected.
 */
package com.uncopt.crypt

import java.security.InvalidAlgorithmParameterException
import org.junit.Assert.*
import org.junit.Test

class CryptTest {
    private val iv = ByteArray(16) { it.toByte() }
    private val pass = "pass".toByteArray()
    private val data = "twenty bytes of text".toByteArray()

    @Test
    fun decryptGivesTheBytesBackOnlyWithTheSameIvAndPass() {
        val crypted = Crypt(iv, pass).crypt(data)
        assertEquals("padded to the next block", 32, crypted.size)
        assertArrayEquals(data, Crypt(iv, pass).decrypt(crypted))
        assertThrows(NullPointerException::class.java) { Crypt(iv, "other".toByteArray()).decrypt(crypted) }
        assertFalse(data.contentEquals(Crypt(ByteArray(16), pass).decrypt(crypted)))
        assertThrows(InvalidAlgorithmParameterException::class.java) { Crypt(ByteArray(8), pass).crypt(data) }
    }
}
