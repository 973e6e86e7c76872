/*
 * Drives the task loop against the host's thread pools, with every job built from lambdas that log
 * each step into one shared event list. The order and thread of each job's pre, run, outcome and
 * post steps can then be read back and compared. Jobs are submitted by priority, queued, passed as
 * Task or TaskObject values, or chained with ready. They are aborted through the Runnable that
 * queue and submit return. Several tests hold a job back behind a running one on the QUEUE pool to
 * abort it while it still waits.
 */
package com.uncopt.android.task

import android.os.Looper
import com.uncopt.android.filebrowser.sdk.HostSetup
import com.uncopt.android.filebrowser.sdk.TaskSetup.await
import com.uncopt.host.HostApp
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class TaskLoopTest {
    /**
     * Synchronized because pool threads and the main thread append to it concurrently.
     */
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private fun onMain() = Looper.getMainLooper().thread === Thread.currentThread()
    private fun log(e: String) { events.add(e + if (onMain()) "@main" else "") }
    /**
     * Keeps only the pool part of a thread name, so "UNCOPT_TASK_HIGH # 3" gives
     * "UNCOPT_TASK_HIGH".
     */
    private fun worker() = Thread.currentThread().name.substringBefore(" #")

    /** The steps of one job, named by tag; post marks it done. */
    private fun <T> steps(tag: String, run: () -> T) = Task(
        { log("$tag run"); run() }, { log("$tag pre") }, { log("$tag post") },
        { r: T -> log("$tag success $r") }, { c -> log("$tag failure $c") }, { log("$tag abort") })

    /**
     * Post is the last step a job logs, so its entry marks the job as finished.
     */
    private fun done(tag: String) = events.any { it.startsWith("$tag post") }

    /** A job's steps: pre and run in either order (pre waits for the main looper), then its outcome and post. */
    private fun stepsOf(tag: String) = events.filter { it.startsWith("$tag ") }.let { it.take(2).sorted() + it.drop(2) }

    @Test
    fun submitRunsOnThePoolOfItsPriorityAndReportsOnTheMainThread() {
        val app = HostSetup().app
        val loop = PluginLoop.loop
        assertSame("INSTANCE sets the loop up on the host", PluginLoop, loop)
        assertSame(app.highThreads(), loop.highPriorityThreadPool)
        for (p in Priority.values()) {
            // Run returns its pool name and whether the loop owns the thread, so HIGH must log
            // success "UNCOPT_TASK_HIGH true".
            val t = steps(p.name) { worker() + " " + loop.ownsThread() }
            loop.submit(t.run, t.pre, t.post, t.success, t.failure, t.abort, p)
        }
        await { Priority.values().all { done(it.name) } }
        for (p in Priority.values()) {
            assertEquals(listOf("${p.name} pre@main", "${p.name} run", "${p.name} success UNCOPT_TASK_${p.name} true@main", "${p.name} post@main"), stepsOf(p.name))
        }
        // The test thread belongs to no pool, and a null thread is not owned either.
        assertFalse(loop.ownsThread())
        assertFalse(loop.ownsThread(null))

        events.clear()
        // A throwing run and a null result both end in failure(false), never in success.
        val fails = steps<String>("throws") { throw IllegalStateException("no") }
        loop.queue(fails.run, fails.pre, fails.post, fails.success, fails.failure)
        val nothing = steps<String?>("null") { null }
        loop.submit(nothing.run, post = nothing.post, failure = nothing.failure)
        await { done("throws") && done("null") }
        assertTrue(events.containsAll(listOf("throws failure false@main", "null failure false@main")))
        assertFalse(events.any { "success" in it })
    }

    @Test
    fun tasksAndTaskObjectsTakeTheSameSteps() {
        HostSetup()
        val loop = PluginLoop.loop
        loop.submitTask(steps("submitTask") { worker() }, Priority.HIGH)
        loop.queueTask(steps("queueTask") { worker() })
        class Steps(val tag: String, val result: String?) : TaskObject, TaskObject2 {
            override fun run() = result.also { log("$tag run") }
            override fun pre() = log("$tag pre")
            override fun post(abort: Runnable?) = log("$tag post")
            override fun success(s: String) = log("$tag success $s")
            override fun success(a: Any) = log("$tag success2 $a")
            override fun failure(canceled: Boolean) = log("$tag failure $canceled")
            override fun abort() = log("$tag abort")
        }
        loop.submitTaskObject(Steps("submitTaskObject", "a"), Priority.NORMAL)
        loop.queueTaskObject(Steps("queueTaskObject", "b"))
        loop.submitTaskObject2(Steps("submitTaskObject2", "c"))
        loop.queueTaskObject2(Steps("queueTaskObject2", "d"))
        loop.submitTaskObject(Steps("noResult", null))
        val tags = listOf("submitTask", "queueTask", "submitTaskObject", "queueTaskObject", "submitTaskObject2", "queueTaskObject2", "noResult")
        await { tags.all { done(it) } }
        for ((tag, outcome) in tags.zip(listOf("success UNCOPT_TASK_HIGH", "success UNCOPT_TASK_QUEUE", "success a", "success b",
                "success2 c", "success2 d", "failure false"))) {
            assertEquals(listOf("$tag pre@main", "$tag run", "$tag $outcome@main", "$tag post@main"), stepsOf(tag))
        }
    }

    @Test
    fun theReturnedRunnableAbortsTheRunningWorkerAndAWaitingOne() {
        HostSetup()
        val loop = PluginLoop.loop
        val started = CountDownLatch(1)
        val copied = ByteArrayOutputStream()
        // Never reaches end of stream: each read releases started, sleeps 1 ms and fills the whole
        // buffer, so the copy ends only through an abort.
        val endless = object : InputStream() {
            override fun read() = 0
            override fun read(b: ByteArray, off: Int, len: Int): Int { started.countDown(); Thread.sleep(1); return len }
        }
        val copy = steps("copy") { endless.abortableCopyTo(copied, Thread.currentThread(), 16) }
        val abort = loop.queue(copy.run, copy.pre, copy.post, copy.success, copy.failure, copy.abort)
        val waiting = steps("waiting") { Aborted.get() }
        val abortWaiting = loop.queue(waiting.run, post = waiting.post, success = waiting.success, failure = waiting.failure)
        val next = steps("next") { Aborted.get() }
        loop.queue(next.run, post = next.post, success = next.success, failure = next.failure)
        // Waits until the copy is reading, so its abort hits a running job rather than a queued
        // one.
        assertTrue(started.await(10, TimeUnit.SECONDS))
        // Waiting is aborted first, while still queued behind the copy; it ends with failure true
        // and its run never executes.
        abortWaiting.run()
        abort.run()
        await { done("copy") && done("waiting") && done("next") }
        // Next was not aborted and logs success false, so the aborts before it do not carry over
        // to the next job on the pool.
        assertTrue(events.containsAll(listOf("copy abort@main", "copy failure true@main", "waiting failure true@main", "next success false@main")))
        // Some bytes were copied, proving the copy was running when aborted.
        assertTrue(copied.size() > 0)
    }

    @Test
    fun aReadyChainRunsItsLinksInOrderOnOneWorkerUntilAborted() {
        HostSetup()
        val loop = PluginLoop.loop
        val a = steps("a") { worker() }
        // The middle link is given as loose lambdas rather than a Task; its result 2 reaches its
        // own success.
        loop.ready(a).ready({ log("b run"); 2 }, success = { log("b success $it") }, post = { log("b post") })
            .ready(steps("c") { worker() }).submit(Priority.NORMAL)
        await { done("c") }
        // Links run in the order chained; a and c both report the NORMAL pool.
        assertEquals(listOf("a run", "b run", "c run"), events.filter { it.endsWith(" run") })
        assertEquals(listOf("a success UNCOPT_TASK_NORMAL@main", "b success 2@main", "c success UNCOPT_TASK_NORMAL@main"), events.filter { "success" in it })

        events.clear()
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        // This blocker holds the QUEUE worker, so the chain below is still waiting when it is
        // aborted.
        loop.queue({ started.countDown(); release.await(10, TimeUnit.SECONDS) })
        // The lambda passed to submit is the chain's abort step.
        val abort = loop.ready(steps("d") { 1 }).ready(steps("e") { 2 }).submit(Priority.QUEUE) { log("chain abort") }
        assertTrue(started.await(10, TimeUnit.SECONDS))
        abort.run()
        release.countDown()
        // A later job on the same pool sees Aborted.get() false, so the chain's abort does not
        // leak onto it.
        loop.queueTask(steps("after") { Aborted.get() })
        await { done("after") }
        // "chain abort" is the first event, since d and e never log any step.
        assertEquals(listOf("chain abort@main", "after pre@main", "after run", "after success false@main", "after post@main"),
            events.take(1) + stepsOf("after"))
        assertFalse(events.toString(), events.any { it.startsWith("d ") || it.startsWith("e ") })

        // an abort while a link runs ends that link as canceled and skips the links after it
        events.clear()
        val running = CountDownLatch(1)
        val go = CountDownLatch(1)
        // f blocks on go, so stop.run lands while f is running.
        val stop = loop.ready(steps("f") { running.countDown(); go.await(10, TimeUnit.SECONDS) }).ready(steps("g") { 2 }).submit(Priority.QUEUE)
        assertTrue(running.await(10, TimeUnit.SECONDS))
        stop.run()
        go.countDown()
        loop.queueTask(steps("later") { 3 })
        await { done("later") }
        assertTrue(events.toString(), events.contains("f failure true@main"))
        assertFalse(events.toString(), events.any { it.startsWith("g ") })
    }

    @Test
    fun theStandaloneLoopRunsOnItsOwnNamedPools() {
        // Loop is used without HostSetup; the thread names carry a number after " # ".
        val high = steps("high") { Thread.currentThread().name + " " + Loop.ownsThread() }
        Loop.submitTask(high, Priority.HIGH)
        val queued = steps("queued") { Thread.currentThread().name }
        Loop.queueTask(queued)
        await { done("high") && done("queued") }
        assertTrue(events.toString(), events.any { it.matches(Regex("high success UNCOPT_TASK_HIGH # \\d+ true@main")) })
        // "# 1" shows the queued job ran on that pool's first thread.
        assertTrue(events.toString(), events.contains("queued success UNCOPT_TASK_QUEUE # 1@main"))
    }
}
