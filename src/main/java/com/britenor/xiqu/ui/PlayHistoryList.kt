/*
 * Adds the play history to a lazy list as one row per entry, newest first, when the object is
 * invoked as a function on a LazyListScope. Each row whose video the view model can resolve shows
 * a white, flat, clickable card with a light grey divider underneath. Tapping a row hands its
 * video to the click callback and then hides the history by clearing the shared flag.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.britenor.xiqu.data.PlayHistory
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * Holds the history and visibility as State objects, so each invoke reads their current values;
 * fontSizeScale is only passed on to the card content.
 */
internal class PlayHistoryList(
    private val playHistory: State<List<PlayHistory>>,
    private val viewModel: MainViewModel,
    private val onVideoClick: (VideoItem) -> Unit,
    private val showPlayHistory: MutableState<Boolean>,
    private val fontSizeScale: Float,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.run {
            // Sorting by timestamp, largest first, gives newest-first order: timestamps 5, 9, 7
            // become 9, 7, 5, and equal timestamps keep their list order.
            val sortedHistory = playHistory.value.sortedByDescending { it.timestamp }
            items(sortedHistory.size) { index ->
                val history = sortedHistory[index]
                // An id with no matching video still counts toward the item count but emits
                // nothing, so that row has neither card nor divider.
                val video = viewModel.getVideoById(history.videoId)
                if (video != null) {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The video is handed to the callback before the history is
                                    // hidden.
                                    onVideoClick(video)
                                    showPlayHistory.value = false
                                }
                                .padding(vertical = 2.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = Color.White,
                            ),
                            elevation = CardDefaults.cardElevation(
                                defaultElevation = 0.dp,
                            ),
                        ) {
                            // The video, the history entry and the font scale go to
                            // PlayHistoryCardContent, which draws the card's inside.
                            PlayHistoryCardContent(
                                video = video,
                                fontSizeScale = fontSizeScale,
                                historyItem = history,
                            )
                        }
                        // No divider after the oldest entry
                        if (history != playHistory.value.sortedByDescending { it.timestamp }.last()) {
                            Divider(
                                modifier = Modifier.padding(horizontal = 0.dp),
                                thickness = 1.dp,
                                color = Color(0xFFEEEEEE),
                            )
                        }
                    }
                }
            }
        }
    }
}
