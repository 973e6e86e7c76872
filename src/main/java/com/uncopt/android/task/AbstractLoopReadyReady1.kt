package com.uncopt.android.task

/**
 * No-op with no arguments; invoking it has no effect.
 */
internal object AbstractLoopReadyReady1 : () -> Unit {

    override fun invoke() {
    }
}
