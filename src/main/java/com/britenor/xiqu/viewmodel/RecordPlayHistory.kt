/*
 * Saves a history entry with the current position and the total duration, then reloads the play
 * history so it includes the new entry.
 */
package com.britenor.xiqu.viewmodel

import android.util.Log

import com.britenor.xiqu.data.PlayHistory

internal suspend fun MainViewModel.recordPlayHistory(videoId: String, progress: Long, duration: Long) {
    try {
        // 第二个参数使用默认值
        val history = PlayHistory(
            videoId = videoId,
            playDuration = duration,  // 视频总时长
            progress = progress   // 保存当前播放位置
        )
        videoService.recordPlayHistory(history)
        // 更新观看历史
        loadPlayHistory()
    } catch (e: Exception) {
        // Errors thrown while saving or reloading are logged here and not passed on to the caller.
        Log.e("MainViewModel", "Error recording history", e)
        e.printStackTrace()
    }
}
