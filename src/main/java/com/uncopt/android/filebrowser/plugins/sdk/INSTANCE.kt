package com.uncopt.android.filebrowser.plugins.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Message
import android.preference.Preference
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.Toast

import com.uncopt.Logger
import com.uncopt.android.filebrowser.handler.*
import com.uncopt.android.filebrowser.sdk.Drawables
import com.uncopt.android.filebrowser.sdk.HoloPreferenceCategory
import com.uncopt.android.filebrowser.sdk.Ids
import com.uncopt.android.filebrowser.sdk.Item
import com.uncopt.android.filebrowser.sdk.ItemAdapter
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.filebrowser.sdk.PluginWrapper
import com.uncopt.android.filebrowser.sdk.*
import com.uncopt.android.filebrowser.sdk.Strings
import com.uncopt.android.filebrowser.sdk.SwitchPreference
import com.uncopt.android.task.PluginLoop
import com.uncopt.android.uri.Kind
import com.uncopt.android.uri.URI

import dalvik.system.DexClassLoader

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import java.util.jar.Attributes
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object INSTANCE {

    /**
     * Entry point with the same name and parameter types (Context, Application, AtomicInteger)
     * that setup and loadPlugin look up on every plugin's INSTANCE; for this object it builds the
     * root SdkPlugin.
     */
    fun init(context: Context, application: Application, id: AtomicInteger) : Plugin {
        return SdkPlugin(context, application, id)
    }

    /**
     * Exposed as getVersion() because it is a Kotlin property on an object; the loaders call that
     * getter by reflection and load a plugin only when it equals Plugin.SDK_VERSION.
     */
    val version = Plugin.SDK_VERSION

    /**
     * Short package names that have already had a DexClassLoader created in this process;
     * onFilePicked asks for a restart instead of loading a package found here. Nothing in this
     * object removes entries, so a plugin deleted and then picked again in the same process takes
     * the restart path.
     */
    private val mUsedPackages = Collections.synchronizedSet(HashSet<String>())
    /**
     * Joined with a short name to form the entry class, e.g. "ftp" gives
     * "com.uncopt.android.filebrowser.plugins.ftp.INSTANCE", and cut from getPackageName() by
     * length to get the short name back.
     */
    internal val packagePrefix = "com.uncopt.android.filebrowser.plugins."

    /**
     * Root plugin that owns the loaded plugins and forwards file operations to them; the
     * AtomicInteger it receives is passed unchanged to every plugin's init and also numbers the
     * RootItem objects it creates.
     */
    class SdkPlugin(val ctx: Context, val app: Application, val i: AtomicInteger) : Plugin {

        var mSortBy: Byte = Plugin.SORT_ALPHA

        /**
         * Searched in order by findPlugin, so when two plugins accept the same URI the one loaded
         * first wins; it is filled during setup and changed later only from task success()
         * callbacks.
         */
        val mPlugins: MutableList<Plugin> = ArrayList<Plugin>()

        /**
         * setup() copies files and loads classes on the thread that builds this object, so
         * construction waits for every enabled plugin to load.
         */
        init {
            PluginLoop.setup(app)
            setup()
        }

        fun startProxy() {
            app.startProxy()
        }

        override fun toString(pluginUri: String): String {
            return findPlugin(pluginUri)?.toString(pluginUri) ?: toString()
        }

        private fun setup() {

            val dxJar: File
            val assets = ctx.assets

            // openFd gives the asset's length, which is compared with the copied file to decide
            // whether to copy again; it only works for assets stored uncompressed in the APK.
            val fd = assets.openFd("dx.jar")
            val len = fd.length

            ctx.getDir("dex", Context.MODE_PRIVATE).let {
                dxJar = File(it, "dx.jar").apply {

                    // Copies only when the file is missing or its length differs from the asset's,
                    // so an unchanged dx.jar is kept from earlier launches.
                    if (exists() == false || length() != len) {

                        // createNewFile does nothing when the file already exists;
                        // FileOutputStream then truncates it before the copy.
                        createNewFile()

                        val input = fd.createInputStream()
                        val output = FileOutputStream(this)
                        input.copyTo(output)
                        output.close()
                        input.close()
                    }
                }
            }
            fd.close()

            val pluginDir = ctx.getDir("plugins", Context.MODE_PRIVATE)
            val odex: File

            ctx.getDir("odex", Context.MODE_PRIVATE).let {

                odex = it

                // Optimized output is wiped on every start, so each DexClassLoader below rebuilds
                // it for the jar it opens.
                odex.listFiles()?.let {
                    for (old in it) {
                        old.delete()
                    }
                }

                // Clears everything in the dex directory except dx.jar, which removes leftover
                // classes.dex, classes.jar or copied picks from an install that stopped partway.
                dxJar.parentFile.listFiles()?.let {
                    for (old in it) {
                        if (old.name != dxJar.name) {
                            old.delete()
                        }
                    }
                }
            }

            // Registered package names; each one matched by a jar on disk is removed below, so
            // what remains is registered but has no jar and is unregistered at the end.
            val list = Preferences.list(app)

            pluginDir.listFiles()?.let {
                for (f in it) {

                    // Lower-cased before parsing, e.g. "FTP-1.2.jar" gives "ftp", and "ftp.jar"
                    // gives "ftp" by cutting the four-character ".jar".
                    val name = f.name.toLowerCase()

                    if (name.endsWith(".jar")) {

                        val pkgname: String
                        val dashIndex = name.indexOf('-')
                        if (dashIndex == -1) {
                            pkgname = name.substring(0, name.length - 4)
                        } else {
                            pkgname = name.substring(0, dashIndex)
                        }

                        list.remove(pkgname)

                        val state = Preferences.getState(app, pkgname)

                        // TO_DELETE jars are removed here at startup, ENABLED ones are loaded, and
                        // a jar in any other state stays on disk without being loaded.
                        if (state == Preferences.State.TO_DELETE) {

                            f.delete()

                        } else if (state == Preferences.State.ENABLED) {

                            try {
                                val cl = DexClassLoader(f.canonicalPath, odex.canonicalPath, null, ctx.classLoader)
                                // Recorded as soon as a loader exists, before any later step can
                                // fail, so a package whose load failed still counts as used for
                                // the rest of the process.
                                mUsedPackages.add(pkgname)

                                val cls = cl.loadClass("${packagePrefix}$pkgname.INSTANCE")
                                val constructor = cls.getDeclaredConstructor()
                                // A Kotlin object's constructor is private, so it must be made
                                // accessible before newInstance can call it.
                                constructor.isAccessible = true
                                val instance = constructor.newInstance()

                                val getVersionMethod = instance.javaClass.getMethod("getVersion")
                                val version = getVersionMethod.invoke(instance) as Int

                                // Only an exact SDK version match is initialised; any other value,
                                // older or newer, takes the compatibility-error branch.
                                if (version == Plugin.SDK_VERSION) {
                                    val initMethod = instance.javaClass.getMethod("init", Context::class.java, Application::class.java, AtomicInteger::class.java)
                                    val plugin = initMethod.invoke(instance, ctx, app, i) as Plugin
                                    mPlugins.add(plugin)

                                } else {
                                    val errRes = ctx.getString(R.string.compatibility_error)
                                    try {
                                        // The format string receives the package name and the
                                        // version the plugin reported; an error while formatting
                                        // or showing is swallowed so the unregister below still
                                        // runs.
                                        val errMsg = String.format(errRes, pkgname, version)
                                        // The toast is shown only when getActivity returns an
                                        // activity, and runOnUiThread puts it on the UI thread
                                        // because setup may run elsewhere.
                                        val activity = getActivity(app)
                                        activity?.runOnUiThread(CompatibilityErrorToast(activity, errMsg))
                                        Logger.err(null, errMsg)

                                    } catch (_: Exception) {
                                    }

                                    // The third argument is true only when the jar could not be
                                    // deleted, the same value deletePlugin passes as its restart
                                    // flag.
                                    Preferences.remove(app, setOf(pkgname), !f.delete())
                                }

                            } catch (e: Exception) {
                                // Any reflection, class-loading or cast failure unregisters the
                                // package and tries to delete its jar, so a broken jar is not
                                // retried on the next start.
                                Logger.err(null, "Failed to load plugin: $pkgname", e)
                                Preferences.remove(app, setOf(pkgname), !f.delete())
                            }
                        }

                    } else {
                        // Anything in the plugins directory that is not a .jar is deleted.
                        f.delete()
                    }
                }
            }

            if (list.size > 0) {
                Preferences.remove(app, list, false)
            }
        }


        /**
         * Runnable carrying one error message to the UI thread, where Toast must be created.
         */
        private inner class CompatibilityErrorToast(private val activity: Activity, private val errMsg: String) : Runnable {

            override fun run() {
                Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show()
            }
        }


        override fun getContext(): Context {
            return ctx
        }

        override fun getApplication(): Application {
            return app
        }

        override fun getId(): AtomicInteger {
            return i
        }

        override fun getPackageName(): String {
            // Package of this object's own class; for loaded plugins callers cut packagePrefix
            // from the result, e.g. "com.uncopt.android.filebrowser.plugins.ftp" gives "ftp".
            return javaClass.`package`.name
        }

        override fun toString(): String {
            // Root URI of the plugin list; browse and getItem compare against it to decide when a
            // URI refers to this object itself.
            return "sdk://list/"
        }

        override fun getName(): String {
            return ctx.getString(R.string.app_label)
        }

        override fun exists(uri: String): String? {
            return findPlugin(uri)?.exists(uri)
        }

        override fun exists(parentUri: String, fileName: String): String? {
            return findPlugin(parentUri)?.exists(parentUri, fileName)
        }

        override fun listFiles(uri: String, sort: Comparator<String>?): List<String>? {
            return findPlugin(uri)?.listFiles(uri, sort)
        }

        override fun pipeIn(pipe: File, uri: String, su: Boolean, fork: Boolean) {
            findPlugin(uri)?.pipeIn(pipe, uri, su, fork)
        }

        override fun pipeOut(pipe: File, uri: String, su: Boolean) {
            findPlugin(uri)?.pipeOut(pipe, uri, su)
        }

        override fun setGroup(files: Set<String>, group: String, recursive: Boolean) {
            // The plugin that owns the first file in the set handles the whole set; an empty set
            // does nothing.
            if (files.size > 0) {
                findPlugin(files.iterator().next())?.setGroup(files, group, recursive)
            }
        }

        override fun setOwner(files: Set<String>, owner: String, recursive: Boolean) {
            if (files.size > 0) {
                findPlugin(files.iterator().next())?.setOwner(files, owner, recursive)
            }
        }

        override fun setPermissions(files: Set<String>, octal: String, recursive: Boolean) {
            if (files.size > 0) {
                findPlugin(files.iterator().next())?.setPermissions(files, octal, recursive)
            }
        }


        override fun browse(displayAs: Byte, sortBy: Byte, stackId: Int): ListAdapter {
            // Root listing, built from the shared mPlugins list rather than a copy.
            return RootAdapter(this, displayAs, sortBy, stackId, mPlugins)
        }

        override fun browse(item: Any, displayAs: Byte, sortBy: Byte, stackId: Int, adapter: ListAdapter?): ListAdapter {

            val uri = item.toString()
            val p: Plugin?

            if (URI.getKind(uri) == Kind.ARCHIVE || uri.indexOf('*') != -1) {
                p = PluginWrapper(getDefaultPlugin(app))
                return p.browse(item, displayAs, sortBy, stackId, adapter)

            } else {
                p = findPlugin(uri) ?: if (uri == toString()) this else throw RuntimeException()

                if (p == this) {
                    return browse(displayAs, sortBy, stackId)

                } else {
                    return p.browse(item, displayAs, sortBy, stackId, adapter)
                }
            }
        }

        override fun contains(uri: String): Boolean {
            if (uri.startsWith("sdk://") == false) {
                for (p in mPlugins) {
                    if (p.contains(uri)) {
                        return true
                    }
                }
                return false
            }
            return true
        }


        /**
         * Linear search that returns the first plugin whose contains() is true, or null when none
         * matches.
         */
        private fun findPlugin(uri: String): Plugin? {
            for (p in mPlugins) {
                if (p.contains(uri)) {
                    return p
                }
            }
            return null
        }


        override fun getItem(uri: String, stackId: Int?, fast: Boolean): Any {
            if (uri.indexOf('*') != -1) {
                return PluginWrapper(getDefaultPlugin(app)).getItem(uri, stackId, fast)

            } else {
                val item = findPlugin(uri) ?: if (uri == toString()) this else null
                if (item == this) {
                    // Each request for the root URI builds a new RootItem with a fresh number from
                    // incrementAndGet, so two calls never share one.
                    return RootItem(i.incrementAndGet())
                } else {
                    return item!!.getItem(uri, stackId, fast)
                }
            }
        }

        override fun paste(id: Long, stackId: Int, file: File, targetParentUri: String, fileName: String, sourceUriToDelete: String?): String? {
            return findPlugin(targetParentUri)?.paste(id, stackId, file, targetParentUri, fileName, sourceUriToDelete)
        }

        override fun paste(id: Long, stackId: Int, sourceUri: String, targetParentUri: String, fileName: String, cut: Boolean): String? {
            return findPlugin(targetParentUri)?.paste(id, stackId, sourceUri, targetParentUri, fileName, cut)
        }

        override fun createSearchAdapter(adapter: ListAdapter?, rootUri: String, stackId: Int, displayAs: Byte, sortBy: Byte): ListAdapter {
            // With no owning plugin, search gets an adapter with zero rows instead of null.
            return findPlugin(rootUri)?.createSearchAdapter(adapter, rootUri, stackId, displayAs, sortBy) ?: EmptyAdapter(this)
        }

        override fun search(adapter: ListAdapter, rootUri: String, constraint: String, isCaseSensitive: Boolean, searchTextInFile: Boolean, minSize: Long, maxSize: Long, from: Long, to: Long): Runnable {
            // With no owning plugin, the returned Runnable does nothing.
            return findPlugin(rootUri)?.search(adapter, rootUri, constraint, isCaseSensitive, searchTextInFile, minSize, maxSize, from, to) ?: Runnable { }
        }


        override fun createPreferences(uri: String, preferenceScreen: PreferenceScreen?): List<Preference> {

            // A URI owned by a plugin gets that plugin's own settings; only other URIs get the
            // install and switch list below.
            findPlugin(uri)?.let {
                return it.createPreferences(uri, preferenceScreen)
            }

            // Null when no screen is given; the preferences are still built and returned but not
            // attached to a screen.
            val context = preferenceScreen?.context
            val prefs = ArrayList<Preference>()

            val category = HoloPreferenceCategory(context, null)
            category.title = ctx.getString(R.string.installed_sdk_plugins)

            // Receives the jar picked by the user and installs it.
            val addPluginPref = object : Preference(context, null), PreferenceManager.OnActivityResultListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    // A null result, as when the pick is cancelled, is reported as not handled.
                    if (data == null) {
                        return false
                    }
                    onFilePicked(data, category)
                    return true
                }
            }
            addPluginPref.key = ctx.getString(R.string.add_plugin_pref)

            // Picker limited to this app's own package and the jar MIME type; the extra carries
            // the preference key.
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "application/java-archive"
            intent.`package` = app.packageName
            intent.putExtra("PREF_KEY", addPluginPref.key)

            addPluginPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                (category.context as? Activity)?.startActivityForResult(intent, 0)
                true
            }

            addPluginPref.title = ctx.getString(R.string.add_plugin)
            preferenceScreen?.addPreference(addPluginPref)
            preferenceScreen?.addPreference(category)

            prefs.add(addPluginPref)
            prefs.add(category)

            // Short names of the plugins loaded now; a registered package that is not among them
            // gets a switch that starts off.
            val plugins = HashSet<String>(4)

            for (p in mPlugins) {
                plugins.add(p.getPackageName().substring(packagePrefix.length))
            }

            val list = Preferences.list(app)

            for (pkg in list) {
                val pref = createSwitchPreference(pkg, category, plugins.contains(pkg))
                category.addPreference(pref)
            }

            return prefs
        }

        private fun createSwitchPreference(pkg: String, category: HoloPreferenceCategory, on: Boolean): SwitchPreference {

            // Switch labels are the app's yes and no strings in upper case.
            val yes = getStr(app, Strings.YES).toUpperCase()
            val no = getStr(app, Strings.NO).toUpperCase()

            return PluginSwitchPreference(this, category, no, pkg, yes, on, category.context, null)
        }

        internal fun deletePlugin(pref: SwitchPreference, category: HoloPreferenceCategory, pkg: String) {

            // The progress view is looked up in the parent of the preference's activity; when
            // either is missing, pre() and post() do nothing to the view.
            val id: Int = getId(app, Ids.SETTINGS_PROGRESS)
            val animationDrawable: AnimationDrawable = getDrawable(app, Drawables.PROGRESS_INDETERMINATE) as AnimationDrawable
            val fillDrawable: Drawable? = getDrawable(app, Drawables.PROGRESS_FILL)

            val msg = Message()
            msg.obj = object : SdkTaskObject() {

                override fun pre() {
                    val view = (pref.context as? Activity)?.parent?.findViewById<View>(id)

                    if (view != null && view is ImageView) {
                        view.setImageDrawable(animationDrawable)
                        animationDrawable.start()
                    }
                }

                override fun post(abort: Runnable?) {
                    animationDrawable.stop()
                    val view = (pref.context as? Activity)?.parent?.findViewById<View>(id)

                    if (view != null && view is ImageView) {
                        view.setImageDrawable(fillDrawable)
                    }
                }

                override fun run(): Any? {
                    val plugins = ctx.getDir("plugins", Context.MODE_PRIVATE)
                    val pluginJar = File(plugins, pkg + ".jar")
                    // Jars installed by onFilePicked are always stored as "<pkg>.jar", because
                    // getJarFromIntent names the copy that way and dexJar keeps the name.
                    return pluginJar.delete()
                }

                override fun success(a: Any) {
                    // A failed delete means the jar is still on disk, so the restart path is
                    // taken; a missing or non-Boolean result throws here.
                    val restart = (a as? Boolean)!!.not()

                    // Removes only the first loaded plugin with this short name; the break stops
                    // iteration right after removal, which avoids a
                    // ConcurrentModificationException.
                    for (item in mPlugins) {
                        if (item.getPackageName().substring(packagePrefix.length) == pkg) {
                            mPlugins.remove(item)
                            break
                        }
                    }
                    Preferences.remove(app, setOf(pkg), restart)
                    category.removePreference(pref)

                    // The restart dialog appears only when the jar could not be deleted now.
                    if (restart) {
                        restart(pref.context, false, pkg)
                    }
                }
            }

            msg.what = Plugin.MESSAGE_RUN_SETTINGS_TASK
            handle(app).sendMessage(msg)
        }

        private fun restart(context: Context?, install: Boolean, pkg: String) {
            context?.let {
                val title = ctx.getString(R.string.restart)

                // The same dialog serves install and uninstall; only the format string, which
                // takes the package name, differs.
                val id = if (install) R.string.restart_to_install_format else R.string.restart_to_uninstall_format

                val msg = String.format(ctx.getString(id), pkg)
                RestartDialog(it, msg, title).start(app)
            }
        }


        internal fun loadPlugin(pref: SwitchPreference, pkg: String) {

            val id: Int = getId(app, Ids.SETTINGS_PROGRESS)
            val animationDrawable: AnimationDrawable = getDrawable(app, Drawables.PROGRESS_INDETERMINATE) as AnimationDrawable
            val fillDrawable: Drawable? = getDrawable(app, Drawables.PROGRESS_FILL)

            val msg = Message()
            msg.obj = object : SdkTaskObject() {

                override fun pre() {
                    val view = (pref.context as? Activity)?.parent?.findViewById<View>(id)

                    if (view != null && view is ImageView) {
                        view.setImageDrawable(animationDrawable)
                        animationDrawable.start()
                    }
                }

                override fun post(abort: Runnable?) {
                    animationDrawable.stop()
                    val view = (pref.context as? Activity)?.parent?.findViewById<View>(id)

                    if (view != null && view is ImageView) {
                        view.setImageDrawable(fillDrawable)
                    }
                }

                override fun run(): Any? {
                    val plugins = ctx.getDir("plugins", Context.MODE_PRIVATE)
                    // Prefers any jar whose parsed package matches, e.g. "ftp-2.jar" for "ftp",
                    // and falls back to "ftp.jar"; a missing file makes run() return null.
                    val pluginJar = plugins.listFiles()?.firstOrNull { packageName(it.name) == pkg } ?: File(plugins, pkg + ".jar")
                    return if (pluginJar.exists()) loadPlugin(pluginJar) else null
                }

                override fun success(a: Any) {
                    // Any result that is not a Plugin turns the switch back off, as failure() also
                    // does.
                    if (a is Plugin) {
                        mPlugins.add(a)
                        Preferences.register(app, pkg)
                        mUsedPackages.add(pkg)
                        pref.checked = true
                    } else {
                        pref.checked = false
                    }
                }

                override fun failure(canceled: Boolean) {
                    pref.checked = false
                }
            }

            msg.what = Plugin.MESSAGE_RUN_SETTINGS_TASK
            handle(app).sendMessage(msg)
        }


        internal fun onFilePicked(intent: Intent, category: HoloPreferenceCategory) {

            val id: Int = getId(app, Ids.SETTINGS_PROGRESS)
            val animationDrawable: AnimationDrawable = getDrawable(app, Drawables.PROGRESS_INDETERMINATE) as AnimationDrawable
            val fillDrawable: Drawable? = getDrawable(app, Drawables.PROGRESS_FILL)

            val msg = Message()
            msg.obj = object : SdkTaskObject() {

                override fun pre() {
                    val view = (category.context as? Activity)?.parent?.findViewById<View>(id)

                    if (view != null && view is ImageView) {
                        view.setImageDrawable(animationDrawable)
                        animationDrawable.start()
                    }
                }

                override fun post(abort: Runnable?) {
                    animationDrawable.stop()
                    val view = (category.context as? Activity)?.parent?.findViewById<View>(id)

                    if (view != null && view is ImageView) {
                        view.setImageDrawable(fillDrawable)
                    }
                }

                // The result is a Plugin when newly loaded, Pair(0, pkg) when a jar for that
                // package already exists, Pair(1, pkg) when the package was loaded before in this
                // process, or null when the pick could not be copied or converted.
                override fun run(): Any? {
                    var pkg: String?
                    var o: Any? = null

                    getJarFromIntent(intent)?.let { jar ->

                        pkg = packageName(jar.name)

                        val plugins = ctx.getDir("plugins", Context.MODE_PRIVATE)

                        plugins.listFiles()?.let {
                            for (plugin in it) {
                                if (packageName(plugin.name) == pkg) {
                                    // Does not stop at the first match, but every match gives the
                                    // same Pair, so the result is unchanged.
                                    o = Pair(0, pkg)
                                }
                            }
                        }

                        if (o == null) {
                            // dexJar has already moved the converted jar into the plugins
                            // directory, so in the Pair(1) case it stays there for a later start
                            // instead of being loaded now.
                            dexJar(jar)?.let { pluginJar ->
                                o = if (mUsedPackages.contains(pkg)) {
                                    Pair(1, pkg)
                                } else
                                    loadPlugin(pluginJar)
                            }
                        }
                    }

                    return o
                }

                override fun success(a: Any) {
                    if (a is Plugin) {
                        // The short name comes from the loaded plugin's own package, not from the
                        // picked file's name.
                        val pkg = a.getPackageName().substring(packagePrefix.length)

                        mPlugins.add(a)
                        Preferences.register(app, pkg)
                        val pref = createSwitchPreference(pkg, category, true)
                        category.addPreference(pref)

                    } else if (a is Pair<*, *>) {

                        val err = a.first
                        val pkg = a.second

                        // 0 shows an already-installed toast; 1 opens the restart-to-install
                        // dialog; no other code is produced.
                        if (err == 0) {
                            Toast.makeText(ctx, ctx.getString(R.string.already_exist), Toast.LENGTH_SHORT).show()

                        } else if (err == 1) {
                            restart(category.context, true, pkg as String)
                        }
                    }
                }
            }

            msg.what = Plugin.MESSAGE_RUN_SETTINGS_TASK
            handle(app).sendMessage(msg)
        }

        /**
         * Returns null for dx.jar, in any case, and for non-jar names; otherwise the text before
         * the first '-', e.g. "ftp-2.jar" gives "ftp" and "ftp.jar" gives "ftp". Unlike setup, it
         * keeps the file name's original case.
         */
        private fun packageName(filename: String): String? {
            val lower = filename.toLowerCase()

            val pkg: String
            val dashIndex: Int

            if (lower == "dx.jar" || lower.endsWith(".jar") == false) {
                return null
            }

            dashIndex = filename.indexOf('-')
            if (dashIndex == -1) {
                pkg = filename.substring(0, filename.length - 4)
            } else {
                pkg = filename.substring(0, dashIndex)
            }

            return pkg
        }

        private fun getJarFromIntent(intent: Intent): File? {

            // The result intent must carry a data URI; a missing one throws.
            val uri = intent.data!!
            val resolver = app.contentResolver
            // Reads only the display name and size; a missing row, column, name or jar suffix
            // makes the method return null.
            resolver.query(uri, arrayOf(MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)?.use {

                if (it.moveToFirst()) {

                    val nameIndex = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                    if (nameIndex != -1) {

                        it.getString(nameIndex)?.let { filename ->

                            packageName(filename)?.let { pkg ->
                                val sizeIndex = it.getColumnIndex(MediaStore.MediaColumns.SIZE)

                                if (sizeIndex != -1) {

                                    val size = it.getLong(sizeIndex)

                                    // Files of 15 * 1024 * 1024 = 15,728,640 bytes or more are
                                    // refused.
                                    if (size < 15 * 1024 * 1024) {

                                        val dexDir = ctx.getDir("dex", Context.MODE_PRIVATE)
                                        val target = File(dexDir, "$pkg.jar")
                                        // The file must land directly in the dex directory; a
                                        // display name like "../x.jar" gives the package "../x",
                                        // which resolves one level up and is refused.
                                        if (target.canonicalFile.parentFile != dexDir.canonicalFile) {
                                            return null
                                        }

                                        val input = resolver.openInputStream(uri)!!

                                        dexDir.let {
                                            return target.apply {
                                                // If the output cannot be opened, the input is
                                                // closed and the error is thrown on out of run().
                                                val output = try {
                                                    FileOutputStream(this)
                                                } catch (e: Throwable) {
                                                    input.close()
                                                    throw e
                                                }

                                                try {
                                                    input.copyTo(output)
                                                    output.close()
                                                    input.close()

                                                } catch (e: Exception) {
                                                    output.close()
                                                    delete()
                                                    input.close()
                                                    return null
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null
        }


        // Converts a plain jar into a dex jar using the bundled dx tool.
        private fun dexJar(jar: File): File? {

            // Loads the dx tool's Main class from the copied dx.jar with its own class loader and
            // calls its static main(String[]) by reflection.
            val dex = ctx.getDir("dex", Context.MODE_PRIVATE)
            val dx = File(dex, "dx.jar")
            val odex = ctx.getDir("odex", Context.MODE_PRIVATE)
            val cl = DexClassLoader(dx.canonicalPath, odex.canonicalPath, null, ctx.classLoader)
            val cls = cl.loadClass("com.android.dx.command.Main")
            val m = cls.getMethod("main", Array<String>::class.java)

            val classes = File(dex, "classes.dex")

            // The output file is created first and deleted if dx fails; errors dx throws arrive
            // here wrapped by reflection and are logged.
            classes.createNewFile()
            try {
                m.invoke(null, arrayOf("--dex", "--verbose", "--output=${classes.canonicalPath}", jar.canonicalPath))

            } catch (e: Exception) {
                Logger.err(null, "Failed to dex jar: ${jar.name}", e)
                classes.delete()
                return null
            }

            val pluginJar = File(dex, "classes.jar")

            // Manifest for the new jar, carrying only the manifest version.
            val manifest = Manifest()
            manifest.mainAttributes?.also {
                it.put(Attributes.Name.MANIFEST_VERSION, "1.0")
            }

            val input = ZipInputStream(FileInputStream(jar))

            val dexJarOutput = JarOutputStream(FileOutputStream(pluginJar), manifest)

            try {
                // The dex output goes first, under the name a DexClassLoader looks for inside a
                // jar.
                val entry = JarEntry("classes.dex")
                entry.time = Date().time
                dexJarOutput.putNextEntry(entry)

                FileInputStream(classes).use {
                    it.copyTo(dexJarOutput)
                }
                dexJarOutput.closeEntry()

                var next: ZipEntry? = input.nextEntry
                while (next != null) {
                    val name = next.name

                    // Keeps only resource files: directory entries, META-INF content and .class
                    // files are dropped, e.g. "res/a.png" is kept and "com/x/A.class" is not.
                    if (name[name.length - 1] == '/' || name.startsWith("META-INF/") == true || name.endsWith(".class") == true) {
                        // skip

                    } else {
                        val resEntry = JarEntry(name)
                        resEntry.time = next.time
                        dexJarOutput.putNextEntry(resEntry)

                        try {
                            // ZipInputStream stops reading at the end of the current entry, so
                            // this copies exactly one resource.
                            input.copyTo(dexJarOutput)

                        } finally {
                            dexJarOutput.closeEntry()
                        }
                    }
                    next = input.nextEntry
                }

                dexJarOutput.close()
                input.close()

            } catch (e: Exception) {
                // Any failure removes the partial jar, the dex output and the picked copy, so a
                // retry starts from scratch.
                dexJarOutput.close()
                input.close()
                pluginJar.delete()
                classes.delete()
                jar.delete()
                return null
            }

            val plugins = ctx.getDir("plugins", Context.MODE_PRIVATE)
            // The result keeps the picked copy's name, "<pkg>.jar", and replaces any file of that
            // name in the plugins directory.
            val file = File(plugins, jar.name)

            if (file.exists()) {
                file.delete()
            }

            // Both directories come from getDir in the same app storage, so the file is moved by
            // rename rather than copied.
            pluginJar.renameTo(file)
            classes.delete()
            jar.delete()

            return file
        }


        private fun loadPlugin(dexJar: File): Plugin? {

            // Uses the same reflection path as setup, but does not touch mPlugins, mUsedPackages
            // or Preferences; callers do that in their success() callbacks.
            val odex = ctx.getDir("odex", Context.MODE_PRIVATE)
            val pkg = packageName(dexJar.name)

            try {
                val cl = DexClassLoader(dexJar.canonicalPath, odex.canonicalPath, null, ctx.classLoader)

                val cls = cl.loadClass("$packagePrefix$pkg.INSTANCE")
                val constructor = cls.getDeclaredConstructor()
                constructor.isAccessible = true
                val instance = constructor.newInstance()

                val getVersionMethod = instance.javaClass.getMethod("getVersion")
                val version = getVersionMethod.invoke(instance) as Int

                if (version == Plugin.SDK_VERSION) {
                    val initMethod = instance.javaClass.getMethod("init", Context::class.java, Application::class.java, AtomicInteger::class.java)
                    val plugin = initMethod.invoke(instance, ctx, app, i) as Plugin

                    return plugin

                } else {
                    // A version mismatch deletes the jar and returns null, with no message to the
                    // user.
                    dexJar.delete()
                }

            } catch (e: Exception) {
                Log.e(null, "Failed to load plugin: $pkg", e)
                dexJar.delete()
            }

            return null
        }


        override fun delete(uris: Collection<String>, recursive: Boolean): Any? {
            // An empty collection returns null; otherwise the owner of the first URI deletes all
            // of them.
            return if (uris.size > 0) {
                findPlugin(uris.iterator().next())?.delete(uris, recursive)
            } else null
        }

        override fun rm(uri: String, recursive: Boolean) {
            findPlugin(uri)?.rm(uri, recursive)
        }


        override fun execute(view: View, item: Any, adapter: ListAdapter) {
            val uri = item.toString()
            val plugin = findPlugin(uri)

            plugin?.execute(view, item, adapter)
        }

        override fun getView(item: Any, position: Int, convertView: View?, displayAs: Byte): View {
            // Throws when no loaded plugin accepts the item's URI.
            return findPlugin(item.toString())?.getView(item, position, convertView, displayAs)!!
        }

        override fun getViewType(item: Any, displayAs: Byte): Int {
            val uri = item.toString()

            for (p in mPlugins) {
                if (p.contains(uri)) {
                    return p.getViewType(item, displayAs)
                }
            }
            // View type 0 when no plugin accepts the item.
            return 0
        }

        override fun mkdir(rootUri: String, name: String): String? {
            return findPlugin(rootUri)?.mkdir(rootUri, name)
        }

        override fun mkfile(rootUri: String, name: String): String? {
            return findPlugin(rootUri)?.mkfile(rootUri, name)
        }

        override fun rename(itemUri: String, name: String): Any? {
            return findPlugin(itemUri)?.rename(itemUri, name)
        }

        override fun zip(id: Long, stackId: Int, rootUri: String, name: String, uris: Set<String>): Any? {
            return findPlugin(rootUri)?.zip(id, stackId, rootUri, name, uris)
        }

    }


    /**
     * Placeholder that allows nothing: not browsable, openable, executable or modifiable, with
     * time -1 and size 0.
     */
    private class DummyItem : Item {
        override fun getTime(): Long {
            return -1
        }

        override fun canExecute(): Boolean {
            return false
        }

        override fun canBrowse(): Boolean {
            return false
        }

        override fun canOpen(): Boolean {
            return false
        }

        override fun getSize(): Long {
            return 0
        }

        override fun canModify(parent: Any?): Boolean {
            return false
        }

        override fun canModifyContent(): Boolean {
            return false
        }
    }


    /**
     * Adapter with zero rows, used when search has no owning plugin; sorting, connecting and
     * updates do nothing.
     */
    private class EmptyAdapter(plugin: Plugin) : ItemAdapter(plugin, DummyItem(), 0, 0, 0) {

        override fun sort() {}

        override fun connect() {}

        override fun disconnect() {}

        override fun isEnabled(position: Int): Boolean {
            return true
        }

        override fun update(map: Map<String, String>?) {}

        /**
         * No row ever exists, so there is never an item to return.
         */
        override fun getRealItem(position: Int): Void? {
            return null
        }

        override fun getRealCount(): Int {
            return 0
        }
    }
}
