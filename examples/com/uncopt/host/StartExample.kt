/*
 * Runs as a Robolectric test that plays the host: it sets up an activity, writes a jar into the
 * private plugins directory, then loads an INSTANCE class by name and calls its constructor,
 * getVersion and init in that order. The returned Plugin is added to the app's list and browsed
 * for its top entries. Two sample entries are then written into the folder directory and the first
 * entry is browsed again. It ends by creating a file through the plugin and checking that it
 * exists.
 */
package com.uncopt.host

import android.app.Activity
import android.app.Application
import android.content.Context
import com.uncopt.android.filebrowser.sdk.Item
import com.uncopt.android.filebrowser.sdk.Plugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The start: does the host's part under Robolectric and loads the sdk plug-in as the host does.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class StartExample {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as HostApp
        // setup() takes the activity through create, start and resume, so the host has a live
        // activity before any plugin code runs.
        app.activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The example plugin's jar; its classes come from the class path.
        ZipOutputStream(File(app.getDir("plugins", Context.MODE_PRIVATE), "folder.jar").outputStream()).use {
            it.putNextEntry(ZipEntry("folder.txt"))
        }

        // Loaded the way the host loads it: no-arg constructor, getVersion, init.
        val cls = Class.forName("com.uncopt.android.filebrowser.plugins.sdk.INSTANCE")
        // A Kotlin object has a private constructor, so isAccessible is needed before newInstance
        // can call it.
        val instance = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val version = cls.getMethod("getVersion").invoke(instance) as Int
        println("sdk plug-in version $version, host SDK ${Plugin.SDK_VERSION}")
        val root = cls.getMethod("init", Context::class.java, Application::class.java, AtomicInteger::class.java)
            .invoke(instance, app, app, AtomicInteger()) as Plugin
        app.plugins.add(root)

        val list = root.browse(Plugin.DISPLAY_AS_LIST, Plugin.SORT_ALPHA, 0)
        println("$root lists ${list.count} plugin(s):")
        for (i in 0 until list.count) println("  ${list.getItem(i)}")

        val dir = app.getDir("folder", Context.MODE_PRIVATE)
        File(dir, "notes.txt").writeText("hello")
        File(dir, "photos").mkdir()
        // The sample files are written before this browse, so the second listing can include
        // notes.txt and photos.
        val folderUri = list.getItem(0).toString()
        val folder = root.browse(root.getItem(folderUri, 0, false), Plugin.DISPLAY_AS_LIST, Plugin.SORT_ALPHA, 0, list)
        println("$folderUri holds:")
        for (i in 0 until folder.count) println("  ${folder.getItem(i)} (${(folder.getItem(i) as Item).getSize()} bytes)")

        println("created ${root.mkfile(folderUri, "new.txt")}")
        println("exists: ${root.exists(folderUri + "new.txt")}")
    }
}
