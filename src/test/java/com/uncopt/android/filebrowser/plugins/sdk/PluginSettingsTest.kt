/*
 * Robolectric tests for the plugin screen of SettingsActivity: an Add plugin entry and then a
 * category with one switch row per registered package, each row holding a checkable and a trash
 * icon. JarPicker answers queries and opens files from the cache directory. pick therefore writes
 * a jar there and returns its content uri as the activity result. Installs, loads and deletes run
 * as tasks, and waitTasks idles the main looper until HostApp counts them done. noExit turns
 * System.exit into a SecurityException.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.preference.Preference
import android.preference.PreferenceGroup
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.uncopt.android.filebrowser.plugins.recorder.sdkRoot
import com.uncopt.android.filebrowser.sdk.idleMainUntil
import com.uncopt.host.HostApp
import com.uncopt.host.SettingsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLClassLoader
import java.security.Permission
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** The picker's side: serves the jars that the test "picks" (DISPLAY_NAME, SIZE and their bytes). */
class JarPicker : ContentProvider() {
    /**
     * The file is found by the uri's last path segment inside the cache directory, where pick
     * writes its jars.
     */
    private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
    override fun onCreate() = true
    /**
     * Returns a single row with the display name and the file's current byte length, ignoring
     * projection and selection.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE)).apply { addRow(arrayOf(uri.lastPathSegment, file(uri).length())) }
    /**
     * Gives a read-only descriptor over the cached file, whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class PluginSettingsTest {
    private val app = RuntimeEnvironment.getApplication() as HostApp
    private val plugins get() = app.getDir("plugins", Context.MODE_PRIVATE)
    private lateinit var settings: SettingsActivity
    private lateinit var category: PreferenceGroup

    /**
     * Starts the activity on the given root and keeps the second preference, the plugin category,
     * for the helpers below.
     */
    private fun open(root: INSTANCE.SdkPlugin): List<Preference> {
        settings = SettingsActivity.start(app)
        return settings.open(root).also { category = it[1] as PreferenceGroup; shadowOf(Looper.getMainLooper()).idle() }
    }
    /**
     * Maps each row's title, the short package name, to its switch.
     */
    private fun switches() = (0 until category.preferenceCount).associate { category.getPreference(it).let { p -> p.title.toString() to p as PluginSwitchPreference } }
    /**
     * Builds the row view and returns its widget frame, which holds the checkable at index 0 and
     * the trash icon at index 1.
     */
    private fun frame(pkg: String) = switches().getValue(pkg).getView(null, settings.listView).findViewById<ViewGroup>(android.R.id.widget_frame)!!
    private fun toggle(pkg: String) = (frame(pkg).getChildAt(0) as Checkable).toggle()
    private fun trash(pkg: String) = frame(pkg).getChildAt(1).performClick()
    /**
     * Keeps the text after the last dot of each loaded package name.
     */
    private fun packages(root: INSTANCE.SdkPlugin) = root.mPlugins.map { it.getPackageName().substringAfterLast('.') }.toSet()

    /**
     * Waits up to 60 s for the host to count n finished tasks, then requires exactly n, so no
     * extra task ran.
     */
    private fun waitTasks(n: Int) {
        idleMainUntil(60000) { app.tasksDone >= n }
        assertEquals(n, app.tasksDone)
    }

    /** The host context with dx on its class path: under Robolectric DexClassLoader finds classes only through its parent. */
    private fun dxContext(): Context = object : ContextWrapper(app) {
        // The loader's parent is the app loader, so existing classes still resolve while dx.jar
        // from the dex directory is added.
        val loader = URLClassLoader(arrayOf(File(app.getDir("dex", 0), "dx.jar").toURI().toURL()), app.classLoader)
        override fun getClassLoader() = loader
    }

    /** Clicks "Add plugin" and answers the picker with a jar named [name] holding Java 8 class files of the example plugin. */
    private fun pick(name: String) {
        // The jar holds a manifest, a plain resource and the folder plugin's class file read from
        // the test class path; each text entry just contains its own name.
        ZipOutputStream(File(app.cacheDir, name).outputStream()).use { zip ->
            for (e in listOf("META-INF/MANIFEST.MF", "res.txt", "com/uncopt/android/filebrowser/plugins/folder/INSTANCE.class")) {
                zip.putNextEntry(ZipEntry(e))
                zip.write(if (e.endsWith(".class")) javaClass.classLoader!!.getResourceAsStream(e)!!.readBytes() else e.toByteArray())
            }
        }
        // The click must start a pick request for jar files within the app's own package, tagged
        // with the add-plugin key.
        settings.preferences[0].onPreferenceClickListener.onPreferenceClick(settings.preferences[0])
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        assertEquals("application/java-archive", picker.intent.type)
        assertEquals(app.packageName, picker.intent.`package`)
        assertEquals(app.getString(R.string.add_plugin_pref), picker.intent.getStringExtra("PREF_KEY"))
        // Delivers the result as if a file had been chosen, with a content uri that JarPicker
        // serves.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://jar.picker/$name")))
    }

