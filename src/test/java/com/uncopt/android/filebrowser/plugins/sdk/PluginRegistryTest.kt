/*
 * Checks the plugin registry kept by Preferences. Each package is ENABLED, DISABLED or TO_DELETE,
 * and list returns the packages still registered. register enables a package, deregister disables
 * it, and remove with true marks it for deletion.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import com.uncopt.android.filebrowser.plugins.sdk.Preferences.State
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class PluginRegistryTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun states(vararg pkgs: String) = pkgs.map { Preferences.getState(app, it) }

    @Test
    fun eachPackageIsEnabledDisabledOrMarkedForDeletion() {
        Preferences.register(app, "a")
        Preferences.register(app, "b")
        Preferences.deregister(app, "b")
        // c was never registered, yet it is recorded as TO_DELETE, and list leaves it out.
        Preferences.remove(app, setOf("c"), true)
        assertEquals(listOf(State.ENABLED, State.DISABLED, State.TO_DELETE), states("a", "b", "c"))
        assertEquals(setOf("a", "b"), Preferences.list(app))

        Preferences.register(app, "c")
        Preferences.remove(app, setOf("a", "b"), true)
        assertEquals(listOf(State.TO_DELETE, State.TO_DELETE, State.ENABLED), states("a", "b", "c"))
        // remove with false forgets a completely; a later getState adds it back as ENABLED, so
        // list grows back to three.
        Preferences.remove(app, setOf("a"), false)
        Preferences.deregister(app, "b")
        assertEquals(setOf("b", "c"), Preferences.list(app))
        assertEquals("an unknown package is recorded as enabled when asked", listOf(State.ENABLED, State.DISABLED), states("a", "b"))
        assertEquals(setOf("a", "b", "c"), Preferences.list(app))

        // clear empties the registry, and later registrations start from nothing.
        Preferences.clear(app)
        assertEquals(emptySet<String>(), Preferences.list(app))
        Preferences.register(app, "d")
        assertEquals(setOf("d"), Preferences.list(app))
    }
}
