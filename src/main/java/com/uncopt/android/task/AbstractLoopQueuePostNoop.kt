/*
 * One stateless instance, usable wherever a (Runnable) -> Unit is expected.
 */
package com.uncopt.android.task

/**
 * No-op that ignores its Runnable; the Runnable is never run.
 */
internal object AbstractLoopQueuePostNoop : (Runnable) -> Unit {

    override fun invoke(it: Runnable) {
    }
}
