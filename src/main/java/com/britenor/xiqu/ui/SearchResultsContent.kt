/*
 * Builds the rows of a lazy search-results list: calling an instance with a LazyListScope adds one
 * ListItem per video, with title, author, a cropped thumbnail carrying a duration badge, and a
 * click that hands that video to onVideoClick. The same fontSizeScale goes to the title, author
 * and duration composables.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.britenor.xiqu.data.VideoItem

/**
 * Being private, it can only be created in this file; as a function type it fits wherever a
 * LazyListScope content lambda is expected.
 */
private class SearchResultsContent(
    private val searchResults: List<VideoItem>,
    private val onVideoClick: (VideoItem) -> Unit,
    private val fontSizeScale: Float,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Items are added by count with no key, so rows are tracked by position; with 3 results,
        // indices 0 to 2 each read searchResults[index].
        lazyColumn.items(searchResults.size) { index ->
            val video = searchResults[index]
            // The click handler is remembered on both onVideoClick and video, so a new lambda is created
            // only when either changes.
            ListItem(
                headlineContent = { VideoTitleContent(video, fontSizeScale) },
                supportingContent = { AuthorNameContent(video, fontSizeScale) },
                leadingContent = {
                    Box(modifier = Modifier.size(120.dp, 90.dp).clip(RoundedCornerShape(2.dp))) {
                        // With a null contentDescription, accessibility services skip the
                        // thumbnail; Crop fills the 120 by 90 dp box and cuts off overflow.
                        AsyncImage(
                            model = video.thumbnail,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // Badge drawn over the bottom-right corner of the thumbnail
                        Surface(
                            modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp),
                            shape = RoundedCornerShape(2.dp),
                            color = Color.Black.copy(alpha = 0.7f)
                        ) {
                            // The duration text sits on the translucent black surface.
                            VideoDurationContent(video, fontSizeScale)
                        }
                    }
                },
                modifier = Modifier.clickable(onClick = remember(onVideoClick, video) { { onVideoClick(video) } })
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
        }
    }
}
