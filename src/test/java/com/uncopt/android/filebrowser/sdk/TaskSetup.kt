/*
 * Holds shared helpers for the task tests. The app and its private "folder" directory come from
 * Robolectric's application, root builds a fresh HostSetup plugin, and uri turns a File into a
 * folder URI. await polls the main looper with a deadline. run submits a task to PluginLoop and
 * waits for it to finish, wrapped so the helper can record what reached success.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import com.uncopt.android.task.PluginLoop
import com.uncopt.android.task.TaskObject
import com.uncopt.host.HostApp
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Runs a plugin's tasks on PluginLoop as the host does, over the host set up by HostSetup. */
object TaskSetup {
    val app get() = RuntimeEnvironment.getApplication() as HostApp
    /**
     * getDir creates the directory if needed and returns the same path on every call.
     */
    val dir: File get() = app.getDir("folder", Context.MODE_PRIVATE)

    fun root(): Plugin = HostSetup().root

    fun uri(f: File) = "folder://" + f.absolutePath + if (f.isDirectory) "/" else ""

    /**
     * If cond does not hold within ms, check throws IllegalStateException("timed out").
     */
    fun await(ms: Long = 10000, cond: () -> Boolean) = check(idleMainUntil(ms, cond)) { "timed out" }

    /** Submits the task as the host does; gives what reached success, or null when it went to failure. */
    fun run(task: Any?): String? {
        // A value that is not a TaskObject fails here with ClassCastException.
        val t = task as TaskObject
        var result: String? = null
        var done = false
        // Every method delegates to t. success records the string before passing it on, and post
        // sets done only after t's own post has run.
        PluginLoop.loop.submitTaskObject(object : TaskObject by t {
            override fun success(s: String) { result = s; t.success(s) }
            override fun post(abort: Runnable?) { t.post(abort); done = true }
        })
        await { done }
        // This is null when success was never called, which happens when the task went to failure.
        return result
    }
}
