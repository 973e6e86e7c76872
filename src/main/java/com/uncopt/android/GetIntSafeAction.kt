/*
 * Reads an int under key when invoked, falling back to default when the key is absent.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class GetIntSafeAction(
    private val receiver: SharedPreferences,
    private val key: String,
    private val default: Int
) : () -> Int {
    private fun readInt(): Int = receiver.getInt(key, default)

    override fun invoke(): Int = readInt()
}
