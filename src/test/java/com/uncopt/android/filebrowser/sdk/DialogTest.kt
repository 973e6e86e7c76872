/*
 * Tests dialogs shown through the folder's `popupDialog`. An `AlertDialog` shows its message and
 * the No and Cancel buttons only when its overrides ask for them, routes each click to its
 * callback, and on OK dismisses only when `dismissOnOkClick` is true. An `AlertCancelableDialog`
 * runs its task on a worker thread when OK is pressed and exposes `abortableJob` only while the
 * task runs. Dismissing while the task runs aborts it.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.view.View
import android.widget.TextView
import com.uncopt.android.task.TaskObject
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class DialogTest {

    /** A plugin's alert: which commands it shows is its own choice. */
    class Ask(ctx: Context, override val message: String?, private val no: Boolean, private val cancel: Boolean,
              private val keep: Boolean = false) : AlertDialog(ctx) {
        override val title = "Delete"
        val clicks = ArrayList<String>()
        override fun showNoOption() = no
        override fun showCancelOption() = cancel
        override fun onOkClick(view: View?) { clicks.add("ok") }
        override fun onNoClick(view: View?) { clicks.add("no") }
        override fun onCancelClick(view: View?) { clicks.add("cancel") }
        /**
         * OK dismisses unless `keep` is set.
         */
        override fun dismissOnOkClick(view: View?) = !keep
    }

    /**
     * Shows the dialog, lets the main loop run once so it appears, and checks that the host
     * recorded it as its last dialog.
     */
    private fun shown(s: HostSetup, d: AlertDialog): AlertDialog {
        s.folder.popupDialog(d)
        s.idleUntil { true }
        assertSame(d, s.app.lastDialog)
        assertTrue(d.isShowing)
        return d
    }

    @Test
    fun alertShowsItsCommandsAndReportsThem() {
        val s = HostSetup()
        val ctx = s.app.activity!!
        // Both optional buttons are on, so all three buttons must be visible.
        val all = shown(s, Ask(ctx, "3 files", no = true, cancel = true)) as Ask
        assertEquals("Delete", all.window!!.decorView.findViewById<TextView>(android.R.id.title)!!.text.toString())
        assertEquals("3 files", (all.messageView as TextView).text.toString())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(all.okButton, all.cancelButton, all.noButton).map { it.visibility })
        all.noButton.performClick()
        s.idleUntil { true }
        assertFalse(all.isShowing)
        assertEquals(listOf("no"), all.clicks)

        // A null message hides the message view.
        val plain = shown(s, Ask(ctx, null, no = false, cancel = true)) as Ask
        assertEquals(View.GONE, plain.messageView.visibility)
        assertEquals(View.GONE, plain.noButton.visibility)
        plain.cancelButton.performClick()
        // The hidden button has no listener, so this click adds nothing to `clicks`.
        plain.noButton.performClick() // hidden and not wired
        assertEquals(listOf("cancel"), plain.clicks)

        val okOnly = shown(s, Ask(ctx, "x", no = false, cancel = false)) as Ask
        assertEquals(View.GONE, okOnly.cancelButton.visibility)
        okOnly.okButton.performClick()
        assertFalse(okOnly.isShowing)
        assertEquals(listOf("ok"), okOnly.clicks)

        // dismissOnOkClick false: OK leaves it open
        val keep = shown(s, Ask(ctx, "x", no = false, cancel = true, keep = true)) as Ask
        keep.okButton.performClick()
        // OK still ran `onOkClick`, but the dialog stays open.
        assertTrue(keep.isShowing)
        assertEquals(listOf("ok"), keep.clicks)
    }

    /** A task that records its calls and the thread it ran on. */
    class Job(private val result: String?) : TaskObject {
        val calls = ArrayList<String>()
        /**
         * Written on the task thread and read on the test thread, so it is volatile.
         */
        @Volatile var thread: String? = null
        /**
         * A null result is expected to end in `failure`, a non-null one in `success`.
         */
        override fun run(): String? { thread = Thread.currentThread().name; return result }
        override fun pre() { calls.add("pre") }
        override fun post(abort: Runnable?) { calls.add("post") }
        override fun success(s: String) { calls.add("success $s") }
        override fun failure(canceled: Boolean) { calls.add("failure $canceled") }
        override fun abort() { calls.add("abort") }
    }

    class Progress(ctx: Context, override val task: TaskObject?, private val keep: Boolean? = null) : AlertCancelableDialog(ctx) {
        override val message = "Copying"
        override val title = "Copy"
        /**
         * With `keep` null the base rule applies, which the first case shows keeps the dialog open
         * after OK.
         */
        override fun dismissOnOkClick(view: View?) = keep?.not() ?: super.dismissOnOkClick(view)
    }

    @Test
    fun cancelableRunsItsTaskOnTheLoopAndDismissCancels() {
        val s = HostSetup()
        val ctx = s.app.activity!!
        val job = Job("done")
        // OK keeps the dialog open while its task runs
        val d = shown(s, Progress(ctx, job)) as Progress
        // The handle is null before OK, set while the task runs, and null again once the task
        // ends.
        assertNull(d.abortableJob)
        d.okButton.performClick()
        assertNotNull(d.abortableJob)
        assertTrue(s.idleUntil { job.calls.contains("post") })
        // Callbacks come in the order pre, success with the result, then post.
        assertEquals(listOf("pre", "success done", "post"), job.calls)
        // The task ran on a worker thread, not the test thread.
        assertTrue(job.thread!!.startsWith("UNCOPT_TASK_"))
        assertTrue(d.isShowing)
        assertNull(d.abortableJob) // an ended task leaves no handle, so dismissing aborts nothing
        d.cancelButton.performClick()
        assertFalse(d.isShowing)
        // Cancel after the task ended adds no abort call.
        assertEquals(listOf("pre", "success done", "post"), job.calls)

        // a failing task reports failure (canceled when the abort reached it first); OK that dismisses at once aborts it
        val bad = Job(null)
        // `keep = false` dismisses on OK right away, which aborts the task it just started.
        val d2 = shown(s, Progress(ctx, bad, keep = false)) as Progress
        d2.okButton.performClick()
        assertFalse(d2.isShowing)
        assertNull(d2.abortableJob)
        assertTrue(s.idleUntil { bad.calls.contains("post") })
        // The failure flag depends on whether the abort reached the task before it ended, so only
        // a failure call is required.
        assertTrue(bad.calls.containsAll(listOf("pre", "abort", "post")) && bad.calls.any { it.startsWith("failure") })
        // no task: OK just closes
        val none = shown(s, Progress(ctx, null, keep = false)) as Progress
        none.okButton.performClick()
        assertFalse(none.isShowing)
        assertNull(none.abortableJob)
    }
}
