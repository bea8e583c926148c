/*
 * Turns ExoPlayer callbacks into the Compose state flags that the player screen reads: playing,
 * ended, loading, controls visible and error message. Playback-state changes drive most updates. A
 * ready state also starts a coroutine that shows the controls and hides them three seconds later
 * unless the video has ended. Player errors become user-facing messages.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoPlayerListener(
    private val player: ExoPlayer,
    private val coroutineScope: CoroutineScope,
    private val isPlayingState: MutableState<Boolean>,
    private val isVideoEndedState: MutableState<Boolean>,
    private val showControlsState: MutableState<Boolean>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Playing is true only when the player is ready and set to play, so a player that is ready
        // but paused reports false.
        isPlayingState.value = playbackState == Player.STATE_READY && player.playWhenReady
        
        if (playbackState == Player.STATE_ENDED) {
            isVideoEndedState.value = true
            showControlsState.value = true
        }
        
        when (playbackState) {
            Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                isLoadingState.value = true
                showControlsState.value = false
            }
            Player.STATE_READY -> {
                isLoadingState.value = false
                errorMessageState.value = null
                // This repeats the logic of autoHideControls inline in the given scope, so the
                // callback returns at once instead of suspending.
                coroutineScope.launch {
                    showControlsState.value = true
                    // 3秒后自动隐藏控制器，视频结束时保持显示
                    delay(3000)
                    if (!isVideoEndedState.value) {
                        showControlsState.value = false
                    }
                }
            }
            Player.STATE_ENDED -> {
                isLoadingState.value = false
                showControlsState.value = true
            }
        }
    }
    
    override fun onIsLoadingChanged(isLoadingNow: Boolean) {
        isLoadingState.value = isLoadingNow
        // Loading hides the controls, but only a later ready or ended state shows them again.
        if (isLoadingNow) {
            showControlsState.value = false
        }
    }
    
    override fun onPlayerError(error: PlaybackException) {
        isLoadingState.value = false
        errorMessageState.value = when {
            // The parser check comes first, so a malformed file is reported as a format error
            // whatever its error code. Codes that match no branch are shown with the numeric code
            // appended.
            error.cause is ParserException -> "视频文件格式错误，无法播放"
            error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ->
                "网络连接失败，请检查网络设置"
            error.errorCode == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ->
                "视频文件不存在"
            else -> "播放出错，请稍后重试 (${error.errorCode})"
        }
    }
}
