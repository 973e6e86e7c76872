package com.uncopt.android.filebrowser.handler

import android.app.Application
import android.os.Handler
import android.widget.ListAdapter
import com.uncopt.safe
import java.util.concurrent.ThreadPoolExecutor

// Reflection-based access to the host Application's globals, so callers here
// need no compile-time dependency on the host class. Each call is wrapped in
// safe { }.

public fun Application.handle(): Handler =
    safe { this::class.java.getMethod("handle").invoke(this) as Handler }!!

/**
 * The inner !! rejects a null plugin from the host; the outer one rejects a null result from safe.
 */
public fun Application.getDefaultPlugin(): Any =
    safe { this::class.java.getMethod("getDefaultPlugin").invoke(this)!! }!!

/**
 * Without !!, a null from the host or from safe reaches the caller unchanged.
 */
public fun Application.findPlugin(uri: String): Any? =
    safe { this::class.java.getMethod("findPlugin", String::class.java).invoke(this, uri) }

// Fragment-cache eviction, dispatched to the host Application via reflection.
public fun Application.clearFragment(stackId: Int, uri: String) {
    safe {
        // getMethod matches only public methods with exactly these parameter types, so the host
        // must declare int, not Integer.
        this::class.java.getMethod(
            "clearFragment",
            Int::class.javaPrimitiveType,
            String::class.java,
        ).invoke(this, stackId, uri)
    }
}

public fun Application.clearFragment(adapter: ListAdapter) {
    safe {
        this::class.java.getMethod(
            "clearFragment",
            ListAdapter::class.java,
        ).invoke(this, adapter)
    }
}

/**
 * The !! makes a null result from safe throw here, not at first use.
 */
public fun Application.normalThreads(): ThreadPoolExecutor =
    safe { this::class.java.getMethod("normalThreads").invoke(this) as ThreadPoolExecutor }!!

public fun Application.highThreads(): ThreadPoolExecutor =
    safe { this::class.java.getMethod("highThreads").invoke(this) as ThreadPoolExecutor }!!

public fun Application.queueThreads(): ThreadPoolExecutor =
    safe { this::class.java.getMethod("queueThreads").invoke(this) as ThreadPoolExecutor }!!

public fun Application.backgroundThreads(): ThreadPoolExecutor =
    safe { this::class.java.getMethod("backgroundThreads").invoke(this) as ThreadPoolExecutor }!!
