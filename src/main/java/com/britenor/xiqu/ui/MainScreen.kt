/*
 * Draws the main screen from MainViewModel's state flows and picks one of three layouts in a fixed
 * order: the search content while the view model is searching, else the play history panel while
 * the local flag is set, else the tab row above a pull-to-refresh list of the current tab's
 * videos. The selected tab index is local state, and two effects keep it in step with the view
 * model's current tab in both directions. Scrolling to the last card asks the current tab for more
 * videos, and an error replaces the whole list with its text and a retry button. Every text size
 * is a base size multiplied by fontSizeScale.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.britenor.xiqu.R
import com.britenor.xiqu.data.PlayHistory
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.data.VideoUtils
import com.britenor.xiqu.viewmodel.MainViewModel
import com.britenor.xiqu.viewmodel.MainViewModel.TabPage
import kotlinx.coroutines.flow.filter

/**
 * These setters only write the holder's value; whatever reads that value recomposes.
 */
internal fun setSelectedTabIndex(selectedTabIndex: MutableState<Int>, index: Int) {
    selectedTabIndex.value = index
}

internal fun setVideoLoading(isLoading: MutableState<Boolean>, loading: Boolean) {
    isLoading.value = loading
}

internal fun setVideoError(isError: MutableState<Boolean>, error: Boolean) {
    isError.value = error
}

/**
 * The main screen: top bar, the three tabs and their video lists, or the search content, or the
 * play history panel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    viewModel: MainViewModel,
    onVideoClick: (VideoItem) -> Unit,
    onSettingsClick: () -> Unit,
    fontSizeScale: Float
) {
    val context = LocalContext.current
    val currentTab by viewModel.currentTab.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val error by viewModel.error.collectAsState()
    // Kept as a State rather than read through by, because PlayHistoryList is handed the State
    // itself.
    val playHistory = viewModel.playHistory.collectAsState()
    // Index i stands for TabPage.entries[i], so the tab labels below must stay in the order HOT,
    // LEI_OPERA, YUE_OPERA; remember keeps only this first value, and later tab changes arrive
    // through the effect below.
    val selectedTabIndex = remember { mutableStateOf(currentTab.ordinal) }
    val showPlayHistory = remember { mutableStateOf(false) }
    val showSettingsConfirm = remember { mutableStateOf(false) }
    // The time starts at 0, and both holders are handed only to SettingsClickAction; they last as
    // long as this composition.
    val lastSettingsClickTime = remember { mutableLongStateOf(0L) }

    // The view model outlives this screen: the selection follows its tab, and a selected tab
    // becomes its tab.
    LaunchedEffect(currentTab) {
        when (currentTab) {
            TabPage.HOT -> SelectFirstTabAction(selectedTabIndex)()
            TabPage.LEI_OPERA -> SelectSecondTabAction(selectedTabIndex)()
            TabPage.YUE_OPERA -> SelectThirdTabAction(selectedTabIndex)()
        }
    }
    // Runs on the first composition and after every index change. A tab change made by the view
    // model first moves the index through the effect above and then comes back here as a switchTab
    // call for that same tab; an index outside 0..2 would throw in entries.
    LaunchedEffect(selectedTabIndex.value) {
        viewModel.switchTab(TabPage.entries[selectedTabIndex.value])
    }

    // Returning here means the lists, their scroll state and the load-more watcher below are not
    // composed at all while searching; the search flows are collected only in this branch.
    if (isSearching) {
        SearchContent(
            viewModel = viewModel,
            fontSizeScale = fontSizeScale,
            searchQuery = viewModel.searchQuery.collectAsState(),
            isSearchingInProgress = viewModel.isSearchingInProgress.collectAsState(),
            searchResults = viewModel.searchResults.collectAsState(),
            onVideoClick = onVideoClick,
            searchHistory = viewModel.searchHistory.collectAsState()
        )
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleLarge,
                fontSize = MaterialTheme.typography.titleLarge.fontSize * fontSizeScale
            )
            IconButton(onClick = SetSearchingAction(viewModel)) {
                Icon(Icons.Default.Search, contentDescription = "搜索")
            }
            IconButton(onClick = ShowPlayHistoryAction(showPlayHistory)) {
                Icon(Icons.AutoMirrored.Filled.List, contentDescription = "观看历史")
            }
            IconButton(onClick = RefreshCurrentTabAction(viewModel)) {
                Icon(Icons.Default.Refresh, contentDescription = "刷新")
            }
            IconButton(
                onClick = SettingsClickAction(onSettingsClick, context, showSettingsConfirm, lastSettingsClickTime)
            ) {
                Icon(Icons.Default.Settings, contentDescription = "设置")
            }
        }

        // The history panel takes the place of the tabs under the top bar; return@Column ends the
        // column here, so the tab row and the video list are skipped rather than hidden.
        if (showPlayHistory.value) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "观看历史",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = MaterialTheme.typography.titleMedium.fontSize * fontSizeScale
                )
                IconButton(onClick = HidePlayHistoryAction(showPlayHistory)) {
                    Icon(Icons.Default.Close, contentDescription = "关闭观看历史")
                }
            }
            // PlayHistoryList builds the items from the history State and also gets
            // showPlayHistory, the same flag that the close button above clears.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
                content = PlayHistoryList(playHistory, viewModel, onVideoClick, showPlayHistory, fontSizeScale)
            )
            return@Column
        }

        // The indicator and the tabs both read selectedTabIndex, and each label's position is its
        // TabPage ordinal.
        TabRow(
            selectedTabIndex = selectedTabIndex.value,
            indicator = { TabIndicator(selectedTabIndex)(it) },
            tabs = { TabsContent(listOf("热门", "雷剧", "粤剧"), selectedTabIndex, fontSizeScale)() }
        )

        // All three lists are collected on every pass through this branch; which one is drawn
        // depends on the view model's currentTab, not on the local index, so the list changes only
        // once switchTab has taken effect.
        val hotVideos by viewModel.hotVideos.collectAsState()
        val operas by viewModel.operas.collectAsState()
        val yueOperas by viewModel.yueOperas.collectAsState()
        val videos = when (currentTab) {
            TabPage.HOT -> hotVideos
            TabPage.LEI_OPERA -> operas
            TabPage.YUE_OPERA -> yueOperas
        }
        // Each tab starts at its top: a shared state would keep a video that both lists hold in view.
        val listState = remember(currentTab) { LazyListState() }

        // Reaching the last card loads that tab's next videos.
        LaunchedEffect(listState, currentTab) {
            // The block reads layoutInfo, so snapshotFlow runs it again after each layout and
            // emits only when the Boolean changes; with the filter, one load fires each time the
            // last item comes into view. With 5 cards, last visible index 4 == 5 - 1 gives true,
            // and an empty list fails the first check. The spinner row counts as an item too, so
            // while it shows, the spinner is the last item.
            snapshotFlow {
                val info = listState.layoutInfo
                info.totalItemsCount > 0 && info.visibleItemsInfo.lastOrNull()?.index == info.totalItemsCount - 1
            }.filter { it }.collect {
                // currentTab is the value this effect was started with; a tab change restarts the
                // effect, so it never loads more for a tab that is no longer shown.
                when (currentTab) {
                    TabPage.HOT -> LoadMoreHotVideosAction(viewModel)()
                    TabPage.LEI_OPERA -> LoadMoreOperasAction(viewModel)()
                    TabPage.YUE_OPERA -> LoadMoreAction(viewModel)()
                }
            }
        }

        // The indicator follows the view model's isRefreshing, not only the pull gesture.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = RefreshTabAction(viewModel),
            modifier = Modifier.fillMaxSize()
        ) {
            // Copied to a local val because a delegated property cannot be smart-cast to non-null.
            val errorText = error
            // Any error hides the whole list, even when videos are already loaded.
            if (errorText != null) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = errorText, color = MaterialTheme.colorScheme.error, fontSize = 15.sp * fontSizeScale)
                    Button(onClick = RefreshCurrentTabRetryAction(viewModel), modifier = Modifier.padding(top = 16.dp)) {
                        Text(text = "重试", fontSize = 14.sp * fontSizeScale)
                    }
                }
            } else {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys are video ids, so each card keeps its remembered thumbnail state while
                    // the list grows; LazyColumn needs unique keys, so a list must never hold the
                    // same id twice.
                    items(count = videos.size, key = { videos[it].id }) { index ->
                        VideoCard(videos[index], fontSizeScale, VideoClickAction(onVideoClick, videos[index]))
                    }
                    // The spinner is one extra item after the last card, shown while the view
                    // model reports that it is loading more.
                    if (isLoadingMore) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One list card: a cropped 16:9 thumbnail with a placeholder over it and the duration badge in its
 * bottom-right corner, then the title and the author's name.
 */
