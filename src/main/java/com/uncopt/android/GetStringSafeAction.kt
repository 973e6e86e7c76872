/*
 * Reads a string under key when invoked, falling back to default; the constructor takes default
 * before key.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class GetStringSafeAction(
    private val receiver: SharedPreferences,
    private val default: String,
    private val key: String
) : () -> String {
    private fun readString(): String = receiver.getString(key, default)!!

    override fun invoke(): String = readString()
}
