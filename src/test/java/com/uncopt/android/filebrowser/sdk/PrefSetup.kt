/*
 * Builds a throwaway settings screen for tests from whatever preferences a lambda returns.
 * prefScreen wraps the lambda in a PrefInfo, puts it in a new SdkPlugin and stores that plugin in
 * PrefActivity's companion field. It then builds the activity, whose onCreate asks that plugin for
 * its preferences and shows them. PrefActivity's helpers read rows back through the list adapter
 * and tap them. After each tap, prefIdle drains the main looper, so list updates have landed
 * before a test asserts.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceActivity
import android.view.View
import android.widget.ListAdapter
import com.uncopt.host.HostApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.atomic.AtomicInteger

/** A plugin author's info whose settings screen is what the test hands in. */
class PrefInfo(val make: (Context) -> List<Preference>) : SdkPluginInfo() {
    override fun getName() = "Prefs"
    override fun getScheme() = "prefs"
    override fun listFiles(plugin: SdkPlugin, uri: String): ArrayList<FastSortItem>? = null
    override fun exists(plugin: SdkPlugin, uri: String) = false
    /**
     * Any item lookup throws UnsupportedOperationException, so a test that reaches it fails.
     */
    override fun getItem(plugin: SdkPlugin, uri: String) = throw UnsupportedOperationException()
    override fun execute(plugin: SdkPlugin, context: Context, item: FastSortItem, adapter: ListAdapter) = Runnable {}
    /**
     * The builder needs a Context, so a null context fails here with a NullPointerException.
     */
    override fun createPreferences(plugin: SdkPlugin, context: Context?) = make(context!!)
}

/** A settings screen that, like the host's, opens the plugin's preferences when it is created (and re-created). */
class PrefActivity : PreferenceActivity() {
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        (application as HostApp).activity = this
        val screen = preferenceManager.createPreferenceScreen(this)
        // The plugin must be set before the activity is built, which prefScreen does. The field is
        // not cleared, so a recreated activity asks the same plugin again and gets freshly built
        // preferences.
        plugin!!.createPreferences("prefs://", screen).forEach { screen.addPreference(it) }
        // The screen is assigned only after every preference is added, so the list binds the full
        // set.
        preferenceScreen = screen
    }

    /** The screen's rows, as the list shows them. */
    fun shown() = (0 until listView.adapter.count).map { listView.adapter.getItem(it) as Preference }
    /** The row view of [p], bound as the list binds it. */
    fun row(p: Preference): View = listView.adapter.getView(shown().indexOf(p), null, listView)
    /** Taps the row of [p]. */
    fun click(p: Preference) { val i = shown().indexOf(p); listView.performItemClick(row(p), i, i.toLong()); prefIdle() }
    /**
     * The type argument is not checked here: the caller's expected type decides it, as in
     * a.get<SwitchPreference>("wifi") or a["one"] passed where a Preference is wanted.
     */
    operator fun <T : Preference> get(key: String): T = @Suppress("UNCHECKED_CAST") (findPreference(key) as T)

    /**
     * This is shared by every PrefActivity instance, and each prefScreen call replaces it.
     */
    companion object { var plugin: SdkPlugin? = null }
}

/**
 * With a paused main looper, posted work such as adapter refreshes runs only when the looper is
 * idled.
 */
fun prefIdle() = shadowOf(Looper.getMainLooper()).idle()

/** Shows the preferences [make] builds through SdkPlugin.createPreferences in a PrefActivity. */
fun prefScreen(make: (Context) -> List<Preference>): ActivityController<PrefActivity> {
    val app = RuntimeEnvironment.getApplication() as HostApp
    // A fresh AtomicInteger and a fresh PrefInfo are used per call, so screens from earlier tests
    // do not leak into this one.
    PrefActivity.plugin = SdkPlugin(app, app, AtomicInteger(), PrefInfo(make))
    // setup() takes the activity through create, start and resume. The idle afterwards lets the
    // list bind its rows before the controller is returned.
    return Robolectric.buildActivity(PrefActivity::class.java).setup().also { prefIdle() }
}
