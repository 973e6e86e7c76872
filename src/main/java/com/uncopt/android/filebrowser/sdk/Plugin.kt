/*
 * Defines the contract a file-browser backend implements: it maps uri strings to items, builds
 * list adapters and views, and performs file operations. Most members are abstract, but several
 * defaults are built only from string handling and other members. parentUri works purely on the
 * uri text. newFile, newFolder and delete wrap the abstract mkfile, mkdir and rm in a TaskObject
 * whose run does the work and whose other callbacks do nothing. The stream form of zip gathers
 * uris through listFiles and writes each one under baseUri into a ZipOutputStream.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Application
import android.content.Context
import android.net.Uri
import android.preference.Preference
import android.preference.PreferenceScreen
import android.view.View
import android.widget.ListAdapter

import com.uncopt.Logger
import com.uncopt.android.task.TaskObject
import com.uncopt.android.uri.URI

import java.io.File
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

interface Plugin {
    fun getPackageName(): String
    fun getApplication(): Application
    fun getContext(): Context
    val messageDelay get() = 5000L
    fun getId(): AtomicInteger

    /**
     * By default the plugin claims a single uri, its own toString() text.
     */
    fun getPluginUris(): Array<String> = arrayOf(toString())
    fun getName(): String

    fun getViewType(item: Any, displayAs: Byte = DISPLAY_AS_LIST): Int

    /**
     * Get an item from the uri.
     * @param uri reference to a file
     */
    fun getItem(uri: String, stackId: Int?, fast: Boolean): Any

    fun browse(displayAs: Byte, sortBy: Byte, stackId: Int): ListAdapter

    fun browse(item: Any, displayAs: Byte, sortBy: Byte, stackId: Int, adapter: ListAdapter?): ListAdapter

    fun getView(item: Any, position: Int, convertView: View?, displayAs: Byte = DISPLAY_AS_LIST): View

    fun execute(view: View, item: Any, adapter: ListAdapter)

    fun contains(uri: String): Boolean

    /**
     * Returns the parent uri; a top-level entry maps to the scheme's list uri, and a root has no parent (null).
     */
    fun parentUri(uri: String): String? = with(URI.stripQuery(uri)){
        // i is the first colon, or -1 when stripQuery yields null, and both cases return null
        // below.
        val i = this?.indexOf(':') ?: -1
        if (this == null || i == -1) null
        else {
            val implicitScheme = this.substring(0, i)
            val subUri = this.substring(i + 3)
            // The root "/" and the listing "list/" are top of the hierarchy and have no parent.
            if (subUri == "/" || subUri == "list/") null
            else {
                val l = subUri.length
                // Searching from l - 2 skips a trailing slash, so for "/sdcard/a/" (l = 10) p is
                // 7, the slash before "a".
                var p = subUri.lastIndexOf('/', l - 2)
                val isRoot = p < 0 || subUri.indexOf('/') == l - 1
                if (isRoot) {
                    val j = implicitScheme.indexOf('-')
                    if (j >= 0) implicitScheme.substring(0, j) + "-0://list/" else "$implicitScheme://list/"
                } else {
                    // Keeps the slash, so "/sdcard/a/" yields parent "/sdcard/".
                    p++
                    var parentUri = subUri.substring(0, p)
                    if (parentUri.endsWith("*/")) parentUri = parentUri.substring(0, parentUri.length - 2)
                    "$implicitScheme://$parentUri"
                }
            }
        }
    }

    /**
     * Readable name for a plugin uri; defaults to toString().
     */
    fun toString(pluginUri: String) = toString()

    fun rename(itemUri: String, name: String): Any?
    fun newFile(rootUri: String, name: String): Any? =
        object : TaskObject {
            // run returns mkfile's result; the other callbacks are empty, so outcome handling
            // rests with whoever runs the task.
            override fun run() = mkfile(rootUri, name)
            override fun abort() {}
            override fun failure(canceled: Boolean) {}
            override fun post(abort: Runnable?) {}
            override fun pre() {}
            override fun success(s: String) {}
        }

    fun mkfile(rootUri: String, name: String): String?
    fun newFolder(rootUri: String, name: String) : Any? =
        object : TaskObject {
            // Same empty-callback wrapper as newFile, delegating to mkdir.
            override fun run() = mkdir(rootUri, name)
            override fun abort() {}
            override fun failure(canceled: Boolean) {}
            override fun post(abort: Runnable?) {}
            override fun pre() {}
            override fun success(s: String) {}
        }

    fun mkdir(rootUri: String, name: String): String?
    fun delete(uris: Collection<String>, recursive: Boolean = true): Any? =
        object : TaskObject {
            override fun run(): String {
                // rm is called per uri in collection order; "success" is returned only if no call
                // throws, since an exception ends the loop and leaves run.
                uris.forEach { rm(it, recursive) }
                return "success"
            }
            override fun abort() {}
            override fun failure(canceled: Boolean) {}
            override fun post(abort: Runnable?) {}
            override fun pre() {}
            override fun success(s: String) {}
        }

    fun rm(uri: String, recursive: Boolean)
    fun paste(id: Long, stackId: Int, file: File, targetParentUri: String, fileName: String, sourceUriToDelete: String?): String?
    fun paste(id: Long, stackId: Int, sourceUri: String, targetParentUri: String, fileName: String, cut: Boolean): String?

    /**
     * Create an archive (zip).
     */
    fun zip(id: Long, stackId: Int, rootUri: String, name: String, uris: Set<String>): Any?
    fun listFiles(uri: String, sort: Comparator<String>? = Comparators.getSearchComparator()): List<String>?
    fun exists(uri: String): String?
    fun exists(parentUri: String, fileName: String): String? {
        // The name is percent-encoded and appended directly, so the parent uri must already end
        // with its separator; "a b" is appended as "a%20b".
        with(URI.stripQuery(parentUri) + Uri.encode(fileName)){
            return exists(this)
        }
    }

    fun setOwner(files: Set<String>, owner: String, recursive: Boolean)
    fun setGroup(files: Set<String>, group: String, recursive: Boolean)
    fun setPermissions(files: Set<String>, octal: String, recursive: Boolean)
    fun pipeOut(pipe: File, uri: String, su: Boolean)
    fun pipeIn(pipe: File, uri: String, su: Boolean, fork: Boolean)
    fun zip(id: Long, stackId: Int, application: Application, out: OutputStream, baseUri: String, uris: Set<String>) {
        // The content resolver supplies openInputStream for the file entries below.
        with(application.contentResolver!!){
            val tree: MutableSet<String> = hashSetOf()
            // Collecting into a hash set drops uris listed by more than one selection, but makes
            // entry order unspecified.
            uris.forEach { listFiles(it)?.let{ a -> tree.addAll(a) } }

            val zip = ZipOutputStream(out)
            // Entries are deflated at level 7, between the default and maximum compression.
            zip.setMethod(ZipOutputStream.DEFLATED)
            zip.setLevel(7)
            // Entry names are cut from each file path by this prefix length, so every included
            // path must start with p.
            val p = URI.getFilePath(URI.stripQuery(baseUri))!!
            tree.forEach { url: String ->
                if (URI.childOf(baseUri, url)) {
                    processUpdt(this@Plugin.getApplication(), id, hashMapOf("sourceUri" to url), stackId)

                    val sp = URI.getFilePath(URI.stripQuery(url))!!
                    // With p "/sdcard/" the path "/sdcard/a/b.txt" becomes "a/b.txt"; baseUri
                    // itself gives an empty name and is skipped.
                    val rel = sp.substring(p.length)
                    if (rel.isEmpty()) return@forEach

                    // A trailing slash marks a directory, written as an entry with no data.
                    if (rel[rel.length - 1] == '/') {
                        zip.putNextEntry(ZipEntry(rel))
                        zip.closeEntry()
                    } else {
                        try {
                            // Any failure opening or copying one file is logged and that file is
                            // left out, while the archive continues.
                            val i = openInputStream(Uri.parse(application.wrapContentUri(url)))!!
                            zip.putNextEntry(ZipEntry(rel))
                            try {
                                // Transfer bytes from the inputStream to the ZIP file
                                val bytes = ByteArray(1024)
                                var length: Int
                                // Copies in 1024-byte blocks until read returns -1; a zero-length
                                // read writes nothing.
                                do {
                                    length = i.read(bytes, 0, bytes.size)
                                    if (length > 0) zip.write(bytes, 0, length)
                                } while (length >= 0)
                            } finally {
                                // Runs even when the copy throws, so the entry is closed before
                                // the next putNextEntry and the input stream is released.
                                zip.closeEntry()
                                i.close()
                            }
                        } catch (e: Exception) {
                            Logger.err(null, "Failed to add file $rel to zip.", e)
                        }
                    }
                }
            }
            // Closing the ZipOutputStream writes the central directory and also closes out.
            zip.close()
        } }

    fun search(adapter: ListAdapter, rootUri: String, constraint: String, isCaseSensitive: Boolean = false, searchTextInFile: Boolean = false, minSize: Long = -1, maxSize: Long = -1, from: Long = -1, to: Long = -1): Runnable
    fun createPreferences(uri: String, preferenceScreen: PreferenceScreen?): List<Preference>

    /**
     * Returns true only when an adapter is given and its isSelectable reports true; null gives
     * false.
     */
    fun isSelectable(adapter: ListAdapter?): Boolean = adapter?.isSelectable() == true

    /**
     * By default sorting is allowed for every uri.
     */
    fun canSort(uri: String): Boolean = true
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun createSearchAdapter(adapter: ListAdapter?, rootUri: String, stackId: Int, displayAs: Byte, sortBy: Byte): ListAdapter

    /**
     * Default set of characters that names are checked against, covering the slash, backslash,
     * colon, quote, wildcards and tab and line breaks.
     */
    fun getIllegalCharacters() = "/\n\r\t`?*\\<>|\":"
    companion object {
        /**
         * Message codes are consecutive hex values, with 0x1d21 left out.
         */
        const val MESSAGE_REMOVE_FRAGMENT = 0x1d1c
        const val MESSAGE_START_FRAGMENT_PREFERENCE = 0x1d1d
        const val MESSAGE_START_FRAGMENT_DIALOG = 0x1d1e
        const val MESSAGE_START_FRAGMENT = 0x1d1f
        const val MESSAGE_DROPDOWN = 0x1d20
        const val MESSAGE_RUN_SPINNER_TASK = 0x1d22
        const val MESSAGE_RUN_SETTINGS_TASK = 0x1d23

        const val VIEW_TYPE_LABEL:Int = 0
        const val VIEW_TYPE_SIMPLE:Int = 1
        const val VIEW_TYPE_NORMAL:Int = 2
        const val VIEW_TYPE_COMPLEX:Int = 3
        const val VIEW_TYPE_SPECIAL:Int = 4

        /**
         * Codes 0 and 1 are the normal list and grid modes; 2 and 3 are their search counterparts.
         */
        const val DISPLAY_AS_LIST: Byte = (0)
        const val DISPLAY_AS_GRID: Byte = (1)
        const val DISPLAY_AS_SEARCH_LIST: Byte = (2)
        const val DISPLAY_AS_SEARCH_GRID: Byte = (3)

        /**
         * Each sort criterion has an even code, with its reversed variant at the next odd code.
         */
        const val SORT_ALPHA: Byte = (0)
        const val SORT_ALPHA_REV: Byte = (1)
        const val SORT_SIZE: Byte = (2)
        const val SORT_SIZE_REV: Byte = (3)
        const val SORT_TIME: Byte = (4)
        const val SORT_TIME_REV: Byte = (5)

        const val SDK_VERSION: Int = 26
    }
}
