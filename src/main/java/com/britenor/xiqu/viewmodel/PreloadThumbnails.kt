/*
 * Queues one thumbnail request per video on Coil's shared image loader, so later loads of the same
 * thumbnails can hit its cache.
 */
package com.britenor.xiqu.viewmodel

import android.util.Log

import coil.Coil
import coil.request.ImageRequest

import com.britenor.xiqu.data.VideoItem

internal suspend fun MainViewModel.preloadThumbnails(initialVideos: List<VideoItem>) {
    initialVideos.forEach { video ->
        try {
            val request = ImageRequest.Builder(context)
                .data(video.fullThumbnailUrl)
                .build()
            
            // 使用 Coil 的全局 ImageLoader
            Coil.imageLoader(context).enqueue(request)
        } catch (e: Exception) {
            // The error is logged and the loop moves on, so one bad entry does not stop the
            // remaining preloads.
            Log.e("MainViewModel", "预加载缩略图失败: ${e.message}")
        }
    }
}
