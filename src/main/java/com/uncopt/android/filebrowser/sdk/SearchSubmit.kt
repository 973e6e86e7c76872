/*
 * Holds the search parameters and, when invoked, submits a SearchFetch to the plugin loop with a
 * SearchResultHandler that receives its result.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter
import com.uncopt.android.task.PluginLoop

internal class SearchSubmit(
    val plugin: SdkPlugin,
    val rootUri: String,
    val constraint: String,
    val adapter: ListAdapter?
) : () -> Unit {
    override fun invoke() { PluginLoop.submit(SearchFetch(this), success = SearchResultHandler(this)) }
}
