/*
 * Empties the search adapter's items and tells the adapter the data changed.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter

internal class SearchClear(private val adapter: ListAdapter?) : () -> Unit {
    /**
     * The cast throws when the adapter is null or is not a SearchItemAdapter.
     */
    override fun invoke() {
        (adapter as SearchItemAdapter).items.clear()
        adapter.notifyChange()
    }
}
