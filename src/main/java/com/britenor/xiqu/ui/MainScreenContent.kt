/*
 * Builds the content of a lazy list for a search screen by choosing one of four displays from the
 * given state holders: a progress indicator while a search runs, the result rows, a no-results
 * notice, or the saved search history. The class is itself a LazyListScope lambda, so each call to
 * invoke reads every State value afresh and emits rows into the scope it is given. Row taps go to
 * VideoItemClick or SearchHistoryClick with the view model passed along. fontSizeScale is handed
 * to each row part so text sizing follows one setting.
 */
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
 * Takes State holders instead of plain values, so each invoke sees the values current at that
 * moment.
 */
internal class MainScreenContent(
    private val viewModel: MainViewModel,
    private val isSearchingInProgress: State<Boolean>,
    private val fontSizeScale: Float,
    private val searchResults: State<List<VideoItem>>,
    private val onVideoClick: (VideoItem) -> Unit,
    private val searchQuery: State<String>,
    private val searchHistory: State<List<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The branches are tested top to bottom and only the first match emits rows, so a running
        // search hides both results and history.
        when {
            isSearchingInProgress.value -> {
                lazyColumn.item {
                    SearchingIndicator(
                        fontSizeScale = fontSizeScale
                    )
                }
            }
            // Reached only when no search is in progress.
            searchResults.value.isNotEmpty() -> {
                // Reads the list once, so the row count and every index lookup use the same list
                // even if the state changes while rows are built.
                val results = searchResults.value
                // With key set to null, the lazy list identifies result rows by their position.
                lazyColumn.items(
                    count = results.size,
                    key = null,
                    itemContent = { index ->
                        val video = results[index]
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
            // The earlier branches already rule out a running search and non-empty results, so
            // this branch depends on the query being non-empty and on the view model's hasSearched
            // flag. For example, the query "abc" with hasSearched false falls through to the
            // history branch.
            !isSearchingInProgress.value && searchResults.value.isEmpty() && searchQuery.value.isNotEmpty() && viewModel.hasSearched.value -> {
                lazyColumn.item {
                    NoSearchResults(
                        fontSizeScale = fontSizeScale
                    )
                }
            }
            else -> {
                // The header appears only when there is history. With empty history, this branch
                // emits nothing, because the items call below gets a count of zero.
                if (searchHistory.value.isNotEmpty()) {
                    lazyColumn.item {
                        SearchHistoryHeader(
                            fontSizeScale = fontSizeScale,
                            viewModel = viewModel
                        )
                    }
                }
                // This is a single read for the same reason as the results list: count and
                // indexing must agree.
                val history = searchHistory.value
                // The ItemKey built here returns null for every index, so all history rows share a
                // null content type.
                lazyColumn.items(
                    count = history.size,
                    key = null,
                    contentType = ItemKey({ _: String ->
                        null
                    }, history),
                    itemContent = { index ->
                        val item = history[index]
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
