/*
 * Maps groups of extensions to an icon drawable; the VIDEO list has the same entries as the proxy
 * check in wrapContentOrProxyUri.
 */
package com.uncopt.android.filebrowser.sdk

/**
 * The icon of a file by its extension.
 */
enum class FileTypes(val drawableRes: Int, vararg val extensions: String) {
    ARCHIVE(Drawables.IC_ARCHIVE, "zip", "apk", "jar", "kmz", "tar", "epub", "cbz"),
    PICTURE(Drawables.IC_PICTURE, "jpeg", "jpg", "gif", "png", "bmp", "webp"),
    VIDEO(Drawables.IC_VIDEO, "mpg", "mpeg", "mpe", "vob", "m4v", "mp4", "3gpp", "3gp", "3g2", "m2ts", "ts", "webm", "264", "h264", "vc1", "ogv", "avi", "wmv", "mov", "qt")
}
