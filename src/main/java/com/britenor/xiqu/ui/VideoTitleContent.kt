/*
 * Shows a video title in a full-width, fixed-height box of at most two lines, ellipsized beyond
 * that.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.britenor.xiqu.data.VideoItem

/**
 * 视频标题文本内容
 */
@Composable
internal fun VideoTitleContent(
    video: VideoItem,
    fontSizeScale: Float
) {
    // Box height (40 dp) and line height (20 sp) both grow with fontSizeScale, so two lines fit
    // whenever sp equals dp. At 1.5 they become 60 dp and 30 sp.
    Text(
        text = video.title,
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp * fontSizeScale),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = MaterialTheme.typography.bodyLarge.fontSize * fontSizeScale,
            lineHeight = 20.sp * fontSizeScale
        )
    )
}
