// Stands in for the host file browser (not part of this project): its content provider,
// authority "<host package>.provider", which serves content://<authority>/<base64 uri>/<name>.
package com.uncopt.host

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.filebrowser.sdk.unwrapContentUri
import org.robolectric.Robolectric
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class HostProvider : ContentProvider() {
    private val n = AtomicInteger()

    override fun onCreate() = true

    /** Lets the owning plugin write the file into a FIFO and hands back its read end. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val app = context!!.applicationContext as HostApp
        val target = app.unwrapContentUri(uri.toString())
        val plugin = app.findPlugin(target) as Plugin? ?: throw java.io.FileNotFoundException(target)
        plugin.exists(target) ?: throw java.io.FileNotFoundException(target)
        val fifo = File(app.cacheDir, "provider-pipe-" + n.incrementAndGet())
        fifo.delete()
        if (ProcessBuilder("mkfifo", fifo.path).start().waitFor() != 0) throw java.io.FileNotFoundException("mkfifo failed")
        plugin.pipeOut(fifo, target, false)
        return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /** Registers the provider under Robolectric for "<app package>.provider". */
        fun register(app: Application): HostProvider =
            Robolectric.buildContentProvider(HostProvider::class.java).create(app.packageName + ".provider").get()
    }
}
