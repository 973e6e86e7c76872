/*
 * No-argument callback whose invoke body is empty, so calling it has no effect.
 */
package com.uncopt.android.task

private object ReadyNoop : () -> Unit {
    override fun invoke() {

    }
}
