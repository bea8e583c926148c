/*
 * Renders a video's author name as small text tinted with the theme's onSurfaceVariant colour.
 */
package com.britenor.xiqu.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.britenor.xiqu.data.VideoItem

/**
 * 作者名称文本内容
 */
@Composable
internal fun AuthorNameContent(
    video: VideoItem,
    fontSizeScale: Float
) {
    // Size is 11 sp times fontSizeScale, e.g. 1.5 gives 16.5 sp.
    Text(
        text = video.author.name,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall.copy(
            fontSize = 11.sp * fontSizeScale
        )
    )
}
