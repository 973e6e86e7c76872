/*
 * Calls the delegate's createPreferences(String, PreferenceScreen) by reflection with the uri and
 * screen, and returns the result as a list of preferences.
 */
package com.uncopt.android.filebrowser.sdk

import android.preference.Preference
import android.preference.PreferenceScreen

class SdkPackageReflectCreatePreferencesFunction(private val preferenceScreen: PreferenceScreen,
                                                 private val delegate: Any,
                                                 private val uri: String) : Function0<List<Preference>> {

    /**
     * The cast cannot check element types at runtime, so a non-Preference element only fails when
     * a caller reads it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): List<Preference> {
        return delegate::class.java.getMethod("createPreferences",
                String::class.java,
                PreferenceScreen::class.java).invoke(delegate, uri, preferenceScreen) as List<Preference>
    }
}
