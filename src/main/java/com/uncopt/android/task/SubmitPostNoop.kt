/*
 * Post callback that receives an abort Runnable and does nothing with it.
 */
package com.uncopt.android.task

private object SubmitPostNoop : (Runnable) -> Unit {
    override fun invoke(abort: Runnable) {
    }
}
