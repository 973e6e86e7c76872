/*
 * Wraps a TaskObject2 as a no-argument function calling its abort.
 */
package com.uncopt.android.task

internal class SubmitTaskObject2Abort(private val taskObject: TaskObject2) :
	() -> Unit {

	override fun invoke() {
		taskObject.abort()
	}
}
