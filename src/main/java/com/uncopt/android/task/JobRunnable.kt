package com.uncopt.android.task

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class JobRunnable (val f: (Runnable) -> Unit, onAbort: () -> Unit): Runnable {

	var thread: Thread? = null

	val lock = ReentrantLock()
	var aborted = false

	// Flags the job as aborted if it has not started yet, otherwise marks the running thread's name.
	val abt: Abort = object : Abort() {
		override fun run() {
			lock.withLock {
				if (thread == null) {
					aborted = true
				} else if (thread != null) {
					thread!!.name = thread?.name + abortName
				}
			}
			// Called on every abort, after the lock is released.
			onAbort.invoke()
		}
	}

	fun abort(): Runnable = abt

	/**
	 * An abort that came before a thread was attached is marked on the name here; f still runs
	 * either way.
	 */
	override fun run() {
		lock.withLock {
			if (aborted) {
				if (thread != null) {
					thread!!.name = thread?.name + abortName
				}
			}
		}
		f.invoke(abort())
	}

	fun beforeExecute(t: Thread) {
		lock.withLock {
			// Strip the abort marker left on the thread name by a previous job.
			val tname = t.name
			if (tname.endsWith(abortName)) {
				t.name = tname.substring(0, tname.length - abortName.length)
			}
			thread = t
		}
	}

	fun afterExecute() {
		lock.withLock {
			thread = null
		}
	}

}
