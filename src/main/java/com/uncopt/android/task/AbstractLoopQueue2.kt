package com.uncopt.android.task

/**
 * No-op that ignores its Runnable; the Runnable is never run.
 */
internal object AbstractLoopQueue2 : (Runnable) -> Unit {

    override fun invoke(it: Runnable) {
    }
}
