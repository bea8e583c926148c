/*
 * Runs the app under Robolectric against a stub server and checks the main screen through both its
 * semantics nodes and MainViewModel's flows, covering tabs, paging, refresh with retry, back
 * handling and the history panel. One test builds its own HttpServer instead, to see where
 * durations come from. The helpers wait by polling: until lets Compose go idle before each check,
 * and shownTitles finds which catalogue titles some node shows.
 */
package com.britenor.xiqu

import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.viewModelScope
import com.britenor.xiqu.viewmodel.MainViewModel.TabPage
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Titles are the fourth tab-separated column of each catalogue row after the header line; a
     * row with fewer columns throws when the class is built.
     */
    private val titles = java.io.File("stubs/catalogue.tsv").readLines().drop(1).map { it.split("\t")[3] }

    /**
     * The number of matching nodes, 0 when none match.
     */
    private fun SemanticsNodeInteractionCollection.count() = fetchSemanticsNodes().size

    /**
     * Waits for Compose to go idle on every poll, so the condition sees the screen after pending
     * recompositions.
     */
    private fun until(condition: () -> Boolean) = TestHost.idleUntil { rule.waitForIdle(); condition() }

    private fun shownTitles() = titles.filter { rule.onAllNodesWithText(it).count() > 0 }

    @Test
    fun tabsListTheirVideosWithThumbnailsFromTheServer() {
        TestHost.launchApp().use {
            val viewModel = TestHost.setUp().mainViewModel
            until { shownTitles().isNotEmpty() }
            until { rule.onAllNodes(hasContentDescription("缩略图加载中")).count() == 0 }
            assertEquals(0, rule.onAllNodes(hasContentDescription("缩略图加载失败")).count())
            val hot = viewModel.hotVideos.value
            // The hot tab's first page holds 5 videos, and both the first title and its duration
            // string must be on screen.
            assertEquals(5, hot.size)
            rule.onNodeWithText(hot[0].title).assertExists()
            rule.onNodeWithText(hot[0].duration).assertExists()
            // A stub author's name appears on at least one card.
            assertTrue(rule.onAllNodesWithText("雷州歌剧团").count() > 0)

            rule.onNodeWithText("粤剧").performClick()
            until { viewModel.currentTab.value == TabPage.YUE_OPERA }
            // Exactly one node with the new tab's first title shows that the list has recomposed
            // for that tab.
            until { rule.onAllNodesWithText(viewModel.yueOperas.value[0].title).count() == 1 }
            rule.onNodeWithText("雷剧").performClick()
            until { viewModel.currentTab.value == TabPage.LEI_OPERA }
            until { rule.onAllNodesWithText(viewModel.operas.value[0].title).count() == 1 }
        }
    }

    @Test
    fun reachingTheEndLoadsFiveMoreUntilThePoolIsUsedUp() {
        TestHost.launchApp().use {
            val viewModel = TestHost.setUp().mainViewModel
            until { shownTitles().isNotEmpty() }
            val list = rule.onNode(hasScrollToIndexAction())
            // Showing index 4, the last of the first 5, triggers the load that brings the list to
            // 10; index 9 then reaches the end again, and the ids must still be 10 distinct values
            // whose titles are exactly the catalogue's.
            list.performScrollToIndex(4)
            until { viewModel.hotVideos.value.size == 10 }
            list.performScrollToIndex(9)
            rule.waitForIdle()
            assertEquals(10, viewModel.hotVideos.value.map { it.id }.toSet().size)
            assertEquals(titles.toSet(), viewModel.hotVideos.value.map { it.title }.toSet())
        }
    }

    /** A server whose lists give no durations: only its metadata call has them (61 s each). */
    private fun serverWithDurationsInMetadataOnly(): String {
        // The lists give ids v01 to v10 a duration of --:-- and absolute thumbnail URLs, while the
        // video urls stay paths.
        val ids = (1..10).map { "v%02d".format(it) }
        val list = ids.joinToString(",", "[", "]") {
            """{"id":"$it","title":"t$it","duration":"--:--","thumbnail":"http://127.0.0.1/$it.jpg","url":"/$it.mp4",""" +
                """"publishTime":"","author":{"id":"a","name":"n","avatar":""},"statistics":{"playCount":0,"likeCount":0,"commentCount":0}}"""
        }
        // Metadata gives 61 s for each video, expected below in its mm:ss form 01:01.
        val metadata = ids.joinToString(",", "[", "]") { """{"videoId":"$it","duration":61,"thumbnailUrl":"http://127.0.0.1/$it.jpg"}""" }
        // Port 0 lets the system pick a free port, read back from server.address; any path other
        // than the three gives an empty JSON array.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = when (ex.requestURI.path) {
                "/api/videos", "/api/videos/lei" -> list
                "/api/videos/metadata" -> metadata
                else -> "[]"
            }.toByteArray()
            // The content length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    @Test
    fun refreshedTabsTakeTheMetadataDurationsAndLoadMoreAddsNoVideoTwice() {
        // No activity is launched here: the test drives the view model on its own.
        val viewModel = TestHost.setUp(serverWithDurationsInMetadataOnly()).mainViewModel
        // Waiting until the view model's scope has no child jobs lets the start-up loads finish,
        // so the refresh below does not race them.
        TestHost.idleUntil { viewModel.viewModelScope.coroutineContext.job.children.none() }
        viewModel.refreshCurrentTab()
        // Every video in the refreshed hot list must carry the metadata duration.
        TestHost.idleUntil { viewModel.hotVideos.value.all { it.duration == "01:01" } }
        // loadMoreHotVideos is a suspend call run to completion here; a server that returns the
        // same 10 videos on every call must still leave 10 distinct ids.
        runBlocking { viewModel.loadMoreHotVideos() }
        assertEquals(10, viewModel.hotVideos.value.map { it.id }.toSet().size)

        viewModel.switchTab(TabPage.LEI_OPERA)
        viewModel.refreshCurrentTab()
        // The Lei tab takes the same metadata: exactly 5 videos, all at 01:01.
        TestHost.idleUntil { viewModel.operas.value.map { it.duration } == List(5) { "01:01" } }
    }

    @Test
    fun refreshFetchesTheCurrentTabAndRetryRecoversFromAnError() {
        TestHost.launchApp().use {
            val viewModel = TestHost.setUp().mainViewModel
            until { shownTitles().isNotEmpty() }
            rule.onNodeWithText("雷剧").performClick()
            rule.onNodeWithContentDescription("刷新").performClick()
            until { viewModel.videos.value.size == 5 }
            assertEquals(setOf("v01", "v02", "v03", "v04", "v05"), viewModel.operas.value.map { it.id }.toSet())

            rule.onNodeWithText("热门").performClick()
            // serverUrl reads the property on every call, so only later requests go to this
            // address; there the refresh fails and the error text replaces the list.
            System.setProperty(TestHost.SERVER_PROPERTY, "http://127.0.0.1:9")
            rule.onNodeWithContentDescription("刷新").performClick()
            until { rule.onAllNodesWithText("网络连接失败，请检查网络设置").count() == 1 }
            assertTrue(shownTitles().isEmpty())

            // Restoring the stub address before retry lets the same tab load again and clears the
            // error.
            System.setProperty(TestHost.SERVER_PROPERTY, TestHost.serverUrl)
            rule.onNodeWithText("重试").performClick()
            until { shownTitles().isNotEmpty() }
            assertEquals(10, viewModel.videos.value.size)
            assertEquals(null, viewModel.error.value)
        }
    }

    @Test
    fun backLeavesSearchModeElseClosesTheApp() {
        TestHost.launchApp().use { scenario ->
            val viewModel = TestHost.setUp().mainViewModel
            rule.onNodeWithContentDescription("搜索").performClick()
            until { viewModel.isSearching.value }
            // The first back is taken by search mode and returns to the tabs, so the settings
            // button shows again; the second back reaches the activity and finishes it.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            assertEquals(false, viewModel.isSearching.value)
            rule.onNodeWithContentDescription("设置").assertExists()
            scenario.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test
    fun historyPanelListsWhatWasPlayedNewestFirstAndOpensThePlayer() {
        TestHost.launchApp().use { scenario ->
            val viewModel = TestHost.setUp().mainViewModel
            until { shownTitles().isNotEmpty() }
            val (older, newer) = viewModel.videos.value.take(2)
            // Each record waits for the history to grow before the next one, so the two entries
            // are stored in order; 12 000 ms is expected to show as 00:12.
            viewModel.recordPlayHistory(older.id, 12_000, 20_000)
            until { viewModel.playHistory.value.size == 1 }
            viewModel.recordPlayHistory(newer.id, 3_000, 20_000)
            until { viewModel.playHistory.value.size == 2 }

            rule.onNodeWithContentDescription("观看历史").performClick()
            // Unmerged nodes give each watched line separately from top to bottom, so the newer
            // entry must come first.
            val watched = rule.onAllNodesWithText("观看至", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
                .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString() }
            assertEquals(listOf("观看至 00:03 / ${newer.duration}", "观看至 00:12 / ${older.duration}"), watched)

            // Clicking a history title must start the player activity with the video's id as the
            // video_id extra and close the panel, so the tabs show again.
            rule.onNodeWithText(older.title, useUnmergedTree = true).performClick()
            scenario.onActivity {
                val started = org.robolectric.Shadows.shadowOf(it).nextStartedActivity
                assertEquals(older.id, started.getStringExtra("video_id"))
            }
            rule.onNodeWithText("观看历史").assertDoesNotExist()
            rule.onNodeWithText("热门").assertExists()
        }
    }
}
