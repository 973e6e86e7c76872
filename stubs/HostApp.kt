// Stands in for the host file browser (not part of this project): its Application, which the
// plug-in reaches only by reflection (sdk/SdkMain.kt, handler/HandlerPackage.kt).
package com.uncopt.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.preference.Preference
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import com.uncopt.android.filebrowser.sdk.Drawables
import com.uncopt.android.filebrowser.sdk.Ids
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.filebrowser.sdk.PushTaskObject
import com.uncopt.android.task.TaskObject2
import com.uncopt.android.task.TaskPoolExecutor
import com.uncopt.android.task.TaskThreadFactory
import java.net.URLConnection
import java.util.concurrent.ThreadPoolExecutor

open class HostApp : Application() {

    /** The activity in front; the plug-in reads it through getActivity(). */
    @JvmField var activity: Activity? = null
    /** Plugins the host has loaded (the sdk INSTANCE root goes here); findPlugin and the provider search them. */
    val plugins = ArrayList<Plugin>()
    private val filePlugin = HostFilePlugin(this)

    // What the host received, for a test or the example to read.
    var lastAdapter: ListAdapter? = null
    var lastData: Bundle? = null
    var lastDialog: Dialog? = null
    var lastPreferencePlugin: Plugin? = null
    var lastPreferences: List<Preference>? = null
    var lastDropdown: Array<*>? = null
    var lastTaskResult: Any? = null
    @Volatile var tasksDone = 0
    var lastUpdate: List<Any?>? = null
    var lastCleared: Any? = null

    private val handler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) = receive(msg)
        }
    }

    private fun receive(msg: Message) {
        when (msg.what) {
            Plugin.MESSAGE_RUN_SETTINGS_TASK -> {
                val task = msg.obj as TaskObject2
                task.pre()
                normalThreads().execute {
                    val result = try { task.run() } catch (e: Exception) { null }
                    handler.post {
                        if (result != null) task.success(result) else task.failure(false)
                        task.post(null)
                        lastTaskResult = result
                        tasksDone++
                    }
                }
            }
            Plugin.MESSAGE_START_FRAGMENT -> {
                val task = msg.obj as PushTaskObject
                lastData = msg.data
                lastAdapter = task.run()
                task.success()
            }
            Plugin.MESSAGE_START_FRAGMENT_DIALOG -> { lastDialog = msg.obj as Dialog; lastDialog!!.show() }
            Plugin.MESSAGE_START_FRAGMENT_PREFERENCE -> {
                val plugin = msg.obj as Plugin
                lastPreferencePlugin = plugin
                lastPreferences = (activity as? SettingsActivity)?.open(plugin) ?: plugin.createPreferences(plugin.toString(), null)
            }
            Plugin.MESSAGE_DROPDOWN -> lastDropdown = msg.obj as Array<*>
        }
    }

    fun handle(): Handler = handler
    fun getActivity(): Activity? = activity
    fun getDefaultPlugin(): HostFilePlugin = filePlugin
    fun findPlugin(uri: String): Any? = plugins.firstOrNull { it.contains(uri) }
    fun clearFragment(adapter: ListAdapter) { lastCleared = adapter }
    fun clearFragment(stackId: Int, uri: String) { lastCleared = listOf(stackId, uri) }
    fun doProcessUpdate(id: Long, props: Map<*, *>, stackId: Int) { lastUpdate = listOf(id, props, stackId) }

    // The host builds its pools with the library's executor, whose hooks let an abort reach a running job.
    private fun pool(name: String, n: Int) = TaskPoolExecutor(n, TaskThreadFactory("UNCOPT_TASK_$name", Process.THREAD_PRIORITY_BACKGROUND))
    private val normal by lazy { pool("NORMAL", 2) }
    private val high by lazy { pool("HIGH", 2) }
    private val queue by lazy { pool("QUEUE", 1) }
    private val background by lazy { pool("BACKGROUND", 2) }
    fun normalThreads(): ThreadPoolExecutor = normal
    fun highThreads(): ThreadPoolExecutor = high
    fun queueThreads(): ThreadPoolExecutor = queue
    fun backgroundThreads(): ThreadPoolExecutor = background

    // Resources by ordinal (sdk/Strings, Ids, Layouts, Drawables, Dimensions, Typefaces).
    fun getStr(ord: Int): String = listOf("B", "Directories", "Files", "bookmarks", "Bookmark added", "Reset all",
        "Reset all settings?", "No results", "Rename", "Delete", "Reset", "sdk_plugins", "Yes", "No", "On", "Off")[ord]
    fun getId(ord: Int): Int = when (ord) {
        Ids.PREFERENCE_WIDGET_FRAME -> android.R.id.widget_frame
        Ids.PREFERENCE_SUMMARY -> android.R.id.summary
        else -> 0x7e0f0000 + ord // shaped like a resource id, so View.setTag(key, ...) takes it
    }
    fun getDimension(ord: Int): Int = 40
    fun getTypeface(ord: Int): Typeface = Typeface.DEFAULT
    fun getLayoutId(ord: Int): Int = frameworkLayout(ord)
    fun getLayout(ord: Int, container: ViewGroup?): View = layout(container?.context ?: this, ord)
    fun getDrawable(ord: Int, dipSize: Int): Drawable = drawable(ord, Math.round(dipSize * resources.displayMetrics.density))
    fun getFileIconResOrd(uri: String): Int = if (uri.endsWith("/")) Drawables.IC_FOLDER else Drawables.IC_FILE
    fun isPickValid(uri: String, mimeType: String): Boolean {
        val type = URLConnection.guessContentTypeFromName(uri) ?: ""
        return uri.endsWith("/") || mimeType == "*/*" || type == mimeType ||
            (mimeType.endsWith("/*") && type.startsWith(mimeType.dropLast(1)))
    }

    // Context.getDrawable(int), getColor(int), getColorStateList(int) are final and ask getResources().
    private val ordinalResources: Resources by lazy { OrdinalResources(super.getResources()) }
    override fun getResources(): Resources = ordinalResources
}

/** The host's own file plugin, to which archive and `*` uris go: it records the call and answers plainly. */
class HostFilePlugin(private val app: Application) {
    @Volatile var lastCall: List<Any?>? = null

    fun getItem(uri: String, stackId: Int?, fast: Boolean): Any { lastCall = listOf("getItem", uri, stackId, fast); return uri }
    fun browse(item: Any, displayAs: Byte, sortBy: Byte, stackId: Int, adapter: ListAdapter?): ListAdapter {
        lastCall = listOf("browse", item, displayAs, sortBy, stackId, adapter)
        return android.widget.ArrayAdapter(app, android.R.layout.simple_list_item_1, listOf(item.toString()))
    }
    fun getViewType(item: Any, displayAs: Byte): Int { lastCall = listOf("getViewType", item, displayAs); return Plugin.VIEW_TYPE_SIMPLE }
    fun getView(item: Any, position: Int, convertView: View?, displayAs: Byte): View {
        lastCall = listOf("getView", item, position, convertView, displayAs)
        return android.widget.TextView(app).apply { text = item.toString() }
    }
    fun paste(id: Long, stackId: Int, sourceUri: String, targetParentUri: String, fileName: String, cut: Boolean): String? {
        lastCall = listOf("paste", id, stackId, sourceUri, targetParentUri, fileName, cut)
        return targetParentUri + fileName
    }
}
