/*
 * Acts as a Compose disposable-effect result: when disposed, it saves the player's position and
 * duration as play history for one video, then releases the player.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.viewmodel.MainViewModel

class VideoPlayerDisposable(
    private val player: ExoPlayer,
    private val viewModel: MainViewModel,
    private val videoItem: VideoItem
) : DisposableEffectResult {
    override fun dispose() {
        // 在释放播放器之前记录播放历史
        try {
            val currentPosition = player.currentPosition
            val duration = player.duration
            // 使用viewModel中的方法直接记录播放历史
            viewModel.recordPlayHistory(videoItem.id, currentPosition, duration)
        } catch (e: Exception) {
            // 忽略错误，不阻止播放器释放
        }
        
        // The release sits outside the try, so it runs even when recording the history throws.
        player.release()
    }
}
