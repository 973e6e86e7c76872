/*
 * Supplies precomputed name, category, size and time keys for sorting items.
 */
package com.uncopt.android.filebrowser.sdk

interface FastSortItem : Item {
    val sortKeyName: String
    val sortKeyCategory: Byte
    val sortKeySize: Long
    val sortKeyTime: Long
}
