/*
 * Builds, parses and rewrites URI strings made of a scheme, a colon, two slashes and then
 * slash-separated segments. A query sits in the last segment, and for folders it sits just before
 * the closing slash. splitUri is the shared parser: most getters walk its segment list and decode
 * each part, while fromPath and fromUrl encode segments back into that shape. A segment ending in
 * '*' marks an archive root, which getAuthority, getName and getParentFilePath trim. No state is
 * shared between calls.
 */
package com.uncopt.android.uri

import android.net.Uri
import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.regex.Pattern

object URI {

    /**
     * Lower-case extensions that getKind reports as archives. The JVM name keeps the Java getter
     * as getmArchives, and the set is wrapped unmodifiable.
     */
    @get:JvmName("getmArchives")
    val mArchives: Set<String> = Collections.unmodifiableSet(hashSetOf(
        "zip", "apk", "jar", "kmz", "tar", "epub", "cbz"
    ))

    /**
     * Tells whether uri lies under baseUri using a plain string prefix test, after dropping the
     * query from baseUri only. In either scheme with two or more dashes, the text from the second
     * dash to the colon is cut, so "s-t-u:/x" compares as "s-t:/x". Being a character test, a base
     * of /a/b also accepts /a/bc; a trailing '/' on the base limits matches to whole segments.
     * Both strings must contain a colon.
     */
    @JvmStatic
    fun childOf(baseUri: String, uri: String):Boolean {
        val strippedBaseUri = stripQuery(baseUri)!!
        val baseColon = strippedBaseUri.indexOf(':')
        val baseScheme = strippedBaseUri.substring(0, baseColon)
        val baseFirstDash = baseScheme.indexOf('-')
        val baseSecondDash = if (baseFirstDash == -1) -1 else baseScheme.indexOf('-', baseFirstDash + 1)
        val base = if (baseSecondDash == -1) strippedBaseUri else baseScheme.substring(0, baseSecondDash) + strippedBaseUri.substring(baseColon)

        val i = uri.indexOf(':')
        val pre = uri.substring(0, i)
        val i1 = pre.indexOf('-')
        val i2 = if (i1 == -1) -1 else pre.indexOf('-', i1 + 1)
        val check = if (i2 == -1) uri else pre.substring(0, i2) + uri.substring(i)

        return check.startsWith(base)
    }

    @JvmStatic
    fun toUrl(uri: String): String {
        val scheme = getScheme(uri)
        var url = scheme + "://"
        for ((i, p) in splitUri(uri).withIndex()) {
            url = if (i == 0) url + Uri.decode(p) else url + "/" + Uri.decode(p)
        }

        return url
    }

    @JvmStatic
    fun fromUrl(url: URL): String {
        val scheme = url.protocol
        val authority = url.authority
        val b = StringBuilder(200)
        b.append(scheme).append(":/")
        if (scheme == "file")
            b.append('/')
        if (authority?.isNotEmpty() == true)
            b.append('/').append(Uri.encode(authority))
        val path = url.path
        // An empty path still ends in '/', which getKind reads as a folder.
        if (path.isNullOrEmpty())
            b.append('/')
        else {
            val pathSegments = path.split(Pattern.quote("/").toRegex())
            // Without an authority, the extra '/' gives splitUri an empty first segment, which
            // getPathAndAuthority turns back into a leading '/'.
            val absoluteSegments = authority == null && path.startsWith("/")
            if (absoluteSegments) b.append('/')
            var subPath = ""
            for (segment in pathSegments)
                if (segment.isNotEmpty()) subPath += "/" + Uri.encode(segment)
            b.append(subPath)
            if (path.endsWith("/")) b.append('/')
        }

        return b.toString()
    }

