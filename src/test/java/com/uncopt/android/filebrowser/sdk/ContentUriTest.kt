/*
 * Tests that app URIs wrap into content URIs on the package's provider authority with the file
 * name kept as the last segment, and that unwrapping restores the exact original. Video names
 * instead take an HTTP localhost proxy form that also unwraps. Malformed or foreign URIs throw.
 * `getExternalUri` passes through URIs another app can already use and wraps the rest.
 */
package com.uncopt.android.filebrowser.sdk

import com.uncopt.host.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class ContentUriTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The provider authority is the package name plus ".provider".
     */
    private val auth = app.packageName + ".provider"

    @Test fun wrapAndUnwrapBothForms() {
        // The cases cover escaped spaces, a double extension and literal question marks; each must
        // round-trip unchanged.
        for (u in listOf("folder:///sdcard/My%20Files/a%20b.txt", "smb://host/share/x.tar.gz", "folder:///d/???.txt")) {
            val c = app.wrapContentUri(u)
            assertTrue(c, c.startsWith("content://$auth/"))
            assertEquals(u, app.unwrapContentUri(c))
        }
        assertTrue(app.wrapContentUri("folder:///d/a.txt").endsWith("/a.txt"))
        val video = app.wrapContentOrProxyUri("folder:///d/Clip.MP4")
        // The uppercase .MP4 still takes the proxy form, so the extension match ignores case.
        assertTrue(video, video.startsWith("http://localhost:8080/$auth/") && video.endsWith("/Clip.MP4"))
        assertEquals("folder:///d/Clip.MP4", app.unwrapContentUri(video))
        // a proxy uri without its name still gives the uri
        assertEquals("folder:///d/Clip.MP4", app.unwrapContentUri(video.substringBeforeLast('/')))
        // Only the last extension decides: x.mp4.txt and a name without an extension both get a
        // content URI.
        for (u in listOf("folder:///d/notes.txt", "folder:///d/noext", "folder:///d/x.mp4.txt"))
            assertTrue(app.wrapContentOrProxyUri(u).startsWith("content://$auth/"))
        // A string that is not a URI cannot be wrapped, and a URI outside the provider's authority
        // cannot be unwrapped.
        assertThrows(RuntimeException::class.java) { app.wrapContentUri("nouri") }
        assertThrows(RuntimeException::class.java) { app.wrapContentOrProxyUri("nouri") }
        assertThrows(RuntimeException::class.java) { app.unwrapContentUri("https://example.org/a/b") }
        assertThrows(RuntimeException::class.java) { app.unwrapContentUri("content://x/y") }
    }

    @Test fun externalUriKeepsUsableUrisAndWrapsTheRest() {
        val c = app.wrapContentUri("folder:///d/a.txt")
        // An already wrapped URI comes back unchanged.
        assertEquals(c, app.getExternalUri(c))
        val v = app.wrapContentOrProxyUri("folder:///d/a.mkv.webm")
        assertEquals(v, app.getExternalUri(v))
        // The .webm name yields the same proxy URI as wrapping it directly.
        assertEquals(v, app.getExternalUri("folder:///d/a.mkv.webm"))
        assertEquals(c, app.getExternalUri("folder:///d/a.txt"))
        val readable = File(app.cacheDir, "r.txt").apply { writeText("r") }
        // A file URI that can be read is kept as is, while a missing file is wrapped like any
        // other URI.
        assertEquals("file://" + readable.path, app.getExternalUri("file://" + readable.path))
        val missing = "file://" + File(app.cacheDir, "none.txt").path
        assertEquals(app.wrapContentUri(missing), app.getExternalUri(missing))
    }
}
