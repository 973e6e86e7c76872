package com.uncopt.android.task

/**
 * No-op that ignores its Runnable; the Runnable is never run.
 */
internal object AbstractLoopReadyReady2 : (Runnable) -> Unit {

    override fun invoke(it: Runnable) {
    }
}