    /**
     * Normalises a URI string in several steps: it decodes the path, rebuilds it as an http URL,
     * parses that with java.net.URL and reads the path back under the original scheme. The last
     * fromPath call passes doEncode false, so the result holds the decoded text from
     * getPathAndAuthority. MalformedURLException comes from java.net.URL rejecting the rebuilt
     * string.
     */
    @JvmStatic
    @Throws(MalformedURLException::class)
    fun fromUrl(urlString: String): String {

        val scheme = getScheme(urlString)!!
        var path = getPathAndAuthority(urlString)
        if (path == null)
            path = ""

        /* normalise the path by round-tripping it through java.net.URL under a stand-in http scheme */
        val h = fromPath("http", null, path)
        val url = fromUrl(URL(h))

        var rpath = if (scheme == "file") "/" + getPathAndAuthority(url) else getPathAndAuthority(url)
        if (rpath == null)
            rpath = ""

        return fromPath(scheme, null, rpath, false)
    }

    @JvmStatic
    @JvmOverloads
    fun fromPath(scheme: String, authorityAndQuery: String?, pathAndLink: String, doEncode: Boolean = true): String {
        // A '>' marks a link target, and the character before it is dropped from the path. A '-'
        // there makes a softlink and any other character a hardlink, so "/a/l->/t" gives path
        // "/a/l" and "?softlink=%2Ft". Since the last '>' is taken, the path may hold '>' but the
        // target may not.
        val i = pathAndLink.lastIndexOf('>')
        val path: String
        val link: String?
        val sym: Boolean
        if (i == -1) {
            path = pathAndLink
            link = null
            sym = false
        }
        else {
            path = pathAndLink.substring(0, i - 1)
            link = pathAndLink.substring(i + 1)
            sym = pathAndLink[i-1] == '-'
        }

        val segments = path.split(Pattern.quote("/").toRegex())

        var uri = StringBuilder((path.length * 1.2).toInt() + scheme.length + 10)
        uri.append(scheme).append(":/")
        if (path.startsWith("/")) uri.append('/')

        if (authorityAndQuery != null) uri.append(authorityAndQuery)

        var pathPart = ""
        for (subPath in segments)
            if (subPath.isNotEmpty()) pathPart += "/" + (if (doEncode) Uri.encode(subPath) else subPath)

        uri.append(pathPart)
        if (path.endsWith("/")) uri.append('/')

        if (link != null)
            if (sym) uri.append("?softlink=").append(Uri.encode(link)) else uri.append("?hardlink=").append(Uri.encode(link))

        return uri.toString()
    }

    @JvmStatic
    fun stripQuery(uri: String?): String? {
        if (uri == null)
            return null

        var stripped = uri
        val pathStart = uri.indexOf(':') + 2
        var i = uri.lastIndexOf('/')
        if (i == uri.length-1) {
            i = uri.lastIndexOf('/', uri.length - 2)
            if (i < pathStart)
                return uri
            val t = uri.indexOf('?', i)
            if (t != -1) stripped = uri.substring(0, t) + "/"
        }
        else {
            if (i < pathStart)
                return uri
            val t = uri.indexOf('?', i)
            if (t != -1) stripped = uri.substring(0, t)
        }

        return stripped
    }

    /**
     * True when the query has a "search" key with any value, a bare flag included.
     */
    @JvmStatic
    fun isSearch(uri: String?): Boolean {
        val query = getQuery(uri)
        return query != null && query.containsKey("search")
    }

    @JvmStatic
    fun isLabel(uri: String?): Boolean {
        val query = getQuery(uri)
        return query != null && query.containsKey("label")
    }

    @JvmStatic
    fun getKind(uri: String?): Int {
        if (uri == null)
            return Kind.NULL
        val i = uri.lastIndexOf('/')
        val q = uri.indexOf('?', i)
        val l = if (q == -1) uri.length else q
        if (uri[l-1] == '/')
            return Kind.FOLDER
        val a = uri.lastIndexOf(".", l-1)
        // A dot only in an earlier segment, or none at all (a is -1), means the name has no
        // extension.
        if (uri.lastIndexOf("/", l-1) > a)
            return Kind.FILE
        val e = uri.substring(a+1, l)
        return if (mArchives.contains(e.toLowerCase())) Kind.ARCHIVE else Kind.FILE
    }

