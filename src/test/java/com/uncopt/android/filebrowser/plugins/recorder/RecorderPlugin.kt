// Test-only SDK plugin "recorder" for the plugin manager tests: INSTANCE loads it from plugins/recorder.jar.
// It owns the rec://, smb:// and ftp:// uris, lists the root items `roots` and records each other Plugin call.
package com.uncopt.android.filebrowser.plugins.recorder

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import com.uncopt.android.filebrowser.sdk.Item
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.host.HostApp
import org.robolectric.Robolectric
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.uncopt.android.filebrowser.plugins.sdk.INSTANCE as Sdk

/** The host's part: an activity in front, the given jars in plugins/, then the sdk INSTANCE initialised (as in a new process). */
fun sdkRoot(app: HostApp, vararg jars: String, ctx: Context = app, version: Int = Plugin.SDK_VERSION): Sdk.SdkPlugin {
    // An activity is built only when the host has none; otherwise the existing one is reused.
    if (app.activity == null) app.activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    (Sdk::class.java.getDeclaredField("mUsedPackages").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
    // Together with the cleared package set, this resets whatever earlier calls left behind.
    INSTANCE.version = version; INSTANCE.roots = listOf("rec://root/"); INSTANCE.calls.clear()
    // Each jar is a zip holding only an empty entry named after the jar.
    for (j in jars) ZipOutputStream(File(app.getDir("plugins", 0), j).outputStream()).use { it.putNextEntry(ZipEntry("$j.txt")) }
    // The root plugin returned by init replaces whatever app.plugins held before.
    return (Sdk.init(ctx, app, AtomicInteger()) as Sdk.SdkPlugin).also { app.plugins.clear(); app.plugins.add(it) }
}

/**
 * State shared by all proxies. Tests set version and roots and read calls, which lasts until
 * sdkRoot clears it.
 */
object INSTANCE {
    var version = Plugin.SDK_VERSION
    var roots = listOf("rec://root/")
    val calls = ArrayList<List<Any?>>()

    /**
     * Dispatches on the method name only, so overloads share one answer. toString with no
     * arguments gives the list uri while toString(uri) is recorded, and browse is answered from
     * roots only in its three-argument form.
     */
    fun init(ctx: Context, app: Application, id: AtomicInteger): Plugin = proxy(Plugin::class.java) { m, a ->
        when (m.name) {
            "contains" -> listOf("rec:", "smb:", "ftp:").any { (a[0] as String).startsWith(it) }
            "getPackageName" -> javaClass.`package`.name
            "getApplication", "getContext" -> app
            "getId" -> id
            "toString" -> if (a.isEmpty()) "rec://list/" else record(m, a, app)
            "browse" -> if (a.size == 3) ArrayAdapter(app, 0, roots.map { r -> proxy(Item::class.java) { m, _ -> if (m.name == "toString") r else answer(m, app) } }) else record(m, a, app)
            else -> record(m, a, app)
        }
    }

    /**
     * Stores the method name followed by the arguments, the shape the routing test compares.
     */
    private fun record(m: Method, a: List<Any?>, app: Application): Any? {
        calls.add(listOf(m.name) + a)
        return answer(m, app)
    }

    /**
     * Derives the return value from the declared type alone. Falling back to the method name lets
     * a test match a String result with the call it made.
     */
    private fun answer(m: Method, app: Application): Any? = when (m.returnType) {
            Int::class.java -> Plugin.VIEW_TYPE_COMPLEX
            Long::class.java -> 0L
            Boolean::class.java -> false
            ListAdapter::class.java -> ArrayAdapter<String>(app, 0)
            View::class.java -> View(app)
            Runnable::class.java -> Runnable {}
            List::class.java -> listOf(m.name)
            Void.TYPE -> null
            else -> m.name
        }

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(c: Class<T>, f: (Method, List<Any?>) -> Any?): T = Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { p, m, a ->
        when (m.name) { "equals" -> p === a[0]; "hashCode" -> System.identityHashCode(p); else -> f(m, a?.toList() ?: emptyList()) }
    } as T
}
