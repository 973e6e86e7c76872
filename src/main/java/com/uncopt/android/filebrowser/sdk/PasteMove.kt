/*
 * Copies the source URI into the target parent under the given file name through the plugin's info
 * object, then deletes the source when the operation is a cut.
 */
package com.uncopt.android.filebrowser.sdk

import com.uncopt.android.uri.Kind
import com.uncopt.android.uri.URI

class PasteMove(
    private val plugin: SdkPlugin,
    private val cut: Boolean,
    private val targetParentUri: String,
    private val fileName: String,
    private val sourceUri: String
) : () -> Unit {
    override fun invoke() {
        plugin.mInfo.copyTo(sourceUri, targetParentUri, fileName)
        // Folders are never deleted here, even for a cut, so only non-folder sources are removed
        // after copying.
        if (cut && URI.getKind(sourceUri) != Kind.FOLDER)
            plugin.rm(sourceUri, false)
    }
}
