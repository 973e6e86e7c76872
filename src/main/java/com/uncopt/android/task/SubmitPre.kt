/*
 * Wraps a no-argument function so that each invoke of the wrapper calls it once.
 */
package com.uncopt.android.task

private class SubmitPre(private val pre: () -> Unit) : () -> Unit {
    override fun invoke() {
        pre()
    }
}
