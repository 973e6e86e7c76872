/*
 * Turns plugin uris into uris that other apps can open, and back again. Wrapping base64-encodes
 * the whole uri as one path segment after the package name plus ".provider", then appends the
 * encoded last name so the receiver sees a file name. unwrapContentUri decodes the segment between
 * the authority and the last '/'. getExternalUri picks which wrapping a uri needs, if any, and
 * startProxy runs ProxyServerRunnable.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.net.Uri

import com.uncopt.android.base64.base64decode
import com.uncopt.android.base64.base64encode
import com.uncopt.android.uri.URI

import java.io.File
import java.util.Locale

fun Context.wrapContentUri(uri: String): String {
    val authority = applicationInfo.packageName + ".provider"
    // The index only checks that the uri contains a '/'; a uri without one throws.
    val i = uri.lastIndexOf('/')
    if (i != -1) {
        return "content://" + authority + "/" + uri.base64encode() + "/" + Uri.encode(URI.getName(uri))
    } else {
        throw RuntimeException("Invalid content uri")
    }
}

/**
 * Video files are served through the local HTTP proxy, everything else through the content provider.
 */
fun Context.wrapContentOrProxyUri(uri: String): String {
    val authority = applicationInfo.packageName + ".provider"
    val i = uri.lastIndexOf('/')
    if (i != -1) {
        val name = URI.getName(uri)!!
        // A name without '.' skips the extension check and always goes to the content provider.
        val i2 = name.lastIndexOf('.')
        if (i2 != -1) {
            // Lowercased so that "Clip.MP4" gives "mp4" and matches the list.
            val ext = name.substring(i2 + 1).lowercase(Locale.ROOT)
            if (ext in listOf("mpg", "mpeg", "mpe", "vob",
                "m4v", "mp4", "3gpp", "3gp", "3g2", "m2ts", "ts",
                    "webm",
                "264", "h264", "vc1", "ogv",
                "avi", "wmv", "mov", "qt",
                )) {
                return "http://localhost:8080/" + authority + "/" + uri.base64encode() + "/" + Uri.encode(name)
            }
        }
        return "content://" + authority + "/" + uri.base64encode() + "/" + Uri.encode(name)
    } else {
        throw RuntimeException("Invalid content uri")
    }
}

fun Context.unwrapContentUri(uri: String): String {
    val authority = applicationInfo.packageName + ".provider"
    if (uri.startsWith("content://")) {
        val head = "content://" + authority + "/"
        val idx = head.length
        // Uri.encode escapes '/' in the trailing name, so the last '/' separates the encoded id
        // from the name.
        val i = uri.lastIndexOf('/')
        // Example: for the authority prefix followed by "abc" with no further '/', the last '/'
        // ends the prefix, so i is idx - 1 and the uri is rejected.
        if (i > idx) {
            val id = uri.substring(idx, i)
            return id.base64decode()
        } else {
            throw RuntimeException("Invalid content uri: " + uri)
        }
    } else if (uri.startsWith("http://localhost:8080/")) {
        val head = "http://localhost:8080/" + authority + "/"
        val idx = head.length
        val i = uri.lastIndexOf('/')
        // A proxy URI may have no trailing name, so the whole remainder after the authority is
        // then the id.
        val id = if (i > idx) {
            uri.substring(idx, i)
        } else {
            uri.substring(idx)
        }
        return id.base64decode()
    } else {
        throw RuntimeException("Invalid content uri")
    }
}

fun Context.getExternalUri(uri:String):String {
    // Content and proxy URIs pass through unchanged, so an already wrapped URI is never wrapped
    // twice.
    return if (uri.startsWith("content://")) {
        uri
    } else if (uri.startsWith("file://")) {
        val file = File(URI.getFilePath(uri))
        // A file uri is handed out unchanged only while this process can read the file; otherwise
        // it is wrapped so the provider serves it.
        if (file.canRead()) {
            uri
        } else {
            wrapContentOrProxyUri(uri)
        }
    } else if (uri.startsWith("http://localhost:8080/")) {
        uri
    } else {
        wrapContentOrProxyUri(uri)
    }
}

fun Context.startProxy() {
    // Runs on a new thread, so this returns at once.
    Thread(ProxyServerRunnable(this)).start()
}
