/*
 * Robolectric tests of app start through the launcher splash. They cover a normal load that
 * reaches the main screen, a server that refuses connections, and a user leaving the splash while
 * its request is still pending. The last test runs its own HttpServer whose handler blocks on a
 * latch, holding the splash's load open until after the activity is destroyed.
 */
package com.britenor.xiqu

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.lifecycleScope
import com.britenor.xiqu.ui.SplashActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun launcherLoadsTheCatalogueThenShowsTheMainScreen() {
        TestHost.launchApp().use {
            val app = TestHost.setUp()
            // launchApp has already waited for the splash and the view model's load, so all ten
            // videos are present; setUp runs again here only to return the application.
            assertEquals(10, app.mainViewModel.videos.value.size)
            TestHost.idleUntil { rule.onAllNodesWithText("雷州歌剧团").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun withTheServerDownTheMainScreenStillOpensWithTheError() {
        // A refused connection on local port 9 must still lead to the main screen, showing the
        // load error and a retry button.
        TestHost.launchApp("http://127.0.0.1:9").use {
            rule.onNodeWithText("加载视频失败", substring = true).assertExists()
            rule.onNodeWithText("重试").assertExists()
        }
    }

    @Test
    fun leavingTheSplashBeforeTheLoadEndsOpensNothing() {
        val answer = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            answer.await()
            // Once released, the handler answers with a two-byte empty JSON array.
            ex.sendResponseHeaders(200, 2)
            ex.responseBody.use { it.write("[]".toByteArray()) }
        }
        server.start()
        TestHost.setUp("http://127.0.0.1:${server.address.port}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Back and destroy happen while the request is held. After the latch is released, the test
        // waits until the splash's lifecycle scope has no child jobs, then checks that no activity
        // was started.
        splash.get().onBackPressedDispatcher.onBackPressed()
        splash.pause().stop().destroy()
        answer.countDown()
        TestHost.idleUntil { splash.get().lifecycleScope.coroutineContext.job.children.none() }
        server.stop(0)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
