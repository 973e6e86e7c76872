/*
 * Wraps a TaskObject2 as a Boolean callback passing its argument to failure.
 */
package com.uncopt.android.task

internal class SubmitTaskObject2Failure(private val taskObject: TaskObject2) :
	(Boolean) -> Unit {

	override fun invoke(it: Boolean) {
		taskObject.failure(it)
	}

}
