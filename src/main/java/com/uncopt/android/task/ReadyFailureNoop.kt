/*
 * Failure callback that takes the canceled flag and does nothing with it.
 */
package com.uncopt.android.task

private object ReadyFailureNoop : (Boolean) -> Unit {
    override fun invoke(canceled: Boolean) {
    }
}