    /**
     * Returns the lower-cased text after the last dot of the final name. A path ending in '/' or a
     * name with no dot gives "". "/a.b/C.TXT" gives "txt", while "/a.b/c" gives "".
     */
    @JvmStatic
    fun getExtension(path: String): String? {
        if (path.endsWith("/"))
            return ""
        var i = path.lastIndexOf('/')
        var fileName = if (i < 0) path else path.substring(i+1)
        i = fileName.lastIndexOf('.')
        if (i < 0)
            return ""
        fileName = fileName.substring(i+1)
        return fileName.toLowerCase()
    }

    /**
     * Counts non-overlapping hits by resuming each search just past the previous one, so "aaaa"
     * holds "aa" twice. An empty string or pattern counts 0.
     */
    @JvmStatic
    fun countMatches(str: CharSequence, sub: CharSequence): Int {
        var count = 0
        if (str.isEmpty() || sub.isEmpty())
            return count

        var idx = str.toString().indexOf(sub.toString())
        while (idx != -1) {
            idx = str.toString().indexOf(sub.toString(), idx)
            if (idx != -1) {
                count++
                idx += sub.length
            }
        }

        return count
    }

    @JvmStatic
    fun getScheme(uri: String?): String? {
        if (uri == null || uri.isEmpty())
            return null
        val colon = uri.indexOf(':')
        return if (colon < 0) null else uri.substring(0, colon)
    }

    @JvmStatic
    fun getAuthority(uri: String?): String? {
        if (uri == null)
            return null
        var authority = splitUri(uri)[0]
        var l = authority.length
        if (l == 0)
            return null
        if (authority[authority.length - 1] == '*')
            authority = authority.substring(0, authority.length - 1)
        return Uri.decode(authority)
    }

    @JvmStatic
    fun getPathAndAuthority(uri: String?): String? {
        if (uri == null)
            return null
        var p = splitUri(uri)
        val l = p.size
        val a = if (l == 1) p[0].isEmpty() else false
        if (a)
            return "/"
        var path = ""
        for ((i, seg) in p.withIndex())
            path = if (i == 0) Uri.decode(seg) else path + "/" + Uri.decode(seg)
        return path
    }

    @JvmStatic
    fun getName(uri: String?): String? {
        if (uri == null)
            return null
        var p = splitUri(uri)
        var l = p.size
        var i = if (l == 1) 0 else {
            if (p[l - 1].isEmpty() || p[l - 1][0] == '?') l - 2 else l - 1
        }
        var name = p[i]
        l = name.length
        if (l == 0)
            name = "/"
        else if (name[l-1] == '*')
            name = name.substring(0, l-1)
        val queryStart = name.indexOf('?')
        if (queryStart != -1)
            name = name.substring(0, queryStart)
        return Uri.decode(name)
    }

    @JvmStatic
    @JvmOverloads
    fun appendQuery(uri: String, key: String, value: String? = "true"): String {
        return if (uri.lastIndexOf('/') != uri.length-1) {
            val i = uri.indexOf('?', uri.lastIndexOf('/'))
            StringBuilder()
                .append("$uri${if (i != -1) '&' else '?'}")
                .append(Uri.encode(key))
                .append(if (value == null) "=true" else "=" + Uri.encode(value))
                .toString()
        }
        else {
            val start = uri.lastIndexOf('/', uri.length-2)
            val i = uri.indexOf('?', start)
            StringBuilder()
                .append("${uri.substring(0, uri.length-1)}${if (i == -1) '?' else '&'}")
                .append(Uri.encode(key))
                .append(if (value == null) "=true" else "=" + Uri.encode(value))
                .append('/')
                .toString()
        }
    }

