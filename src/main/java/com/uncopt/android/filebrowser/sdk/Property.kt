package com.uncopt.android.filebrowser.sdk

/**
 * The keys of the properties that an ItemBuilder collects.
 */
enum class Property { DRAWABLE_RES, BITMAP, BITMAP_ID, BROWSABLE, EXECUTABLE, WRITABLE, READABLE, TIME, SIZE, HIDDEN, MODIFY_CONTENT }