    private fun text(dialog: RestartDialog, id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()

    /**
     * Every other permission is allowed, so only exit is affected; the previous manager is
     * restored even if f throws.
     */
    private fun <T> noExit(f: () -> T): T {
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try { return f() } finally { System.setSecurityManager(old) }
    }

    @Test
    fun settingsScreenShowsAddPluginAndOneSwitchPerRegisteredPackage() {
        Preferences.deregister(app, "recorder")
        // recorder was deregistered beforehand, so its switch starts off while folder's is on.
        val prefs = open(sdkRoot(app, "folder.jar", "recorder.jar"))

        assertEquals(app.getString(R.string.add_plugin), prefs[0].title)
        assertEquals(app.getString(R.string.add_plugin_pref), prefs[0].key)
        // The category title is shown in upper case.
        assertEquals(app.getString(R.string.installed_sdk_plugins).uppercase(), category.title)
        assertEquals(mapOf("folder" to true, "recorder" to false), switches().mapValues { it.value.checked })
        for ((pkg, on) in mapOf("folder" to true, "recorder" to false)) {
            assertEquals(on, (frame(pkg).getChildAt(0) as Checkable).isChecked)
            assertTrue(frame(pkg).getChildAt(1) is ImageView)
        }
        // a row recycled for another package holds one delete button
        val row = switches().getValue("folder").getView(null, settings.listView)
        // Reusing folder's row for recorder must not add another trash icon: the frame still has
        // exactly two children.
        assertEquals(2, switches().getValue("recorder").getView(row, settings.listView).findViewById<ViewGroup>(android.R.id.widget_frame)!!.childCount)
    }

    @Test
    fun pickedJarIsConvertedLoadedAndListed() {
        // Registers JarPicker under the jar.picker authority that pick's result uri uses.
        Robolectric.buildContentProvider(JarPicker::class.java).create("jar.picker")
        // dxContext lets the sdk find dx while it converts the picked jar.
        val root = sdkRoot(app, "recorder.jar", ctx = dxContext())
        open(root)

        // noExit covers the conversion, so any System.exit during it becomes an exception.
        noExit { pick("folder.jar"); waitTasks(1) }
        assertEquals(setOf("folder", "recorder"), packages(root))
        assertTrue(switches().getValue("folder").checked)
        assertEquals(setOf("folder", "recorder"), Preferences.list(app))
        // The installed jar keeps the manifest and the resource, with classes.dex in place of the
        // class file.
        assertEquals(listOf("META-INF/MANIFEST.MF", "classes.dex", "res.txt"), ZipFile(File(plugins, "folder.jar")).use { z -> z.entries().toList().map { it.name } })
        // The dex entry's first four bytes read "dex" and a newline.
        assertEquals("dex\n", ZipFile(File(plugins, "folder.jar")).use { z -> String(z.getInputStream(z.getEntry("classes.dex")).readBytes(), 0, 4) })
        // dx.jar remains the only file in the dex directory.
        assertEquals(listOf("dx.jar"), app.getDir("dex", 0).list()!!.toList())

        // A package already installed, then a file that is no jar.
        pick("folder-2.jar"); waitTasks(2)
        // folder-2.jar names the folder package again, so it is refused as already installed.
        assertEquals(app.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast())
        pick("notes.txt"); waitTasks(3)
        // Only the already-installed toast was shown. The file that is not a jar is dropped
        // without a toast, and nothing new reaches plugins.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(setOf("folder.jar", "recorder.jar"), plugins.list()!!.toSet())
        assertEquals(2, switches().size)
    }

    @Test
    fun switchLoadsOrDeregistersAndTheStateSurvivesANewInit() {
        Preferences.deregister(app, "recorder")
        Preferences.deregister(app, "broken")
        val root = sdkRoot(app, "folder.jar", "recorder-2.jar", "broken.jar")
        open(root)

        // Switching folder off unloads it at once, with no task, and records DISABLED.
        toggle("folder")
        assertEquals(setOf<String>(), packages(root))
        assertEquals(Preferences.State.DISABLED, Preferences.getState(app, "folder"))
        // Switching recorder on loads recorder-2.jar in a task, under the package name recorder.
        toggle("recorder"); waitTasks(1)
        assertEquals(setOf("recorder"), packages(root))
        assertEquals(mapOf("folder" to false, "recorder" to true, "broken" to false), switches().mapValues { it.value.checked })
        // A jar without its plugin class stays off.
        toggle("broken"); waitTasks(2)
        // A failed load turns the switch back off and leaves the loaded set unchanged.
        assertFalse(switches().getValue("broken").checked)
        assertEquals(setOf("recorder"), packages(root))

        // A fresh init reads the stored states: only recorder loads, and broken no longer has a
        // row.
        val again = sdkRoot(app)
        assertEquals(setOf("recorder"), packages(again))
        open(again)
        assertEquals(mapOf("folder" to false, "recorder" to true), switches().mapValues { it.value.checked })
    }

    @Test
    fun trashIconDeletesThePluginOrMarksItAndAsksForARestart() {
        Preferences.deregister(app, "off")
        val root = sdkRoot(app, "folder.jar", "recorder-2.jar", "off.jar")
        open(root)

        // folder.jar and off.jar are deleted right away along with their registry entries, and no
        // restart dialog appears.
        trash("folder"); waitTasks(1)
        trash("off"); waitTasks(2)
        assertEquals(setOf("recorder-2.jar"), plugins.list()!!.toSet())
        assertEquals(setOf("recorder"), packages(root))
        assertEquals(setOf("recorder"), switches().keys)
        assertEquals(setOf("recorder"), Preferences.list(app))
        assertNull(app.lastDialog)

        // recorder-2.jar is not recorder.jar: it stays until the restart.
        trash("recorder"); waitTasks(3)
        // recorder loses its row, and a RestartDialog names the package.
        assertEquals(Preferences.State.TO_DELETE, Preferences.getState(app, "recorder"))
        assertEquals(setOf<String>(), switches().keys)
        val dialog = app.lastDialog as RestartDialog
        assertEquals(String.format(app.getString(R.string.restart_to_uninstall_format), "recorder"), text(dialog, android.R.id.message))
        assertEquals(setOf("recorder-2.jar"), plugins.list()!!.toSet())
        // The next init loads nothing and deletes recorder-2.jar, which completes the uninstall.
        assertEquals(setOf<String>(), packages(sdkRoot(app)))
        assertEquals(0, plugins.list()!!.size)
    }

    @Test
    fun rowOpensTheLoadedPluginsOwnSettings() {
        Preferences.deregister(app, "recorder")
        val root = sdkRoot(app, "folder.jar", "recorder.jar")
        open(root)

        val list = settings.listView
        // Clicks the list position whose adapter item is that package's switch, matched by
        // identity.
        val click = { pkg: String -> list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) === switches().getValue(pkg) }, 0) }
        click("recorder")
        shadowOf(Looper.getMainLooper()).idle()
        // recorder is off, so its row opens nothing.
        assertNull(app.lastPreferencePlugin)
        click("folder")
        shadowOf(Looper.getMainLooper()).idle()
        // A loaded plugin's row hands that plugin and the preferences it built to the host.
        assertSame(root.mPlugins.single { it.getPackageName().endsWith("folder") }, app.lastPreferencePlugin)
        assertNotNull(app.lastPreferences)
    }

    @Test
    fun restartDialogForAPackageStillInUseSchedulesTheHostThenExits() {
        Robolectric.buildContentProvider(JarPicker::class.java).create("jar.picker")
        val root = sdkRoot(app, "recorder.jar", "folder.jar", ctx = dxContext())
        open(root)
        // recorder is marked for deletion while still loaded, then picked again.
        trash("recorder"); waitTasks(1)
        noExit { pick("recorder.jar"); waitTasks(2) }

        // Reinstalling a package still in use writes recorder.jar but does not load it, and the
        // dialog asks for a restart to install it.
        val dialog = app.lastDialog as RestartDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.restart), text(dialog, android.R.id.title))
        assertEquals(String.format(app.getString(R.string.restart_to_install_format), "recorder"), text(dialog, android.R.id.message))
        assertTrue(File(plugins, "recorder.jar").exists())
        assertEquals(setOf("folder"), packages(root))

        val before = System.currentTimeMillis()
        // The restart button exits with status 0, which noExit turns into a SecurityException
        // carrying the status.
        val exit = assertThrows(SecurityException::class.java) { noExit { dialog.findViewById<View>(android.R.id.button1)!!.performClick() } }
        assertEquals("exit 0", exit.message)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC, alarm.type)
        // An RTC alarm about one second ahead is scheduled to start BootstrapActivity, bounded by
        // the times taken around the click.
        assertTrue(alarm.triggerAtTime in before + 1000..System.currentTimeMillis() + 1000)
        assertEquals(ComponentName(app.packageName, "com.uncopt.android.filebrowser.BootstrapActivity"), shadowOf(alarm.operation).savedIntent.component)
    }
}
