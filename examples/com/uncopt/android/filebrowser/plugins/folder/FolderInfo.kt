/*
 * Exposes the directory tree under root as a plugin source by turning every File into a uri with
 * uri() and every uri back into a File with file(), so each operation is a plain File call between
 * those two conversions. item() wraps a File into a FastSortItem with its time, size, hidden and
 * browsable flags, and listing, lookup and search all build their results through it. Operations
 * that change the disk report through changed(), which calls update() and maps the resulting File,
 * if any, to its uri.
 */
package com.uncopt.android.filebrowser.plugins.folder

import android.content.Context
import android.widget.ListAdapter
import com.uncopt.android.filebrowser.sdk.Drawables
import com.uncopt.android.filebrowser.sdk.FastSortItem
import com.uncopt.android.filebrowser.sdk.ItemBuilder
import com.uncopt.android.filebrowser.sdk.ItemTypes
import com.uncopt.android.filebrowser.sdk.SdkPlugin
import com.uncopt.android.filebrowser.sdk.SdkPluginInfo
import com.uncopt.android.uri.URI
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Lists, reads and writes the files under root; uris are "folder://" + absolute path, folders end with '/'.
 */
class FolderInfo(val root: File) : SdkPluginInfo() {

    override fun getName() = "Folder"

    override fun getScheme() = "folder"

    override fun getDrawableRes() = Drawables.IC_FOLDER

    override fun createRoot(plugin: SdkPlugin) = item(plugin, root)

    /**
     * isDirectory is checked at call time, so a path that does not exist yet gets no trailing '/'
     * even if it later becomes a directory.
     */
    fun uri(f: File) = URI.fromPath(getScheme(), null, if (f.isDirectory) f.absolutePath + "/" else f.absolutePath)

    /**
     * Any query part is stripped before the path is read; if getFilePath yields null, the !!
     * throws NullPointerException.
     */
    fun file(uri: String?) = File(URI.getFilePath(URI.stripQuery(uri))!!)

    /**
     * Directories report size 0, so only files carry a byte count, and every item is marked
     * executable whatever its type.
     */
    fun item(plugin: SdkPlugin, f: File): FastSortItem = ItemBuilder(plugin, ItemTypes.FULL)
            .setTime(f.lastModified()).setSize(if (f.isDirectory) 0 else f.length()).setHidden(f.isHidden)
            .setBrowsable(f.isDirectory).setExecutable(true).createItem(uri(f))

    /**
     * File.listFiles gives null when the path is not a directory or cannot be read, and that null
     * is passed on instead of an empty list.
     */
    override fun listFiles(plugin: SdkPlugin, uri: String): ArrayList<FastSortItem>? =
            file(uri).listFiles()?.mapTo(ArrayList()) { item(plugin, it) }

    override fun exists(plugin: SdkPlugin, uri: String) = file(uri).exists()

    override fun getItem(plugin: SdkPlugin, uri: String) = item(plugin, file(uri))

    // A folder opens as the next list, a file is left to the host.
    override fun execute(plugin: SdkPlugin, context: Context, item: FastSortItem, adapter: ListAdapter) = Runnable {
        if (file(item.toString()).isDirectory) plugin.pushAdapter(item, adapter)
    }

    /**
     * takeIf keeps the File only when mkdir succeeds, so an existing name gives a null uri, while
     * update() still runs either way.
     */
    override fun mkdir(plugin: SdkPlugin, rootUri: String, name: String) = changed(File(file(rootUri), name).takeIf { it.mkdir() })

    override fun mkfile(plugin: SdkPlugin, rootUri: String, name: String) = changed(File(file(rootUri), name).takeIf { it.createNewFile() })

    override fun rm(plugin: SdkPlugin, uri: String, recursive: Boolean) {
        // update() runs only when deletion reports success, although deleteRecursively may already
        // have removed part of a tree when it returns false.
        if (if (recursive) file(uri).deleteRecursively() else file(uri).delete()) update()
    }

    override fun rename(plugin: SdkPlugin, itemUri: String, name: String): String? {
        val f = file(itemUri)
        // The target sits beside the source in the same parent, and a null uri means renameTo
        // returned false.
        return changed(File(f.parentFile, name).takeIf { f.renameTo(it) })
    }

    /**
     * copyRecursively is called with overwrite left false, so an existing target makes it throw
     * before any uri is returned.
     */
    override fun copyTo(sourceUri: String, targetParentUri: String, fileName: String) =
            changed(file(sourceUri).copyRecursively(File(file(targetParentUri), fileName)).let { File(file(targetParentUri), fileName) })

    /**
     * walk() is top-down and includes the root itself, so the root matches too when its own name
     * contains the constraint, ignoring case.
     */
    override fun search(plugin: SdkPlugin, rootUri: String, constraint: String): List<FastSortItem> =
            file(rootUri).walk().filter { it.name.contains(constraint, true) }.map { item(plugin, it) }.toList()

    override fun createInputStream(uri: String?): InputStream = FileInputStream(file(uri))

    override fun createOutputStream(uri: String?): OutputStream = FileOutputStream(file(uri))

    // Tells the open lists to reload, and gives the uri of what changed.
    private fun changed(f: File?): String? {
        update()
        return f?.let { uri(it) }
    }
}
