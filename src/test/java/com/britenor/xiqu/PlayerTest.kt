/*
 * Robolectric tests that drive the video player end to end, either by opening it from the main
 * screen's first hot video or by hosting the Compose player screen directly. When opened from the
 * main screen, the test captures the intent that screen starts and builds the player activity
 * itself. Playback advances only by idling the main looper in small steps (playUntil), while real
 * sleeps let the player's loading threads progress. The tests check taps, double-tap seeks,
 * completion controls, resume position and toast, and error messages. Where history is written,
 * they read it from both the view model's flow and the app's video service and compare (video id,
 * progress, duration) triples.
 */
package com.britenor.xiqu

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.britenor.xiqu.ui.CustomPlayerControlView
import com.britenor.xiqu.ui.VideoPlayerActivity
import com.britenor.xiqu.ui.VideoPlayerScreen
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * An empty rule is enough because every test launches its own activity; the rule only finds
     * nodes in, and waits on, whatever Compose content those activities set.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<XiQuApplication>()

    /**
     * Advances the paused main looper and its clock by ms, running every task due in that window;
     * all waiting on posted UI work or player callbacks in this class goes through here.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun playUntil(condition: () -> Boolean) {
        // The 60 s limit is wall-clock time, not looper time; each round moves the looper 50 ms
        // and sleeps 2 ms of real time so background loading also makes progress.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50)
            Thread.sleep(2)
        }
    }

    /** A tap at [xPart] of the width, above the controller's buttons. */
    private fun tap(view: View, xPart: Float, time: Long = SystemClock.uptimeMillis()) {
        // Down and up share one down time and are 20 ms apart, so the view sees one gesture; x is
        // width × xPart, e.g. 0.9 on a 1000-pixel view gives x = 900, and y is 30% of the height.
        for ((action, t) in listOf(MotionEvent.ACTION_DOWN to time, MotionEvent.ACTION_UP to time + 20))
            view.dispatchTouchEvent(MotionEvent.obtain(time, t, action, view.width * xPart, view.height * 0.3f, 0))
    }

    private fun doubleTap(view: View, xPart: Float) {
        // Both taps hang off one base time: the second tap's down is at base + 120 and its up at
        // base + 140, a gap the assertions below expect the view to read as a double tap.
        val time = SystemClock.uptimeMillis()
        tap(view, xPart, time)
        tap(view, xPart, time + 120)
    }

    private fun openedFromMainScreen(): Intent {
        // Launches the app, waits up to 10 s for the hot list, clicks the first node described by
        // the first hot video's title, and returns the intent that click started rather than
        // letting it run.
        val scenario = TestHost.launchApp()
        val videos = app.mainViewModel.hotVideos
        rule.waitUntil(10_000) { videos.value.isNotEmpty() }
        rule.onAllNodesWithContentDescription(videos.value.first().title)[0].performClick()
        lateinit var intent: Intent
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    /**
     * Only builds the controller; each test chooses whether to run setup() or to step through
     * create, start and resume itself.
     */
    private fun player(intent: Intent) = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent)

    private fun playerView(activity: VideoPlayerActivity) = activity.findViewById<PlayerView>(R.id.player_view)

    /**
     * Reads the history synchronously and reduces each entry to (videoId, progress, playDuration)
     * so it compares directly with the player's position and duration.
     */
    private fun history() = runBlocking { app.videoService.getPlayHistory() }.map { Triple(it.videoId, it.progress, it.playDuration) }

    @Test
    fun tappedVideoPlaysInLandscapeWithTapsDoubleTapsAndCompletionControls() {
        val intent = openedFromMainScreen()
        // The intent must carry the matched video's full URL and its title under the extras the
        // player activity reads.
        val video = app.mainViewModel.getVideoById(intent.getStringExtra("video_id"))!!
        assertEquals(video.fullVideoUrl, intent.getStringExtra("video_url"))
        assertEquals(video.title, intent.getStringExtra("video_title"))
        // setup() drives the lifecycle all the way to resumed, so the orientation request and the
        // title are already applied when they are checked.
        val activity = player(intent).setup().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertEquals(video.title, activity.findViewById<TextView>(R.id.title_text).text)
        val view = playerView(activity)
        val player = view.player!!
        playUntil { player.isPlaying }
        // A centre tap toggles playback; the 400 ms idle before the check lets any delayed
        // handling of the tap run.
        tap(view, 0.5f)
        idle(400)
        assertFalse(player.isPlaying)
        val position = player.currentPosition
        // A double tap on the right 10% seeks forward exactly 10 000 ms and one on the left 10%
        // seeks back by the same amount; the player is paused, so e.g. 5 000 → 15 000 → 5 000.
        doubleTap(view, 0.9f)
        assertEquals(position + 10_000, player.currentPosition)
        doubleTap(view, 0.1f)
        assertEquals(position, player.currentPosition)
        // The idle keeps the next centre tap separate from the preceding double tap; that tap
        // resumes playback.
        idle(400)
        tap(view, 0.5f)
        idle(400)
        assertTrue(player.isPlaying)

        val completion = activity.findViewById<View>(R.id.completion_controls)
        // On reaching the end, the completion panel becomes visible; replay seeks to 0 and hides
        // the panel again.
        playUntil { player.playbackState == Player.STATE_ENDED }
        assertEquals(View.VISIBLE, completion.visibility)
        activity.findViewById<View>(R.id.completion_replay_button).performClick()
        assertEquals(0L, player.currentPosition)
        assertEquals(View.GONE, completion.visibility)
        playUntil { player.isPlaying }
        // Skips forward 10 s at a time until playback ends, idling between double taps so each one
        // is a separate gesture; ending this way must also show the panel.
        while (player.playbackState != Player.STATE_ENDED) { doubleTap(view, 0.9f); idle(400) }
        assertEquals(View.VISIBLE, completion.visibility)
        activity.findViewById<View>(R.id.completion_exit_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingRecordsThePositionAndReopeningResumesThereWithAToast() {
        val intent = openedFromMainScreen()
        val id = intent.getStringExtra("video_id")!!
        // The lifecycle is stepped by hand so pause() can be called on its own, since the checks
        // below expect the position to be recorded by leaving.
        val first = player(intent).create().start().resume()
        var player = playerView(first.get()).player!!
        // At least 3 s of play gives a non-zero position to resume at.
        playUntil { player.currentPosition >= 3_000 }
        val progress = player.currentPosition
        val duration = player.duration
        first.pause()
        // The record is written asynchronously, so wait for the view model's flow before reading
        // the service.
        TestHost.idleUntil { app.mainViewModel.playHistory.value.isNotEmpty() }
        assertEquals(listOf(Triple(id, progress, duration)), history())
        assertEquals(progress, app.mainViewModel.playHistory.value.single().progress)
        first.stop().destroy()

        // Only create() runs here: the position must already be restored, and the toast shown,
        // before the activity starts.
        val second = player(intent).create()
        player = playerView(second.get()).player!!
        assertEquals(progress, player.currentPosition)
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.position_text).text
        // The toast text formats the position as minutes and seconds, two digits each; e.g.
        // progress 65 432 gives 65 432 / 60 000 = 1 and 65 432 / 1000 % 60 = 5, so "01:05".
        assertEquals("已为您定位至 %02d:%02d".format(progress / 60_000, progress / 1000 % 60), toast)
        second.start().resume()
        playUntil { player.currentPosition >= progress + 2_000 }
        val later = player.currentPosition
        // Back finishes the activity. The wait on single() then requires that this second leave
        // updates the one existing entry to the later position rather than adding another.
        @Suppress("DEPRECATION") second.get().onBackPressed()
        assertTrue(second.get().isFinishing)
        second.pause().stop().destroy()
        TestHost.idleUntil { app.mainViewModel.playHistory.value.single().progress == later }
        assertEquals(listOf(Triple(id, later, duration)), history())
    }

    @Test
    fun leavingWithinTenSecondsOfTheEndReopensFromTheStartWithoutAToast() {
        val intent = openedFromMainScreen()
        val first = player(intent).create().start().resume()
        val view = playerView(first.get())
        val player = view.player!!
        playUntil { player.isPlaying }
        // Seeks in 10 s steps until 10 s or less remain, e.g. duration 28 000 at position 9 000
        // leaves 19 000, and one more step leaves 9 000 and stops; leaving from there must reopen
        // at 0 with no toast.
        while (player.duration - player.currentPosition > 10_000) { doubleTap(view, 0.9f); idle(400) }
        @Suppress("DEPRECATION") first.get().onBackPressed()
        first.pause().stop().destroy()
        TestHost.idleUntil { app.mainViewModel.playHistory.value.isNotEmpty() }
        assertEquals(0L, playerView(player(intent).create().get()).player!!.currentPosition)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun composePlayerPlaysHidesItsControlsGoesBackAndRecordsWhenLeft() {
        TestHost.setUp()
        TestHost.idleUntil { app.mainViewModel.videos.value.isNotEmpty() }
        val video = app.mainViewModel.getVideoById("v06")!!
        // Setting shown to false removes VideoPlayerScreen from composition; the history check at
        // the end expects that removal to record the position.
        val shown = mutableStateOf(true)
        var backs = 0
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            lateinit var activity: ComponentActivity
            // The Compose screen hosts a PlayerView with R.id.player_view, so the player is
            // reached the same way as in the activity tests.
            scenario.onActivity { activity = it; it.setContent { if (shown.value) VideoPlayerScreen(video, { backs++ }, app.mainViewModel) } }
            val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
            TestHost.idleUntil { player.isPlaying }
            rule.onNodeWithText("暂停").assertExists()
            // The Compose clock, not the looper, drives the controls' auto-hide: the title still
            // shows at 2 800 ms and is gone by 3 200 ms.
            rule.mainClock.advanceTimeBy(2_800)
            rule.onNodeWithText(video.title).assertExists()
            rule.mainClock.advanceTimeBy(400)
            rule.onNodeWithText(video.title).assertDoesNotExist()
            // Tapping the root brings the controls back so the back icon can be clicked; both the
            // icon and system back must call the onBack callback.
            rule.onRoot().performClick()
            rule.onNodeWithContentDescription("返回").performClick()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            assertEquals(2, backs)
            playUntil { player.playbackState == Player.STATE_ENDED }
            // After the end, another 3 200 ms still leaves the title shown, so the controls stay
            // up at completion.
            rule.mainClock.advanceTimeBy(3_200)
            rule.onNodeWithText(video.title).assertExists()
            rule.onNodeWithText("重播").performClick()
            assertEquals(0L, player.currentPosition)
            // Pausing fixes the position, so the recorded progress can equal the value read just
            // below.
            rule.onNodeWithText("暂停").performClick()
            assertFalse(player.isPlaying)
            rule.waitForIdle()
            val progress = player.currentPosition
            val duration = player.duration
            shown.value = false
            rule.waitForIdle()
            TestHost.idleUntil { app.mainViewModel.playHistory.value.isNotEmpty() }
            assertEquals(listOf(Triple(video.id, progress, duration)), history())
        }
    }

    @Test
    fun composePlayerSaysWhyAVideoCannotPlay() {
        TestHost.setUp()
        TestHost.idleUntil { app.mainViewModel.videos.value.isNotEmpty() }
        val video = app.mainViewModel.getVideoById("v06")!!
        // Binding port 0 and closing at once leaves a local port that refuses connections.
        val closedPort = ServerSocket(0).use { it.localPort }
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            for ((url, text) in listOf(
                "${TestHost.serverUrl}/api/videos/missing.mp4" to "播放出错，请稍后重试 (2004)",
                "http://127.0.0.1:$closedPort/v06.mp4" to "网络连接失败，请检查网络设置",
                video.thumbnail to "视频文件格式错误，无法播放"
            )) {
                // key(url) makes Compose discard the previous screen and its player and build a
                // new one for each URL; the cases are a missing file on the stub server, a refused
                // connection, and an image URL given as the video.
                scenario.onActivity { it.setContent { key(url) { VideoPlayerScreen(video.copy(url = url), {}, app.mainViewModel) } } }
                // Only the displayed message is checked, so the wait is on the semantics tree
                // rather than on the player's state.
                playUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
            }
        }
    }

    @Test
    fun customControlViewShowsTheTitleCallsBackAndItsTopBarFollowsTheControls() {
        TestHost.setUp()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The control view is used alone, with no player attached, to check its title, back
        // callback and top bar.
        val view = CustomPlayerControlView(activity)
        activity.setContentView(view)
        // Robolectric never reports the window as shown to the app, as the window manager does.
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.parent, "dispatchAppVisibility",
            ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // Lets the visibility change take effect before the view is used.
        idle(100)
        view.setTitle("雷剧")
        assertEquals("雷剧", view.findViewById<TextView>(R.id.title_text).text)
        var backs = 0
        view.setOnBackClickListener { backs++ }
        view.findViewById<View>(R.id.exo_back).performClick()
        assertEquals(1, backs)
        val topBar = view.findViewById<View>(R.id.top_bar)
        view.hide()
        // The 2 s idle lets whatever hide() posts finish before the top bar must be GONE; show()
        // must then make it VISIBLE again.
        idle(2_000)
        assertEquals(View.GONE, topBar.visibility)
        view.show()
        idle(100)
        assertEquals(View.VISIBLE, topBar.visibility)
    }
}
