package com.britenor.xiqu

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun launcherLoadsTheCatalogueThenShowsTheMainScreen() {
        TestHost.launchApp().use {
            val app = TestHost.setUp()
            assertEquals(10, app.mainViewModel.videos.value.size)
            TestHost.idleUntil { rule.onAllNodesWithText("雷州歌剧团").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun withTheServerDownTheMainScreenStillOpensWithTheError() {
        TestHost.launchApp("http://127.0.0.1:9").use {
            rule.onNodeWithText("加载视频失败", substring = true).assertExists()
            rule.onNodeWithText("重试").assertExists()
        }
    }
}
