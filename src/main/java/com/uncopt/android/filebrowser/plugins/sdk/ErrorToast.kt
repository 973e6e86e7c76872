/*
 * A no-argument callable that, when invoked, shows its message as a short toast on the activity.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.app.Activity
import android.widget.Toast

internal class ErrorToast(
	private val activity: Activity,
	private val errMsg: String
): kotlin.Function0<Unit> {
	override fun invoke() {
		val toast = Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT)
		toast?.show()
	}
}
