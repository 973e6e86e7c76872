/*
 * One stateless instance, usable wherever an (Any?) -> Unit is expected.
 */
package com.uncopt.android.task

/**
 * No-op that accepts any value, null included, and discards it.
 */
internal object AbstractLoopReadyReadySuccessNoop : (Any?) -> Unit {

    override fun invoke(r: Any?) {
    }
}
