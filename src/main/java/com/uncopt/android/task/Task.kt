/*
 * Bundles a computation returning Result with optional callbacks, each defaulting to a no-op.
 */
package com.uncopt.android.task

@Suppress("unused")
open class Task<Result>(
    val run: () -> Result,
    val pre: () -> Unit = {},
    val post: (Runnable) -> Unit = {},
    val success: (Result) -> Unit = {},
    val failure: (Boolean) -> Unit = {},
    val abort: () -> Unit = {}
) {

}
