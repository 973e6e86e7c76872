/*
 * Holds the function privately; any exception from pre propagates out of invoke.
 */
package com.uncopt.android.task

/**
 * Calls the given pre function once per invoke, adding nothing.
 */
internal class AbstractLoopQueuePre(private val pre: () -> Unit) : () -> Unit {

    override fun invoke() {
        pre()
    }
}