    @JvmStatic
    fun getQuery(uri:String?): Map<String, String>? {
        if (uri == null)
            return null
        val i = uri.lastIndexOf('/')
        if (i == -1)
            return null
        return if (i != uri.length-1) {
            val q = uri.indexOf('?', i)
            if (q == -1) return null
            val queryString = uri.substring(q+1)
            val argv = Pattern.compile(Pattern.quote("&")).split(queryString)
            val a = HashMap<String, String>(argv.size)
            for (arg in argv) {
                val j = arg.indexOf('=')
                if (j == -1)
                    a.put(Uri.decode(arg), "true")
                else
                    a.put(Uri.decode(arg.substring(0, j)), Uri.decode(arg.substring(j + 1)))
            }
            return a
        }
        else {
            val start = uri.lastIndexOf('/', uri.length-2)
            val q = uri.indexOf('?', start)
            if (q == -1) return null
            val queryString = uri.substring(q+1, i)
            val argv = Pattern.compile(Pattern.quote("&")).split(queryString)
            val a = HashMap<String, String>(argv.size)
            for (arg in argv) {
                val j = arg.indexOf('=')
                if (j != -1)
                    a.put(Uri.decode(arg.substring(0, j)), Uri.decode(arg.substring(j + 1)))
                else
                    a.put(Uri.decode(arg), "true")
            }
            return a
        }
    }

    @JvmStatic
    fun getFilePath(uri: String?): String? {
        if (uri == null)
            return null
        var path = ""
        for ((i, seg) in splitUri(uri).withIndex()) {
            val q = seg.indexOf('?')
            val decodedSeg = if (q == -1) Uri.decode(seg) else Uri.decode(seg.substring(0, q))
            path = if (i == 0) decodedSeg else path + "/" + decodedSeg
        }
        return path
    }

    @JvmStatic
    fun getParentFilePath(filePath: String?): String? {
        return getParentFilePath(filePath, true)
    }

    @JvmStatic
    fun getParentFilePath(filePath: String?, stripArchiveRoot: Boolean): String? {
        if (filePath == null)
            return null

        val trim = if (filePath[filePath.length - 1] == '/')
            filePath.substring(0, filePath.length - 1) else filePath
        val i = trim.lastIndexOf('/')
        if (i == -1)
            return "list/"
        val isAtRoot = i > 1 && trim[i-1] == '*'
        return trim.substring(0, i + if (isAtRoot && stripArchiveRoot) -1 else 1)
    }

    @JvmStatic
    @JvmOverloads
    fun splitUri(uri: String, start: Int? = null): List<String> {
        val startIndex = if (start == null)
            uri.indexOf(':')
        else
            start
        val segments = ArrayList<String>()
        var segStart = startIndex + 3
        for (i in segStart..uri.length-1) {
            if (uri[i] == '/') {
                segments.add(uri.substring(segStart, i))
                segStart = i + 1
            }

            if (i == uri.length-1) break
        }

        if (uri[uri.length-1] == '/') {
            if (segStart < uri.length-1) segments.add(uri.substring(segStart, uri.length-1))
            segments.add("")
        }
        else if (segStart < uri.length) {
            segments.add(uri.substring(segStart, uri.length))
        }

        return segments
    }

    /* 1 = image, 2 = video, 3 = apk, 0 = none */
    @JvmStatic
    fun getThumbnailKind(uri: String): Int {
        val path = stripQuery(uri)!!
        val i = path.lastIndexOf('/')
        val e = path.lastIndexOf('.')
        if (e < i)
            return 0

        val extension = path.substring(e)
        return when (extension.toLowerCase()) {
            ".jpeg", ".jpg", ".gif", ".png", ".bmp", ".webp" -> 1
            ".mp4", ".mpeg4", ".3gp", ".3gpp", ".webm", ".mkv", ".ts" -> 2
            ".apk" -> 3
            else -> 0
        }
    }
}
