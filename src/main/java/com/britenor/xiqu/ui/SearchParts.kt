/*
 * Small rows and click handlers that the search mode is built from: status lines, the search
 * history header and its entries, and the thumbnail of a result row. Text sizes are base sp values
 * multiplied by fontSizeScale, so a scale of 1.25 turns 14 sp into 17.5 sp. Clicks go straight to
 * MainViewModel or to VideoClickAction: a history entry refills the query and runs that search
 * again, and a result opens through the same action the main list uses.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.viewmodel.MainViewModel

/** The state SearchContent's back button reads and sets. */
enum class PlayerState {
    IDLE,
    STOPPED,
    BUFFER_COMPLETED,
    CONTINUE
}

@Composable
internal fun SearchingIndicator(fontSizeScale: Float) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp))
        Text(text = "搜索中…", modifier = Modifier.padding(start = 12.dp), fontSize = 14.sp * fontSizeScale)
    }
}

@Composable
internal fun NoSearchResults(fontSizeScale: Float) {
    Text(
        text = "没有找到相关视频",
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp * fontSizeScale
    )
}

@Composable
internal fun SearchHistoryHeader(fontSizeScale: Float, viewModel: MainViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "搜索历史", style = MaterialTheme.typography.titleSmall, fontSize = 14.sp * fontSizeScale)
        // Clearing goes straight to the view model; the entries under this header change once its
        // history flow does.
        TextButton(onClick = { viewModel.clearSearchHistory() }) {
            Text(text = "清空", fontSize = 13.sp * fontSizeScale)
        }
    }
}

/** Searches the history entry again. */
internal fun SearchHistoryClick(viewModel: MainViewModel, item: String) {
    // The query is set first so the field shows the entry, and the search gets the string itself
    // rather than reading it back from state.
    viewModel.updateSearchQuery(item)
    viewModel.searchVideos(item)
}

@Composable
internal fun SearchHistoryHeadline(item: String, fontSizeScale: Float) {
    Text(text = item, fontSize = 14.sp * fontSizeScale)
}

@Composable
internal fun SearchHistoryLeading() {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

internal fun VideoItemClick(onVideoClick: (VideoItem) -> Unit, video: VideoItem, viewModel: MainViewModel) {
    VideoClickAction(onVideoClick, video)()
}

/** The thumbnail with the duration badge over its bottom-right corner. */
@Composable
internal fun VideoItemLeading(video: VideoItem, fontSizeScale: Float) {
    // Clipping the box rounds the image's corners and keeps the badge inside them.
    Box(modifier = Modifier.size(120.dp, 68.dp).clip(RoundedCornerShape(4.dp))) {
        AsyncImage(
            model = video.fullThumbnailUrl,
            contentDescription = video.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Sits 4 dp in from the bottom-right corner, with 70 % black behind the text so it stays
        // readable on any frame.
        Surface(
            modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp),
            shape = RoundedCornerShape(2.dp),
            color = Color.Black.copy(alpha = 0.7f)
        ) {
            VideoDurationContent(video, fontSizeScale)
        }
    }
}
