/*
 * Calls host methods by name through reflection on the Application's runtime class, each inside
 * safe { }. Getters ending in !! throw NullPointerException whenever safe yields null, while
 * findPlugin returns that null.
 */
package com.uncopt.android.filebrowser.handler

import android.app.Application
import android.os.Handler
import android.widget.ListAdapter
import com.uncopt.safe
import java.util.concurrent.ThreadPoolExecutor

// Reflection-based access to the host Application's globals, so callers here
// need no compile-time dependency on the host class. Each call is wrapped in
// safe { }.

public fun handle(app: Application): Handler =
    safe { app::class.java.getMethod("handle").invoke(app) as Handler }!!

/**
 * The inner !! also rejects a null returned by the host method itself, inside the safe block.
 */
public fun getDefaultPlugin(app: Application): Any =
    safe { app::class.java.getMethod("getDefaultPlugin").invoke(app)!! }!!

public fun findPlugin(app: Application, uri: String): Any? =
    safe { app::class.java.getMethod("findPlugin", String::class.java).invoke(app, uri) }

// Fragment-cache eviction, dispatched to the host Application via reflection.
public fun clearFragment(app: Application, stackId: Int, uri: String) {
    safe {
        // Int::class.javaPrimitiveType matches only a host parameter declared as primitive int,
        // not Integer, and getMethod sees public methods only.
        app::class.java.getMethod(
            "clearFragment",
            Int::class.javaPrimitiveType,
            String::class.java,
        ).invoke(app, stackId, uri)
    }
}

/**
 * This overload is picked by its ListAdapter parameter type, and any result is discarded.
 */
public fun clearFragment(app: Application, adapter: ListAdapter) {
    safe {
        app::class.java.getMethod(
            "clearFragment",
            ListAdapter::class.java,
        ).invoke(app, adapter)
    }
}

/**
 * The as cast requires the returned object to be a ThreadPoolExecutor or a subclass of it.
 */
public fun normalThreads(app: Application): ThreadPoolExecutor =
    safe { app::class.java.getMethod("normalThreads").invoke(app) as ThreadPoolExecutor }!!

public fun highThreads(app: Application): ThreadPoolExecutor =
    safe { app::class.java.getMethod("highThreads").invoke(app) as ThreadPoolExecutor }!!

public fun queueThreads(app: Application): ThreadPoolExecutor =
    safe { app::class.java.getMethod("queueThreads").invoke(app) as ThreadPoolExecutor }!!

public fun backgroundThreads(app: Application): ThreadPoolExecutor =
    safe { app::class.java.getMethod("backgroundThreads").invoke(app) as ThreadPoolExecutor }!!
