/*
 * Robolectric tests of the main screen's search page, which each test opens with the search icon
 * after a full app launch. Text goes into the single node with a set-text action and is submitted
 * either with the search button or with the keyboard action. The tests check the loading
 * indicator, result rows, history order and deduplication, and leaving by the back arrow or system
 * back. Outcomes are read both from the rendered nodes and directly from the view model's
 * searchResults, searchHistory and searchQuery flows. finishSearch gives a submitted search 500 ms
 * of looper time plus a Compose idle.
 */
package com.britenor.xiqu

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.britenor.xiqu.ui.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Finds the field as the only node with a set-text action; a second editable node on screen
     * would make onNode fail.
     */
    private val field get() = rule.onNode(hasSetTextAction())
    private val viewModel get() = ApplicationProvider.getApplicationContext<XiQuApplication>().mainViewModel

    private fun openSearch(): ActivityScenario<MainActivity> =
        TestHost.launchApp().also { rule.onNodeWithContentDescription("搜索").performClick() }

    private fun type(text: String) {
        // Clearing first makes each call replace the query instead of appending to it.
        field.performTextClearance()
        field.performTextInput(text)
    }

    private fun finishSearch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        rule.waitForIdle()
    }

    private fun search(text: String) {
        type(text)
        rule.onNodeWithText("搜索").performClick()
        finishSearch()
    }

    @Test
    fun searchButtonShowsIndicatorThenMatchingRowThatPlays() {
        openSearch().use { scenario ->
            type("紫钗")
            rule.onNodeWithText("搜索").performClick()
            // The indicator must show at once and still show after 300 ms, then be gone after
            // finishSearch's further 500 ms, so the search ends between 300 and 800 ms after
            // submission.
            rule.onNodeWithText("搜索中…").assertExists()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            rule.onNodeWithText("搜索中…").assertExists()
            finishSearch()
            rule.onNodeWithText("搜索中…").assertDoesNotExist()
            // The matching row shows its title exactly once, plus the author, a duration text and
            // an image described by the title.
            rule.onAllNodesWithText("粤剧《紫钗记》折柳阳关").assertCountEquals(1)
            rule.onNodeWithText("雷州歌剧团").assertExists()
            rule.onNodeWithText("00:28").assertExists()
            rule.onNodeWithContentDescription("粤剧《紫钗记》折柳阳关").assertExists()
            rule.onNodeWithText("粤剧《紫钗记》折柳阳关").performClick()
            scenario.onActivity {
                // Clicking the row must start an activity whose video_id extra is v07.
                assertEquals("v07", shadowOf(it).nextStartedActivity.getStringExtra("video_id"))
            }
        }
    }

    @Test
    fun keyboardSearchFindsAuthorMatchesAndNothingForOtherOrBlankWords() {
        openSearch().use {
            type("雷州歌剧团")
            field.performImeAction()
            finishSearch()
            // Searching the author name yields 10 results.
            assertEquals(10, viewModel.searchResults.value.size)
            type("京剧")
            field.performImeAction()
            finishSearch()
            rule.onNodeWithText("没有找到相关视频").assertExists()
            // A blank query submitted with the button starts no search and adds nothing to
            // history, which holds the two earlier queries newest first.
            type("  ")
            rule.onNodeWithText("搜索").performClick()
            rule.onNodeWithText("搜索中…").assertDoesNotExist()
            assertEquals(listOf("京剧", "雷州歌剧团"), viewModel.searchHistory.value)
        }
    }

    @Test
    fun historyShowsNewestFirstOnceAndSearchesAgainAndClears() {
        openSearch().use {
            search("紫钗")
            search("雷州歌剧团")
            // Repeating 紫钗 moves it to the top instead of adding a second entry, so only one node
            // shows that text.
            search("紫钗")
            // An empty field brings back the history list.
            field.performTextClearance()
            rule.onNodeWithText("搜索历史").assertExists()
            // Compares the vertical positions of the two history rows; a smaller top means higher
            // on screen.
            val top = { text: String -> rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
            assert(top("紫钗") < top("雷州歌剧团"))
            rule.onAllNodesWithText("紫钗").assertCountEquals(1)
            // Clicking a history entry runs that search and moves it to the front.
            rule.onNodeWithText("雷州歌剧团").performClick()
            finishSearch()
            assertEquals(10, viewModel.searchResults.value.size)
            assertEquals(listOf("雷州歌剧团", "紫钗"), viewModel.searchHistory.value)
            field.performTextClearance()
            rule.onNodeWithText("清空").performClick()
            // Clearing is asynchronous, so the test waits for the flow before checking the list is
            // gone.
            TestHost.idleUntil { viewModel.searchHistory.value.isEmpty() }
            rule.onNodeWithText("搜索历史").assertDoesNotExist()
        }
    }

    @Test
    fun backArrowAndSystemBackLeaveSearchAndClearTheQuery() {
        openSearch().use { scenario ->
            search("紫钗")
            // The back arrow returns to the main screen, recognised by its settings icon, and
            // empties the query.
            rule.onNodeWithContentDescription("返回").performClick()
            rule.onNodeWithContentDescription("设置").assertExists()
            assertEquals("", viewModel.searchQuery.value)
            rule.onNodeWithContentDescription("搜索").performClick()
            search("紫钗")
            // System back must do the same, also empty the results, and leave the activity
            // running.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithContentDescription("设置").assertExists()
            assertEquals("", viewModel.searchQuery.value)
            assertTrue(viewModel.searchResults.value.isEmpty())
            scenario.onActivity { assertFalse(it.isFinishing) }
        }
    }
}