@Composable
private fun VideoCard(video: VideoItem, fontSizeScale: Float, onClick: () -> Unit) {
    // Keyed by video.id, so a slot that now shows another video starts with both flags cleared;
    // the listeners given to AsyncImage receive these holders.
    val isLoading = remember(video.id) { mutableStateOf(false) }
    val isError = remember(video.id) { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp)) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            AsyncImage(
                model = video.fullThumbnailUrl,
                contentDescription = video.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onLoading = LoadingStartedListener(isLoading),
                onSuccess = LoadingFinishedListener(isLoading),
                onError = LoadErrorListener(video, isLoading, isError)
            )
            // The placeholder covers the image while it loads or after a failure; when both flags
            // are set, the error picture and its description win.
            if (isLoading.value || isError.value) {
                Image(
                    painter = painterResource(if (isError.value) R.drawable.ic_error_placeholder else R.drawable.ic_loading_placeholder),
                    contentDescription = if (isError.value) "缩略图加载失败" else "缩略图加载中",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            Surface(
                modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color.Black.copy(alpha = 0.7f),
                content = { VideoDurationLabel(video, fontSizeScale)() }
            )
        }
        VideoTitleText(video, fontSizeScale)
        AuthorNameContent(video, fontSizeScale)
    }
}

/** One play history card: the thumbnail, the title and how far the video was watched. */
@Composable
internal fun PlayHistoryCardContent(video: VideoItem, fontSizeScale: Float, historyItem: PlayHistory) {
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(
            model = video.fullThumbnailUrl,
            contentDescription = video.title,
            modifier = Modifier.size(120.dp, 68.dp).background(Color.LightGray),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.padding(start = 12.dp)) {
            VideoTitleContent(video, fontSizeScale)
            // progress is in ms and formatDuration takes seconds, so 12 000 ms shows as 00:12 and
            // 3 723 000 ms as 62:03; integer division drops the leftover ms, and the total is
            // video.duration unchanged.
            Text(
                text = "观看至 ${VideoUtils.formatDuration(historyItem.progress / 1000)} / ${video.duration}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp * fontSizeScale
            )
        }
    }
}
