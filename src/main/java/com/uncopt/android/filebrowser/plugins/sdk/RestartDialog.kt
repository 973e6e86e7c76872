/*
 * Shows a confirmation dialog whose OK button restarts the app: it schedules BootstrapActivity to
 * launch about a second later through AlarmManager, then ends the process. Callers display it with
 * start, which hands the dialog to the app's handler as a message, and the title and message text
 * come straight from the constructor.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Message
import android.view.View
import com.uncopt.android.filebrowser.handler.*
import com.uncopt.android.filebrowser.sdk.AlertCancelableDialog
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.task.TaskObject

class RestartDialog (
    context: Context,
    val messageText: String,
    val titleText: String
) : AlertCancelableDialog(context) {

    /**
     * Sends the dialog itself as the message object, tagged MESSAGE_START_FRAGMENT_DIALOG, so the
     * handler from handle(app) can display it.
     */
    fun start(app: Application) {
        val msg = Message()
        msg.obj = this
        msg.what = Plugin.MESSAGE_START_FRAGMENT_DIALOG
        handle(app).sendMessage(msg)
    }

    override val task: TaskObject? get() {
        return null
    }

    override val message: String get() {
        return messageText
    }

    override val title: String get() {
        return titleText
    }

    override fun onOkClick(view: View?) {
        restart()
    }

    /**
     * This and showCancelOption both return false, so neither option is requested.
     */
    override fun showNoOption(): Boolean {
        return false
    }

    override fun showCancelOption(): Boolean {
        return false
    }

    private fun restart() {
        // Looks for an Activity in the context itself, then in a ContextWrapper's base context,
        // and takes its Application; failing that, the context may be the Application. If none is
        // found, restart does nothing.
        var ctx: Context? = getContext()
        var act: Activity? = ctx as? Activity

        if (act == null)
            act = (ctx as? ContextWrapper)?.getBaseContext() as? Activity

        var application: Application? = act?.getApplication()
        if (application == null)
            application = ctx as? Application

        if (application != null) {
            val n = ComponentName(application.packageName, "com.uncopt.android.filebrowser.BootstrapActivity")
            val i = Intent()
            i.component = n
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code
            // before this one is created.
            val p = PendingIntent.getActivity(application, 812, i, PendingIntent.FLAG_CANCEL_CURRENT)
            val am = application.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // Without an AlarmManager, the process still exits below but no relaunch is scheduled.
            if (am != null)
                am.set(AlarmManager.RTC, (System.currentTimeMillis() + (1*1000)), p)

            // kill the app
            System.exit(0)
        }
    }
}
