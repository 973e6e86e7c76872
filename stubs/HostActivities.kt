// Stands in for the host file browser (not part of this project): the activities the plug-in
// looks for (pick mode, the settings screen and the frame around it that shows progress).
package com.uncopt.host

import android.app.Activity
import android.content.Intent
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceManager
import android.widget.ImageView
import com.uncopt.android.filebrowser.sdk.Ids
import com.uncopt.android.filebrowser.sdk.Plugin
import org.robolectric.Robolectric
import org.robolectric.Shadows

/** Pick mode: ItemAdapter checks the simple name and reads the wanted mime type. */
class PickActivity : Activity() {
    fun getmMimetype(): String? = intent?.type
}

/** The settings screen: shows a plugin's preferences and hands picker results to them. */
class SettingsActivity : PreferenceActivity() {
    var preferences: List<Preference> = emptyList()

    fun open(plugin: Plugin): List<Preference> {
        val screen = preferenceManager.createPreferenceScreen(this)
        preferences = plugin.createPreferences(plugin.toString(), screen)
        preferences.forEach { screen.addPreference(it) }
        preferenceScreen = screen
        return preferences
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        preferences.any { (it as? PreferenceManager.OnActivityResultListener)?.onActivityResult(requestCode, resultCode, data) == true }
    }

    companion object {
        /** Starts the settings screen inside a parent that holds the progress ImageView, and puts it in front. */
        fun start(app: HostApp): SettingsActivity {
            val parent = Robolectric.buildActivity(Activity::class.java).setup().get()
            parent.setContentView(ImageView(parent).apply { id = app.getId(Ids.SETTINGS_PROGRESS) })
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            Shadows.shadowOf(settings).setParent(parent)
            app.activity = settings
            return settings
        }
    }
}
