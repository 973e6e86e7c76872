/*
 * Appends search results to the adapter's items and applies the adapter's current sort setting
 * again.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.Toast

internal class SearchResultHandler(private val submit: SearchSubmit) : (List<FastSortItem>) -> Unit {
    override fun invoke(result: List<FastSortItem>) {
        (submit.adapter as SearchItemAdapter).items.addAll(result)
        // Setting the sort to its current value applies it to the newly appended items too.
        submit.adapter.setSortByByte(submit.adapter.sortByByte())
        // The check counts the whole list, including items added earlier, so the toast shows only
        // when nothing at all is listed.
        if (submit.adapter.items.size == 0)
            Toast.makeText(
                submit.plugin.ctx,
                getStr(submit.plugin.app, Strings.SEARCH_NO_RESULT),
                Toast.LENGTH_SHORT
            )?.show()
    }
}
