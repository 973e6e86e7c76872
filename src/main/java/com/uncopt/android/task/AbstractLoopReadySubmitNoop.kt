/*
 * A single shared function that does nothing when it is invoked.
 */
package com.uncopt.android.task

internal object AbstractLoopReadySubmitNoop : () -> Unit {

    override fun invoke() {
    }
}
