/*
 * Builds the host world the plugin tests run in. The Robolectric HostApp gets a started activity,
 * and an empty folder.jar is placed in its "plugins" directory. The plugin entry class is then
 * loaded by name, its version is checked, and init is called reflectively. The resulting root is
 * registered in app.plugins, and its only child is the folder plugin, whose files live in dir.
 * ExtraInfo adds the features the example info lacks, and idleMainUntil drives the main looper for
 * results that arrive later.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ListAdapter
import com.uncopt.android.uri.URI
import android.os.Looper
import com.uncopt.android.filebrowser.plugins.sdk.INSTANCE
import com.uncopt.host.HostApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipOutputStream

/** The host stand-in, INSTANCE loaded as the host does, and the example folder plugin under it. */
class HostSetup(activity: Class<out Activity> = Activity::class.java, intent: Intent? = null) {
    /**
     * The test classes run with HostApp as their application, so this cast holds.
     */
    val app = RuntimeEnvironment.getApplication() as HostApp
    val dir: File
    val root: Plugin
    val folder: SdkPlugin

    init {
        // setup() drives the activity through its lifecycle to resumed; the activity is stored on
        // the app for code that needs one.
        app.activity = Robolectric.buildActivity(activity, intent).setup().get()
        // Writes a valid zip with no entries before init runs.
        ZipOutputStream(File(app.getDir("plugins", Context.MODE_PRIVATE), "folder.jar").outputStream()).close()
        dir = app.getDir("folder", Context.MODE_PRIVATE)
        val cls = Class.forName("com.uncopt.android.filebrowser.plugins.sdk.INSTANCE")
        // Making the constructor accessible lets it be called even when it is not public.
        val instance = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // check throws IllegalStateException, stopping setup, when the loaded code reports a
        // version other than Plugin.SDK_VERSION.
        check(cls.getMethod("getVersion").invoke(instance) == Plugin.SDK_VERSION)
        root = cls.getMethod("init", Context::class.java, Application::class.java, AtomicInteger::class.java)
            .invoke(instance, app, app, AtomicInteger()) as Plugin
        app.plugins.add(root)
        // single() throws unless the root holds exactly one child plugin, and the cast requires
        // that child to be an SdkPlugin.
        folder = (root as INSTANCE.SdkPlugin).mPlugins.single() as SdkPlugin
    }

    /**
     * Paths are relative to dir.
     */
    fun uri(path: String) = TaskSetup.uri(File(dir, path))

    /** Browses a folder as the host does: the root's item for the uri, then browse. */
    fun browse(path: String = "", displayAs: Byte = Plugin.DISPLAY_AS_LIST, sortBy: Byte = Plugin.SORT_ALPHA) =
        root.browse(root.getItem(uri(path), 0, false), displayAs, sortBy, 1, null) as SdkItemAdapter

    /** Runs the main looper until done() holds, at most 5 s. */
    fun idleUntil(done: () -> Boolean) = idleMainUntil(5000, done)
}

/** Runs the main looper until done() holds, at most ms milliseconds; tells whether it held. */
fun idleMainUntil(ms: Long, done: () -> Boolean): Boolean {
    // The deadline is absolute, so the time spent in idle() counts toward ms.
    val end = System.currentTimeMillis() + ms
    // do-while checks done at least once, even when ms is 0; each round idles the looper, tests
    // done, then sleeps 5 ms, so 5000 ms allows at most about a thousand rounds.
    do { shadowOf(Looper.getMainLooper()).idle(); if (done()) return true; Thread.sleep(5) } while (System.currentTimeMillis() < end)
    // False means the deadline passed with done still false.
    return false
}

/** An info with what the example lacks: .png thumbnails, a bitmap icon, RunnableOnUIThread for ".ui" items. */
class ExtraInfo(private val bitmap: Bitmap? = null) : SdkPluginInfo() {
    /**
     * Each run records the item and the thread it ran on, so UI-thread runs can be told from
     * others.
     */
    val ran = ArrayList<Pair<String, Thread>>()
    override fun getName() = "Extra"
    override fun getScheme() = "extra"
    override fun getBitmap() = bitmap
    /**
     * Folders get a trailing slash, matching the folder uris elsewhere.
     */
    fun uri(f: File) = URI.fromPath(getScheme(), null, f.absolutePath + if (f.isDirectory) "/" else "")
    /**
     * The query is stripped before the path is read; !! throws when the uri has no file path.
     */
    private fun file(uri: String) = File(URI.getFilePath(URI.stripQuery(uri))!!)
    /**
     * Null when the uri is not a readable folder, because File.listFiles gives null there.
     */
    override fun listFiles(plugin: SdkPlugin, uri: String) = file(uri).listFiles()?.mapTo(ArrayList()) { getItem(plugin, uri(it)) }
    override fun exists(plugin: SdkPlugin, uri: String) = file(uri).exists()
    override fun getItem(plugin: SdkPlugin, uri: String) = ItemBuilder(plugin, ItemTypes.FULL).createItem(uri)
    override fun getThumbnail(plugin: SdkPlugin, item: FastSortItem) = if (item.toString().endsWith(".png")) ColorDrawable(Color.RED) else null
    override fun execute(plugin: SdkPlugin, context: Context, item: FastSortItem, adapter: ListAdapter): Runnable {
        val record = { ran.add(item.toString() to Thread.currentThread()); Unit }
        // Only names ending in ".ui" get a RunnableOnUIThread; all others get a plain Runnable
        // doing the same recording.
        return if (item.toString().endsWith(".ui")) object : RunnableOnUIThread { override fun run() = record() } else Runnable(record)
    }
    /**
     * A fresh SdkPlugin over this info, with the app as both context arguments.
     */
    fun plugin(app: Application) = SdkPlugin(app, app, AtomicInteger(), this)
}
