/*
 * Success callback that accepts any result, null included, and ignores it.
 */
package com.uncopt.android.task

private object SubmitSuccessNoop : (Any?) -> Unit {
    override fun invoke(result: Any?) {
    }
}
