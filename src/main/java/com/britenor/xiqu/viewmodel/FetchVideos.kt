/*
 * Returns the video list straight from videoService, adding no caching or error handling.
 */
package com.britenor.xiqu.viewmodel

import com.britenor.xiqu.data.VideoItem

internal suspend fun MainViewModel.fetchVideos(): List<VideoItem> {
    return videoService.getVideos()
}
