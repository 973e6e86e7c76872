package com.uncopt.android.filebrowser.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.uncopt.android.task.PluginLoop
import com.uncopt.android.task.TaskObject
import com.uncopt.host.HostApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Issue 6: loads the sdk INSTANCE with the example folder plugin as the host does, and runs tasks on PluginLoop. */
object Issue6Setup {
    val app get() = RuntimeEnvironment.getApplication() as HostApp
    val dir: File get() = app.getDir("folder", Context.MODE_PRIVATE)

    fun root(): Plugin {
        app.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZipOutputStream(File(app.getDir("plugins", Context.MODE_PRIVATE), "folder.jar").outputStream()).use { it.putNextEntry(ZipEntry("folder.txt")) }
        val cls = Class.forName("com.uncopt.android.filebrowser.plugins.sdk.INSTANCE")
        val instance = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        check(cls.getMethod("getVersion").invoke(instance) == Plugin.SDK_VERSION)
        val root = cls.getMethod("init", Context::class.java, Application::class.java, AtomicInteger::class.java)
            .invoke(instance, app, app, AtomicInteger()) as Plugin
        app.plugins.add(root)
        return root
    }

    fun uri(f: File) = "folder://" + f.absolutePath + if (f.isDirectory) "/" else ""

    fun await(ms: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Submits the task as the host does; gives what reached success, or null when it went to failure. */
    fun run(task: Any?): String? {
        val t = task as TaskObject
        var result: String? = null
        var done = false
        PluginLoop.loop.submitTaskObject(object : TaskObject by t {
            override fun success(s: String) { result = s; t.success(s) }
            override fun post(abort: Runnable?) { t.post(abort); done = true }
        })
        await { done }
        return result
    }
}
