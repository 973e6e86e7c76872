/*
 * A single shared callback whose invocation does nothing.
 */
package com.uncopt.android.filebrowser.plugins.sdk

object SearchCallback: kotlin.Function0<Unit> {
	override fun invoke() {
	}
}
