/*
 * Draws a video's duration string as padded white text sized by the caller's scale.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.britenor.xiqu.data.VideoItem

/**
 * 视频时长文本内容
 */
@Composable
internal fun VideoDurationContent(
    video: VideoItem,
    fontSizeScale: Float
) {
    // The colour is fixed white, not taken from the theme. Size is 12 sp times fontSizeScale, so
    // 0.5 gives 6 sp.
    Text(
        text = video.duration,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        color = Color.White,
        fontSize = 12.sp * fontSizeScale
    )
}
