/*
 * A button preference that catches the intent set on it and, when it is not null, passes it with
 * its category to the owner's file-picked handler.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import com.uncopt.android.filebrowser.sdk.ButtonPreference
import com.uncopt.android.filebrowser.sdk.HoloPreferenceCategory

class FilePickPreference(
	private val owner: INSTANCE.SdkPlugin,
	private val category: HoloPreferenceCategory,
	private val pickerContext: Context, superContext: Context, attrs: AttributeSet
): ButtonPreference(superContext, attrs) {
	/**
	 * Super is never called, so the preference never stores the intent.
	 */
	override fun setIntent(intent: Intent?) {
		if (intent != null) {
			owner.onFilePicked(intent, category)
		}
	}
}
