/*
 * One stateless instance, usable wherever a (Boolean) -> Unit is expected.
 */
package com.uncopt.android.task

/**
 * Ignores the flag; true and false have the same effect.
 */
internal object AbstractLoopQueueFailureNoop : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
    }
}
