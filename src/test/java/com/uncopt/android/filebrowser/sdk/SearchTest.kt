/*
 * Checks the folder plugin's search. root.search returns a Runnable, which fills a
 * SearchItemAdapter made by createSearchAdapter. Results arrive later on the main loop, so the
 * tests poll with await. Each new search replaces the previous results, and a search with no hits
 * empties the list and shows a toast. An adapter that createSearchAdapter did not make is left
 * untouched.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ArrayAdapter
import com.uncopt.android.filebrowser.sdk.TaskSetup.app
import com.uncopt.android.filebrowser.sdk.TaskSetup.await
import com.uncopt.android.filebrowser.sdk.TaskSetup.dir
import com.uncopt.android.filebrowser.sdk.TaskSetup.uri
import com.uncopt.android.uri.URI
import com.uncopt.host.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class SearchTest {
    @Test fun searchFillsTheAdapterOnTheLoopSortedAndClearsEarlierResults() {
        val root = TaskSetup.root()
        val top = uri(dir)
        // "apple" matches the folder "dapple", the top-level zapple.txt and apple.txt, and
        // sub/crabapple.txt one level down, but not pear.txt.
        File(dir, "sub").mkdir(); File(dir, "dapple").mkdir()
        listOf("zapple.txt", "apple.txt", "sub/crabapple.txt", "pear.txt").forEach { File(dir, it).writeText(it) }
        val adapter = root.createSearchAdapter(null, top, 4, Plugin.DISPLAY_AS_SEARCH_LIST, Plugin.SORT_ALPHA) as SearchItemAdapter
        // The Runnable only starts the search, and the adapter fills asynchronously.
        root.search(adapter, top, "apple").run()
        await { adapter.items.size == 4 }
        // With SORT_ALPHA, the folder comes before the files, and the files are ordered by name:
        // apple, crabapple, zapple.
        assertEquals(listOf("dapple", "apple.txt", "crabapple.txt", "zapple.txt"), adapter.items.map { URI.getName(it.toString()) })
        assertEquals(4, adapter.count)
        // "PEAR" finds pear.txt despite the case, and the four earlier results are gone.
        root.search(adapter, top, "PEAR").run()
        await { adapter.items.size == 1 }
        assertEquals(top + "pear.txt", adapter.items[0].toString())
        // no match: the list is cleared and the host's "No results" is shown
        root.search(adapter, top, "kiwi").run()
        await { ShadowToast.getTextOfLatestToast() == "No results" }
        assertEquals(0, adapter.items.size)
    }

    @Test fun searchForAnotherAdapterSearchesNothing() {
        val root = TaskSetup.root()
        File(dir, "apple.txt").writeText("a")
        val other = ArrayAdapter(app, android.R.layout.simple_list_item_1, mutableListOf("x"))
        root.search(other, uri(dir), "apple").run()
        // The sleep gives any background work time to post, then the idle runs whatever it posted,
        // so a stray result or toast would show up.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals(1, other.count)
        assertNull(ShadowToast.getLatestToast())
    }
}
