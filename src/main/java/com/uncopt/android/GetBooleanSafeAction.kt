/*
 * Reads a boolean under key when invoked, returning default if SharedPreferences holds no value
 * for it.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class GetBooleanSafeAction(
    private val receiver: SharedPreferences,
    private val key: String,
    private val default: Boolean
) : () -> Boolean {
    private fun readBoolean(): Boolean = receiver.getBoolean(key, default)

    override fun invoke(): Boolean = readBoolean()
}
