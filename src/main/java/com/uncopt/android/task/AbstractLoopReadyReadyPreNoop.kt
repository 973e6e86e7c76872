/*
 * One stateless instance, usable wherever a () -> Unit is expected.
 */
package com.uncopt.android.task

/**
 * No-op with no arguments; invoking it has no effect.
 */
internal object AbstractLoopReadyReadyPreNoop : () -> Unit {

    override fun invoke() {
    }
}
