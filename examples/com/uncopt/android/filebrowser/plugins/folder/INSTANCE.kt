/*
 * init wraps a FolderInfo rooted at a private app directory in an SdkPlugin, passing the context,
 * application and AtomicInteger straight through, and version exposes the SDK level it was built
 * against.
 */
package com.uncopt.android.filebrowser.plugins.folder

import android.app.Application
import android.content.Context
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.filebrowser.sdk.SdkPlugin
import java.util.concurrent.atomic.AtomicInteger

/**
 * The example SDK plugin: the folder "folder" of the host's private files, browsed as java.io.File.
 * The sdk plugin manager loads it from plugins/folder.jar.
 */
object INSTANCE {

    val version = Plugin.SDK_VERSION

    fun init(ctx: Context, app: Application, id: AtomicInteger): Plugin {
        // getDir creates the directory when it is missing, so the root exists before the first
        // listing.
        return SdkPlugin(ctx, app, id, FolderInfo(ctx.getDir("folder", Context.MODE_PRIVATE)))
    }
}
