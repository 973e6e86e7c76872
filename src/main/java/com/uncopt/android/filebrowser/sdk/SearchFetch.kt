/*
 * Runs the plugin info's search with the root URI and constraint carried by the submit object.
 */
package com.uncopt.android.filebrowser.sdk

internal class SearchFetch(private val submit: SearchSubmit) : () -> List<FastSortItem> {
    override fun invoke() = submit.plugin.mInfo.search(submit.plugin, submit.rootUri, submit.constraint)
}
