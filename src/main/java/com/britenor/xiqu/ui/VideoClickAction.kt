/*
 * Binds one video to onVideoClick, giving a no-argument click callback.
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.data.VideoItem

/**
 * 视频点击回调创建
 */
internal fun VideoClickAction(
    onVideoClick: (VideoItem) -> Unit,
    video: VideoItem
): () -> Unit {
    return { onVideoClick(video) }
}
