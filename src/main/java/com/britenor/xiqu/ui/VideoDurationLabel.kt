/*
 * A composable that shows the video's duration string in white 11.sp text, scaled by
 * fontSizeScale, inside small padding.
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

internal class VideoDurationLabel(private val video: VideoItem, private val fontSizeScale: Float) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The duration is shown exactly as stored in the video item. A scale of 1.5 gives 16.5.sp.
        Text(
            text = video.duration,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            color = Color.White,
            fontSize = 11.sp * fontSizeScale
        )
    }
}
