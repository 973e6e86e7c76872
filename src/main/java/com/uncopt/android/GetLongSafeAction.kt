/*
 * Reads a long under key when invoked, falling back to default when the key is absent.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class GetLongSafeAction(
    private val receiver: SharedPreferences,
    private val key: String,
    private val default: Long
) : () -> Long {
    private fun readLong(): Long = receiver.getLong(key, default)

    override fun invoke(): Long = readLong()
}
