/*
 * Base64 helpers using the URL-safe alphabet without line wrapping; encoders return trimmed text,
 * and both decoders read the decoded bytes back as a trimmed string.
 */
package com.uncopt.android.base64

import android.util.Base64

fun String.base64encode(): String = Base64.encodeToString(toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP).trim()
fun String.base64decode(): String = String(Base64.decode(this, Base64.URL_SAFE or Base64.NO_WRAP)).trim()
fun ByteArray.base64encode(): String = Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP).trim()
fun ByteArray.base64decode(): String = String(Base64.decode(this, Base64.URL_SAFE or Base64.NO_WRAP)).trim()
