/*
 * Builds a click handler that first passes the chosen video to the caller's callback, then closes
 * the play history by clearing the shared flag.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState
import com.britenor.xiqu.data.VideoItem

fun PlayHistoryItemClick(
    onVideoClick: (VideoItem) -> Unit,
    video: VideoItem,
    showPlayHistory: MutableState<Boolean>
): () -> Unit {
    return {
        onVideoClick(video)
        showPlayHistory.value = false
    }
}
