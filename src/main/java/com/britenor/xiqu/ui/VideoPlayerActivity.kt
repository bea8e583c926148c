/*
 * Plays one video, whose URL, title and id come from intent extras, in a fullscreen landscape
 * ExoPlayer and resumes from the progress saved in the shared MainViewModel. onCreate builds the
 * player, seeks to the stored position, and wires up tap gestures, the back button and the replay
 * and exit buttons. onPause and finishWithCleanup both take the player's current position and
 * duration and pass them to recordPlayHistory. When playback ends, showCompletionControls swaps
 * the transport buttons for the completion panel, and showPlaybackControls swaps them back after a
 * replay or a seek.
 */
package com.britenor.xiqu.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.britenor.xiqu.R
import com.britenor.xiqu.XiQuApplication
import com.britenor.xiqu.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class VideoPlayerActivity : ComponentActivity() {
    /**
     * Created in onCreate; releasePlayer checks isInitialized before touching it, because it is
     * also reached from onDestroy and the finish paths.
     */
    private lateinit var player: ExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var gestureDetector: GestureDetector
    private var lastTapTime = 0L
    private val DOUBLE_TAP_TIMEOUT = 200L
    /**
     * Milliseconds jumped by each double tap, so 10 seconds back or forward.
     */
    private val SEEK_INTERVAL = 10000L

    private lateinit var viewModel: MainViewModel
    private var videoId: String = ""
    /**
     * Millisecond snapshots read from the player just before each recordPlayHistory call.
     */
    private var lastProgress: Long = 0
    private var lastDuration: Long = 0

    /**
     * Resume position chosen in onCreate; it stays 0 when playback starts from the beginning.
     */
    private var initialProgress: Long = 0

    // 完成按钮的引用
    private lateinit var completionControls: View

    /**
     * Turns an "mm:ss" string into milliseconds: for example "3:25" gives (3*60+25)*1000 = 205000.
     * Minutes are not capped at 59. Any other number of colon-separated parts, such as "1:02:03",
     * returns 0. A non-numeric part throws NumberFormatException, which is logged and also gives
     * 0.
     */
    private fun parseTimeToMillis(timeString: String): Long {
        return try {
            val parts = timeString.split(":")
            if (parts.size == 2) {
                val minutes = parts[0].toLong()
                val seconds = parts[1].toLong()
                (minutes * 60 + seconds) * 1000
            } else {
                0L
            }
        } catch (e: Exception) {
            Log.e("VideoPlayerActivity", "Error parsing time: $timeString", e)
            0L
        }
    }

    /**
     * Order matters here: the view model must be set before getVideoById, the layout before any
     * findViewById, and the player before the restore seek. The LoadControl keeps 3 to 5 s of
     * media buffered and starts playback after 1.5 s, or after 1 s following a rebuffer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // A missing extra becomes an empty string; an empty videoId is still used for the lookup
        // and for recordPlayHistory.
        val videoUrl = intent.getStringExtra("video_url") ?: ""
        val videoTitle = intent.getStringExtra("video_title") ?: ""
        videoId = intent.getStringExtra("video_id") ?: ""  // 先获取 videoId

        // 从 Application 获取 ViewModel
        // injectViewModel can later replace this instance.
        viewModel = (application as XiQuApplication).mainViewModel  // 在这里初始化 ViewModel

        setContentView(R.layout.activity_video_player)
        
        playerView = findViewById(R.id.player_view)

        // 播放器初始化配置
        player = ExoPlayer.Builder(this)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        3000,
                        5000,
                        1500,
                        1000
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build()
            )
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(this)
                    .setDataSourceFactory(
                        DefaultHttpDataSource.Factory()
                            .setAllowCrossProtocolRedirects(true)
                            .setConnectTimeoutMs(15000)
                            .setReadTimeoutMs(15000)
                            .setUserAgent("ExoPlayer-BriteNorXiQu")
                    )
            )
            .build()
            .apply {
                // Attaches the new player to the view inside apply, so the view renders this
                // player's output and drives its controller.
                playerView.player = this
            }

        // The controller hides after 3000 ms without input and on a touch. showCompletionControls
        // pins it with a timeout of 0, and showPlaybackControls restores 3000.
        playerView.apply {
            setControllerShowTimeoutMs(3000)
            setControllerHideOnTouch(true)
            showController()

            // 添加控制栏可见性变化监听
            setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
                // 控制返回按钮区域的显示/隐藏
                this@VideoPlayerActivity.findViewById<View>(R.id.top_bar).visibility = visibility
            })
        }

        val mediaItem = MediaItem.fromUri(videoUrl)
        player.setMediaItem(mediaItem)
        player.prepare()

        // 设置标题
        findViewById<TextView>(R.id.title_text).text = videoTitle

        // 恢复播放进度
        val video = viewModel.getVideoById(videoId)
        // Resume rule: progress is used only when it is above 0. If the stored duration leaves 10
        // s or less, playback restarts at 0. For example, "5:00" is 300000 ms; with progress
        // 295000 the remainder is 5000, so it restarts. A duration that parses to 0 fails
        // totalDuration > 0, so the stored progress is used.
        video?.let {
            if (it.progress > 0) {
                val totalDuration = parseTimeToMillis(it.duration)
                val remainingTime = totalDuration - it.progress
                
                // 如果剩余时间小于10秒，从头开始播放
                if (totalDuration > 0 && remainingTime <= 10000) {
                    initialProgress = 0
                    player.seekTo(0)
                } else {
                    initialProgress = it.progress
                    // Stored progress is treated as milliseconds, since it goes straight to seekTo
                    // and to the toast.
                    player.seekTo(it.progress)
                    
                    // 只在实际恢复了进度时才显示 Toast
                    showPositionToast(initialProgress)
                }
            }
        }

        player.play()

        // 设置横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 隐藏系统UI
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
        )

        // 返回按钮的监听器
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            finishWithCleanup()
        }

        // 初始化手势检测器
        initGestureDetector()

        // 初始化控制按钮
        completionControls = findViewById(R.id.completion_controls)
        
        // Replay seeks to 0 and restores the normal controls. The seek also fires the
        // discontinuity listener added by showCompletionControls, which restores the controls
        // again and then removes itself.
        findViewById<View>(R.id.completion_replay_button).setOnClickListener {
            player.seekTo(0)
            player.play()
            showPlaybackControls()
        }

        findViewById<View>(R.id.completion_exit_button).setOnClickListener {
            finishWithCleanup()
        }

        // 添加播放完成监听
        player.addListener(object : Player.Listener {
            // Only STATE_ENDED is handled. The listener stays attached for the activity's life, so
            // every time playback ends the completion panel is shown again.
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_ENDED -> {
                        // 显示完成控制按钮
                        showCompletionControls()
                    }
                }
            }
        })
    }

    private fun initGestureDetector() {
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Fires only after the double-tap window passes with no second tap, so a double tap
            // seeks without also toggling pause.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.play()
                }
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                val width = playerView.width
                // The screen is split at half the view width: with a width of 1920, a tap at x=600
                // rewinds and a tap at x=1500 fast-forwards.
                if (e.x < width / 2) {
                    // 左侧双击，快退
                    val position = player.currentPosition - SEEK_INTERVAL
                    // Clamped at 0, so a rewind 4 s into the video lands on the start.
                    player.seekTo(maxOf(position, 0))
                } else {
                    // 右侧双击，快进
                    val position = player.currentPosition + SEEK_INTERVAL
                    player.seekTo(minOf(position, player.duration))
                }
                return true
            }
        })
        // The player view hands its touches to the detector and still handles them itself.
        playerView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            false
        }
    }

    /**
     * Saves progress each time the activity leaves the foreground, whether or not it is finishing.
     * The coroutine runs on lifecycleScope, which cancels any work still pending when the activity
     * is destroyed.
     */
    override fun onPause() {
        super.onPause()
        
        // Without a view model there is nowhere to record to, so it returns early; note that the
        // player is then not paused.
        if (!::viewModel.isInitialized) {
            Log.e("VideoPlayerActivity", "ViewModel not initialized!")
            return
        }
        
        // Read synchronously, before the launch and the pause, so the coroutine records the
        // position as it stood at pause time.
        lastProgress = player.currentPosition
        lastDuration = player.duration
        
        Log.d("VideoPlayer", "Recording history - ID: $videoId, Duration: $lastDuration, Progress: $lastProgress")
        
        lifecycleScope.launch {
            viewModel.recordPlayHistory(
                videoId = videoId,
                duration = lastDuration,
                progress = lastProgress
            )
        }
        player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the decoder and network resources; this is the final release when no finish path
        // has already run.
        releasePlayer()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishWithCleanup()
    }

    private fun releasePlayer() {
        if (::player.isInitialized) {
            player.release()
        }
    }

    /**
     * Replaces the instance used by later recordPlayHistory calls. The resume position was already
     * read in onCreate from whichever model was set then.
     */
    fun injectViewModel(model: MainViewModel) {
        Log.d("VideoPlayerActivity", "ViewModel injected")
        this.viewModel = model
    }

    /**
     * Every branch ends with releasePlayer, RESULT_OK and finish. With a player, position and
     * duration are read first; release and finish then run inside the coroutine after
     * recordPlayHistory returns.
     */
    private fun finishWithCleanup() {
        if (!::viewModel.isInitialized) {
            Log.e("VideoPlayerActivity", "ViewModel not initialized!")
            releasePlayer()
            setResult(RESULT_OK)
            finish()
            return
        }
        
        if (::player.isInitialized) {
            // Must be read before the launch, because the player is released inside the same
            // coroutine.
            lastProgress = player.currentPosition
            lastDuration = player.duration
            Log.d("VideoPlayer", "Recording history before cleanup - ID: $videoId, Duration: $lastDuration, Progress: $lastProgress")
            
            lifecycleScope.launch {
                viewModel.recordPlayHistory(
                    videoId = videoId,
                    duration = lastDuration,
                    progress = lastProgress
                )
                releasePlayer()
                setResult(RESULT_OK)
                finish()
            }
        } else {
            releasePlayer()
            setResult(RESULT_OK)
            finish()
        }
    }

    // 实现 position 显示的提示框
    private fun showPositionToast(position: Long) {
        // A zero or negative position shows no toast.
        if (position <= 0) return

        // Shows whole minutes and the leftover seconds: 205000 ms gives 3 min and 205-180 = 25 s,
        // so "03:25". Minutes do not wrap at 60, so 3725000 ms gives "62:05".
        val formattedTime = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(position),
            TimeUnit.MILLISECONDS.toSeconds(position) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))
        )

        val layout = layoutInflater.inflate(R.layout.position_toast_layout, null)
        val text = layout.findViewById<TextView>(R.id.position_text)
        text.text = "已为您定位至 $formattedTime"

        // Uses a custom-view toast centred on screen, built from position_toast_layout.
        val toast = Toast(applicationContext)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    // 显示完成控制按钮
    private fun showCompletionControls() {
        // Looks up the play/pause button in the default media3 controller by id; the null-safe
        // calls skip this step if either view is absent. Any exception is logged rather than
        // thrown.
        try {
            // 隐藏播放/暂停按钮
            playerView.findViewById<View>(androidx.media3.ui.R.id.exo_controller)?.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)?.visibility = View.GONE
            
            // 设置其他按钮
            playerView.apply {
                setShowRewindButton(false)
                setShowFastForwardButton(false)
                setShowPreviousButton(false)
                setShowNextButton(false)
            }
            
            // 显示完成控制按钮
            completionControls.visibility = View.VISIBLE
            
            // 保持控制器显示
            playerView.showController()
            
            // 禁用自动隐藏
            playerView.setControllerShowTimeoutMs(0)

            // 用户拖动进度条后恢复播放
            player.addListener(object : Player.Listener {
                // A user seek while the completion panel is shown restores the normal controls and
                // resumes playback. The listener then removes itself, so each completion adds at
                // most one active listener.
                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo,
                    newPosition: Player.PositionInfo,
                    reason: Int
                ) {
                    if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                        showPlaybackControls()
                        player.play()
                        player.removeListener(this)
                    }
                }
            })
        } catch (e: Exception) {
            Log.e("VideoPlayerActivity", "Error showing completion controls", e)
        }
    }

    // 恢复播放控制
    private fun showPlaybackControls() {
        // Reverses showCompletionControls, except that previous and next stay hidden in both
        // states.
        try {
            // 显示播放/暂停按钮
            playerView.findViewById<View>(androidx.media3.ui.R.id.exo_controller)?.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)?.visibility = View.VISIBLE
            
            // 显示其他控制按钮
            playerView.apply {
                setShowRewindButton(true)
                setShowFastForwardButton(true)
                setShowPreviousButton(false)
                setShowNextButton(false)
            }
            
            // 隐藏完成控制按钮
            completionControls.visibility = View.GONE
            
            // 恢复自动隐藏
            playerView.setControllerShowTimeoutMs(3000)
        } catch (e: Exception) {
            Log.e("VideoPlayerActivity", "Error showing playback controls", e)
        }
    }

}
