package com.britenor.xiqu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * Builds the list body, showing exactly one of four states: searching, results, no results, or
 * history.
 */
internal class MainScreenContent(
    private val viewModel: MainViewModel,
    private val isSearchingInProgressDelegate: State<Boolean>,
    private val fontSizeScale: Float,
    private val searchResultsDelegate: State<List<VideoItem>>,
    private val onVideoClick: (VideoItem) -> Unit,
    private val searchQueryDelegate: State<String>,
    private val searchHistoryDelegate: State<List<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(LazyColumn: LazyListScope) {
        // Branch order matters: while a search runs, only the indicator shows, even if old results
        // or history exist.
        when {
            isSearchingInProgressDelegate.value -> {
                LazyColumn.item {
                    SearchingIndicator(
                        fontSizeScale = fontSizeScale
                    )
                }
            }
            searchResultsDelegate.value.isNotEmpty() -> {
                // The list is read once so every row indexes the same snapshot that set the count.
                val results = searchResultsDelegate.value
                // With a null key, rows are keyed by position, so a changed list reuses rows by
                // index.
                LazyColumn.items(
                    count = results.size,
                    key = null,
                    itemContent = { it: Int ->
                        val video: VideoItem = results[it]
                        ListItem(
                            modifier = Modifier
                                .clickable(
                                    enabled = true,
                                    onClickLabel = null,
                                    role = null,
                                    onClick = {
                                        VideoItemClick(
                                            onVideoClick = onVideoClick,
                                            video = video,
                                            viewModel = viewModel
                                        )
                                    }
                                )
                                .padding(
                                    horizontal = 8.dp,
                                    vertical = 4.dp
                                ),
                            headlineContent = {
                                VideoTitleContent(
                                    video = video,
                                    fontSizeScale = fontSizeScale
                                )
                            },
                            supportingContent = {
                                AuthorNameContent(
                                    video = video,
                                    fontSizeScale = fontSizeScale
                                )
                            },
                            leadingContent = {
                                VideoItemLeading(
                                    video = video,
                                    fontSizeScale = fontSizeScale
                                )
                            }
                        )
                    }
                )
            }
            // By this point the search is not running and results are empty, so this branch hinges
            // on a non-empty query and a finished search. An empty query or no search yet falls
            // through to history.
            !isSearchingInProgressDelegate.value && searchResultsDelegate.value.isEmpty() && searchQueryDelegate.value.isNotEmpty() && viewModel.hasSearched.value -> {
                LazyColumn.item {
                    NoSearchResults(
                        fontSizeScale = fontSizeScale
                    )
                }
            }
            else -> {
                // The header is skipped for empty history. The items call below then adds zero
                // rows, leaving the list blank.
                if (searchHistoryDelegate.value.isNotEmpty()) {
                    LazyColumn.item {
                        SearchHistoryHeader(
                            fontSizeScale = fontSizeScale,
                            viewModel = viewModel
                        )
                    }
                }
                val history = searchHistoryDelegate.value
                // Every content type comes out null, because the mapper ignores the entry.
                LazyColumn.items(
                    count = history.size,
                    key = null,
                    contentType = ItemKey({ _: String ->
                        null
                    }, history),
                    itemContent = { it: Int ->
                        val item: String = history[it]
                        ListItem(
                            modifier = Modifier
                                .clickable(
                                    enabled = true,
                                    onClickLabel = null,
                                    role = null,
                                    onClick = {
                                        SearchHistoryClick(
                                            viewModel = viewModel,
                                            item = item
                                        )
                                    }
                                ),
                            headlineContent = {
                                SearchHistoryHeadline(
                                    item = item,
                                    fontSizeScale = fontSizeScale
                                )
                            },
                            leadingContent = {
                                SearchHistoryLeading()
                            }
                        )
                    }
                )
            }
        }
    }
}
