/*
 * Shows a video's title in at most two lines, ending in an ellipsis when it is longer, with all
 * sizes scaled by fontSizeScale.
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

@Composable
fun VideoTitleText(video: VideoItem, fontSizeScale: Float) {
    // The height is fixed to two line heights, so titles of one or two lines take the same space.
    // At a scale of 1.25 the line height is 27.5sp and the box is 55dp. The sp and dp values match
    // only at the default system font scale.
    Text(
        text = video.title,
        style = MaterialTheme.typography.bodyLarge.copy(
            fontSize = MaterialTheme.typography.bodyLarge.fontSize * fontSizeScale,
            lineHeight = 22.sp * fontSizeScale
        ),
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp * fontSizeScale),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
}
