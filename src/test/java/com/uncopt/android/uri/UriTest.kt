/*
 * Checks the URI helpers on encoded file, ftp, archive and sdk strings. It covers splitting a uri
 * into kind, name, scheme, authority and paths, and adding, reading and stripping query
 * parameters. It also converts between paths, uris and URLs, and tests the child, thumbnail and
 * count rules.
 */
package com.uncopt.android.uri

import java.net.URL
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriTest {
    /**
     * Eight values in fixed order; the parent comes from the file path and the extension from the
     * uri with its query stripped.
     */
    private fun parts(uri: String) = listOf(URI.getKind(uri), URI.getName(uri), URI.getScheme(uri), URI.getAuthority(uri),
        URI.getPathAndAuthority(uri), URI.getFilePath(uri), URI.getParentFilePath(URI.getFilePath(uri)), URI.getExtension(URI.stripQuery(uri)!!))

    @Test
    fun aUriSplitsIntoKindNameSchemeAuthorityAndPaths() {
        // Percent escapes are decoded in the name and paths, and a file uri has no authority.
        assertEquals(listOf(Kind.FILE, "c d.txt", "file", null, "/sdcard/a b/c d.txt", "/sdcard/a b/c d.txt", "/sdcard/a b/", "txt"),
            parts("file:///sdcard/a%20b/c%20d.txt"))
        assertEquals(listOf(Kind.FOLDER, "dir", "ftp", "host.com", "host.com/dir/", "host.com/dir/", "host.com/", ""), parts("ftp://host.com/dir/"))
        // The extension is lower-cased, so X.ZIP gives "zip" and kind ARCHIVE. The query stays in
        // the path-and-authority value but not in the file path.
        assertEquals(listOf(Kind.ARCHIVE, "X.ZIP", "ftp", "host.com", "host.com/X.ZIP?x=1", "host.com/X.ZIP", "host.com/", "zip"),
            parts("ftp://host.com/X.ZIP?x=1"))
        // The root names itself "/", and its parent is "list/".
        assertEquals(listOf(Kind.FOLDER, "/", "file", null, "/", "/", "list/", ""), parts("file:///"))
        // '*' ends the archive part: a.zip is the authority here, and with false an entry's parent
        // at the archive root is the archive itself.
        assertEquals("a.zip", URI.getAuthority("zip://a.zip*/f"))
        assertEquals("a.zip", URI.getName("zip://s/a.zip*/"))
        assertEquals("/s/a.zip*/", URI.getParentFilePath("/s/a.zip*/f", false))
        // Without '*', a.zip is only a folder name, so b stays FILE.
        assertEquals(Kind.FILE, URI.getKind("file:///a.zip/b"))
        assertEquals(Kind.NULL, URI.getKind(null))
        assertNull(URI.getScheme("no scheme"))
    }

    @Test
    fun queriesAreAppendedReadAndStrippedOnFilesAndOnFolders() {
        val file = URI.appendQuery(URI.appendQuery("file:///a/b.txt", "search", "x y"), "label", null)
        // A null value is written as true.
        assertEquals("file:///a/b.txt?search=x%20y&label=true", file)
        val folder = URI.appendQuery(URI.appendQuery("file:///a/", "search", "x y"), "label")
        // On a folder the query goes before the trailing slash, so the uri still ends with '/' and
        // stays FOLDER.
        assertEquals("file:///a?search=x%20y&label=true/", folder)
        for (uri in listOf(file, folder)) {
            assertEquals(mapOf("search" to "x y", "label" to "true"), URI.getQuery(uri))
            assertTrue(URI.isSearch(uri) && URI.isLabel(uri))
        }
        assertEquals("file:///a/b.txt", URI.stripQuery(file))
        assertEquals("file:///a/", URI.stripQuery(folder))
        assertEquals(Kind.FOLDER, URI.getKind(folder))
        assertNull(URI.getQuery("file:///a/"))
        // Only the search key makes a search; label alone does not.
        assertFalse(URI.isSearch("file:///a/?label=1"))
        assertEquals("sdk://list/", URI.stripQuery("sdk://list/"))
    }

    @Test
    fun pathsAndUrlsConvertBothWays() {
        assertEquals("file:///sdcard/a%20b/c.txt", URI.fromPath("file", null, "/sdcard/a b/c.txt"))
        assertEquals("ftp://host.com/dir/", URI.fromPath("ftp", "host.com", "/dir/"))
        // '->' and '=>' split a path into link and target, and the target is percent-encoded into
        // a softlink or hardlink query.
        assertEquals("file:///a?softlink=%2Fb", URI.fromPath("file", null, "/a->/b"))
        assertEquals("file:///a?hardlink=%2Fb", URI.fromPath("file", null, "/a=>/b"))
        assertEquals("file:///sdcard/a b/c.txt", URI.toUrl("file:///sdcard/a%20b/c.txt"))
        for (uri in listOf("file:///sdcard/a%20b/c.txt", "ftp://host.com/dir/", "file:///"))
            assertEquals(uri, URI.fromUrl(URI.toUrl(uri)))
        // fromUrl encodes the raw space the URL holds.
        assertEquals("http://host.com/a%20b/c/", URI.fromUrl(URL("http://host.com/a b/c/")))
    }

    @Test
    fun childrenThumbnailsAndCountsFollowTheirRules() {
        assertTrue(URI.childOf("file:///sdcard/", "file:///sdcard/a/b"))
        assertFalse(URI.childOf("file:///sdcard/a/", "file:///sdcard/b"))
        assertTrue("the plugin id after the second '-' is left out", URI.childOf("sdk-pkg-1://a/", "sdk-pkg-2://a/b"))
        // A query on the parent is ignored when matching.
        assertTrue(URI.childOf("file:///sdcard?search=x/", "file:///sdcard/c"))
        // Extension case is ignored (a.JPG), a dot in a folder name gives 0 (e.d/f), and a query
        // is stripped first (g.png?x=1).
        assertEquals(listOf(1, 2, 3, 0, 0, 1), listOf("a.JPG", "b.mkv", "c.apk", "d.txt", "e.d/f", "g.png?x=1").map { URI.getThumbnailKind("file:///$it") })
        // Matches don't overlap, so "aa" occurs twice in "aaaa", and empty text gives 0.
        assertEquals(listOf(2, 2, 0), listOf(URI.countMatches("aaaa", "aa"), URI.countMatches("a/b/c", "/"), URI.countMatches("", "a")))
    }
}
