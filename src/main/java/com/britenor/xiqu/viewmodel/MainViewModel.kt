/*
 * Holds the home screen's state as StateFlows and fills it from videoService: three tab lists
 * (hot, lei, yue), play history, search state, player state and a user-facing error. Data flows
 * from a fetched master list held in _videos. refreshVideos shuffles it and gives every tab the
 * same first five items. switchTab and the loadMore functions then draw further batches of five
 * from _videos, skipping ids already shown. loadVideoMetadata patches duration and thumbnail into
 * the tab lists by id afterwards. The hasMore flags and the _isLoadingMore/_isRefreshing flags
 * gate loading, and nothing can be paged or switched in until some refresh has filled _videos.
 */
package com.britenor.xiqu.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.britenor.xiqu.data.PlayHistory
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.data.VideoService
import com.britenor.xiqu.data.VideoUtils
import com.britenor.xiqu.ui.PlayerState
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
// The extension saves and then reloads the history; the member of the same signature shadows it.
import com.britenor.xiqu.viewmodel.recordPlayHistory as saveAndReloadPlayHistory

/**
 * Both constructor values are internal so that the extension imported above as
 * saveAndReloadPlayHistory can reach the service and context from outside the class.
 */
class MainViewModel(
    internal val videoService: VideoService,
    internal val context: Context
) : ViewModel() {

    /**
     * Visible list for the HOT tab. It is replaced by refresh, switchTab and loadHotVideos,
     * extended by loadMoreHotVideos, and patched in place by loadVideoMetadata.
     */
    private val _hotVideos = MutableStateFlow<List<VideoItem>>(emptyList())
    val hotVideos: StateFlow<List<VideoItem>> = _hotVideos.asStateFlow()

    private val _operas = MutableStateFlow<List<VideoItem>>(emptyList())
    val operas: StateFlow<List<VideoItem>> = _operas.asStateFlow()

    private val _yueOperas = MutableStateFlow<List<VideoItem>>(emptyList())
    val yueOperas: StateFlow<List<VideoItem>> = _yueOperas.asStateFlow()

    /**
     * Holds the result of the last successful videoService.getPlayHistory call; getVideoById reads
     * the saved progress from it.
     */
    private val _playHistory = MutableStateFlow<List<PlayHistory>>(emptyList())
    val playHistory: StateFlow<List<PlayHistory>> = _playHistory.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<VideoItem>>(emptyList())
    val searchResults: StateFlow<List<VideoItem>> = _searchResults.asStateFlow()

    /**
     * _isSearching is whether the search UI is open, _isSearchingInProgress covers the 500 ms wait
     * plus filtering, and _hasSearched tells "no results yet" apart from "searched and found
     * nothing".
     */
    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private val _isSearchingInProgress = MutableStateFlow(false)
    val isSearchingInProgress: StateFlow<Boolean> = _isSearchingInProgress.asStateFlow()

    private val _hasSearched = MutableStateFlow(false)
    val hasSearched: StateFlow<Boolean> = _hasSearched.asStateFlow()

    private val _searchHistory = MutableStateFlow<List<String>>(emptyList())
    val searchHistory: StateFlow<List<String>> = _searchHistory.asStateFlow()

    private val _playerState = MutableStateFlow(PlayerState.IDLE)
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    private val pageSize = 8
    /**
     * One flag per tab, set whenever that tab's list is rebuilt or extended; false makes that
     * tab's load-more return without work.
     */
    private var hasMoreHotVideos = true
    private var hasMoreOperas = true
    private var hasMoreYueOperas = true

    /**
     * Both lists receive the whole shuffled master list only in refreshVideos. performSearch and
     * getVideoById read them, so search finds nothing before the first successful refreshVideos.
     */
    private val leiVideoList = mutableListOf<VideoItem>()
    private val yueVideoList = mutableListOf<VideoItem>()

    private val _leiVideos = MutableStateFlow<List<VideoItem>>(emptyList())
    val leiVideos: StateFlow<List<VideoItem>> = _leiVideos.asStateFlow()

    /**
     * Master list that switchTab and all three load-more paths draw from. refreshVideos fills it
     * from getVideos, and refreshCurrentTab overwrites it with the current tab's own source.
     */
    private val _videos = MutableStateFlow<List<VideoItem>>(emptyList())
    val videos: StateFlow<List<VideoItem>> = _videos.asStateFlow()

    private var currentPage = 0
    private var lastRefreshTime: Long = 0L
    private val REFRESH_COOLDOWN = 30000L // 30 seconds

    /**
     * User-facing message, or null when there is no error to show; refresh paths clear it before
     * starting.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _currentTab = MutableStateFlow(TabPage.HOT)
    val currentTab: StateFlow<TabPage> = _currentTab.asStateFlow()

    /**
     * Selects which of the three visible lists switchTab, refreshCurrentTab and loadMore act on.
     */
    enum class TabPage {
        HOT,
        LEI_OPERA,
        YUE_OPERA
    }

    init {
        viewModelScope.launch {
            try {
                Log.d("MainViewModel", "开始初始化...")
                // 设置初始标签页为热门
                _currentTab.value = TabPage.HOT
                Log.d("MainViewModel", "设置初始标签页为热门: ${_currentTab.value}")
                // 加载播放历史
                loadPlayHistory()
                // refreshVideos is a suspend call, so the size checks below see its finished
                // result. loadPlayHistory, by contrast, runs in its own coroutine and is not
                // awaited.
                refreshVideos()
                
                // 等待视频数据加载完成
                if (_videos.value.isNotEmpty()) {
                    // 初始化完成后，更新加载更多状态
                    hasMoreHotVideos = _videos.value.size > _hotVideos.value.size
                    // Recomputed from the sizes after the refresh. For example, 12 fetched videos
                    // with 5 shown in each tab gives true for all three flags.
                    hasMoreOperas = _videos.value.size > _operas.value.size
                    hasMoreYueOperas = _videos.value.size > _yueOperas.value.size
                    
                    Log.d("MainViewModel", """
                        初始化完成:
                        视频总数: ${_videos.value.size}
                        热门视频数: ${_hotVideos.value.size}
                        热门可加载: $hasMoreHotVideos
                        当前标签页: ${_currentTab.value}
                    """.trimIndent())
                } else {
                    Log.w("MainViewModel", "初始化完成，但视频列表为空")
                }
            } catch (e: Exception) {
                Log.e("MainViewModel", "初始化失败", e)
                _error.value = "初始化失败: ${e.message}"
            }
        }
    }

    internal fun loadPlayHistory() {
        Log.d("MainViewModel", "Loading play history...")
        viewModelScope.launch {
            try {
                // On failure the exception is only logged, and _playHistory keeps whatever it held
                // before.
                val history = videoService.getPlayHistory()
                Log.d("MainViewModel", "Loaded ${history.size} history items")
                _playHistory.value = history
                Log.d("MainViewModel", "Updated playHistory StateFlow")
            } catch (e: Exception) {
                Log.e("MainViewModel", "Failed to load play history", e)
                e.printStackTrace()
            }
        }
    }

    /**
     * The call below resolves to the imported extension through its alias, so this member does not
     * call itself.
     */
    fun recordPlayHistory(videoId: String, progress: Long = 0, duration: Long = 0) {
        viewModelScope.launch {
            saveAndReloadPlayHistory(videoId, progress, duration)
        }
    }

    fun updateLikeStatus(videoId: String, liked: Boolean) {
        viewModelScope.launch {
            try {
                videoService.updateLikeCount(videoId, liked)
                // After the like is sent, refreshVideos refetches the master list and replaces all
                // three tab lists with a new random first page.
                refreshVideos()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载视频元数据（时长、缩略图等）
     */
    private suspend fun loadVideoMetadata(videos: List<VideoItem>) {
        // An empty input returns before any service call, so no request is sent with an empty id
        // list.
        if (videos.isEmpty()) return
        
        try {
            val videoIds = videos.map { it.id }
            // A single request covers all ids. Each video is then matched with a linear find, and
            // videos without a metadata entry pass through unchanged.
            val metadataList = videoService.getVideoMetadata(videoIds)
            
            // 使用函数式方式更新视频信息
            val updatedVideos = videos.map { video ->
                val metadata = metadataList.find { it.videoId == video.id }
                if (metadata != null) {
                    video.copy(
                        duration = if (metadata.duration > 0) {
                            // A positive duration is formatted; zero or a negative value shows
                            // "--:--". A null thumbnailUrl keeps the existing thumbnail.
                            VideoUtils.formatDuration(metadata.duration)
                        } else {
                            "--:--"
                        },
                        thumbnail = metadata.thumbnailUrl ?: video.thumbnail
                    )
                } else {
                    video
                }
            }
            
            // 原子更新整个列表
            listOf(_hotVideos, _operas, _yueOperas).forEach { tabVideos ->
                tabVideos.update { currentList ->
                    currentList.map { video ->
                        updatedVideos.find { it.id == video.id } ?: video
                    }
                }
            }
            
        } catch (e: Exception) {
            // A failure is only logged, and the lists keep their unpatched items.
            Log.e("MainViewModel", "加载视频元数据失败", e)
        }
    }

    fun switchTab(tab: TabPage) {
        // Reselecting the current tab does nothing, so its loaded items and flags survive.
        if (_currentTab.value == tab) return
        
        // 切换标签页
        _currentTab.value = tab
        
        // 重置状态
        _isLoadingMore.value = false
        _isRefreshing.value = false
        _error.value = null
        
        // 加载新标签页的数据
        when (tab) {
            TabPage.HOT -> {
                // The tab is rebuilt as five random items from _videos, discarding any pages
                // loaded before. With 7 videos the flag becomes true; with 5 or fewer it becomes
                // false.
                _hotVideos.value = _videos.value.shuffled().take(5)
                hasMoreHotVideos = _videos.value.size > 5
            }
            TabPage.LEI_OPERA -> {
                _operas.value = _videos.value.shuffled().take(5)
                hasMoreOperas = _videos.value.size > 5
            }
            TabPage.YUE_OPERA -> {
                _yueOperas.value = _videos.value.shuffled().take(5)
                hasMoreYueOperas = _videos.value.size > 5
            }
        }
        
        Log.d("MainViewModel", "切换到标签页: $tab, 视频总数: ${_videos.value.size}")
    }

    fun refreshCurrentTab() {
        viewModelScope.launch {
            try {
                _error.value = null
                _isRefreshing.value = true
                
                val tab = _currentTab.value
                Log.d("MainViewModel", "开始刷新标签页: $tab")
                
                // 根据当前标签页刷新对应的数据
                val videos = withContext(Dispatchers.IO) {
                    when (tab) {
                        TabPage.HOT -> videoService.getVideos()
                        TabPage.LEI_OPERA -> videoService.getLeiVideos()
                        TabPage.YUE_OPERA -> videoService.getYueVideos()
                    }
                }
                
                // An empty result sets an error and leaves both _videos and the tab list as they
                // were.
                if (videos.isNotEmpty()) {
                    _videos.value = videos
                    val shuffledList = videos.shuffled().take(5)
                    
                    // 更新当前标签页的列表
                    when (tab) {
                        TabPage.HOT -> {
                            _hotVideos.value = shuffledList
                            hasMoreHotVideos = videos.size > 5
                            Log.d("MainViewModel", "已更新热门视频列表，显示数量: ${shuffledList.size}, 总数: ${videos.size}")
                        }
                        TabPage.LEI_OPERA -> {
                            _operas.value = shuffledList
                            hasMoreOperas = videos.size > 5
                            Log.d("MainViewModel", "已更新雷剧列表，显示数量: ${shuffledList.size}, 总数: ${videos.size}")
                        }
                        TabPage.YUE_OPERA -> {
                            _yueOperas.value = shuffledList
                            hasMoreYueOperas = videos.size > 5
                            Log.d("MainViewModel", "已更新粤剧列表，显示数量: ${shuffledList.size}, 总数: ${videos.size}")
                        }
                    }
                    lastRefreshTime = System.currentTimeMillis()

                    // 异步加载视频时长和缩略图等细节信息
                    viewModelScope.launch(Dispatchers.IO) {
                        loadVideoMetadata(shuffledList)
                    }
                } else {
                    Log.w("MainViewModel", "获取到的视频列表为空")
                    _error.value = "暂无视频"
                }
            } catch (e: Exception) {
                Log.e("MainViewModel", "刷新标签页失败", e)
                // IOException is checked first and then the message text. An exception whose
                // message contains "HTTP 500" maps to the internal-server-error text, and any
                // other case gets the generic retry text.
                _error.value = when {
                    e is IOException -> "网络连接失败，请检查网络设置"
                    e.message?.contains("404") == true -> "服务器找不到视频资源"
                    e.message?.contains("500") == true -> "服务器内部错误"
                    else -> "加载失败，请稍后重试"
                }
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    /**
     * A suspend function, so callers such as init and loadMoreHotVideos wait for it. The tab lists
     * change only when the fetch returns a non-empty list.
     */
    suspend fun refreshVideos() {
        try {
            _isRefreshing.value = true
            _error.value = null  // 清除之前的错误
            
            val baseList = videoService.getVideos()
            
            if (baseList.isNotEmpty()) {
                // 更新所有原始数据列表
                _videos.value = baseList
                
                // 随机选择视频
                val shuffledList = baseList.shuffled()
                // take on a short list returns all of it. With 3 videos, firstPage holds 3, and
                // each hasMore flag below becomes false.
                val firstPage = shuffledList.take(5)
                
                // 更新各个类别的视频列表
                leiVideoList.clear()
                leiVideoList.addAll(shuffledList)
                
                yueVideoList.clear()
                yueVideoList.addAll(shuffledList)

                // 更新所有视频列表
                _hotVideos.value = firstPage
                // All three tabs start from the same five items; they differ only after switchTab
                // or loading more.
                _operas.value = firstPage
                _yueOperas.value = firstPage

                // 重置加载更多标志
                hasMoreHotVideos = shuffledList.size > firstPage.size
                hasMoreOperas = shuffledList.size > firstPage.size
                hasMoreYueOperas = shuffledList.size > firstPage.size
                
                // Clears any load-more in progress. This matters when loadMoreHotVideos itself
                // calls this function on an empty list.
                _isLoadingMore.value = false
                
                Log.d("MainViewModel", """
                刷新视频完成:
                总视频数: ${shuffledList.size}
                当前显示数: ${firstPage.size}
                是否有更多视频: $hasMoreHotVideos
                当前标签页: ${_currentTab.value}
            """.trimIndent())
            } else {
                _error.value = "没有找到视频"
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled scope stops the coroutine and is not
            // reported as a load failure.
            throw e
        } catch (e: Exception) {
            Log.e("MainViewModel", "刷新视频失败", e)
            _error.value = "加载视频失败: ${e.message}"
        } finally {
            _isRefreshing.value = false
        }
    }

    // 根据当前标签页加载更多
    suspend fun loadMore() {
        // Dispatches on the tab current when called; a tab switch during the load does not
        // redirect the result.
        when (_currentTab.value) {
            TabPage.HOT -> loadMoreHotVideos()
            TabPage.LEI_OPERA -> loadMoreOperas()
            TabPage.YUE_OPERA -> loadMoreYueOperas()
        }
    }

    suspend fun loadMoreHotVideos() {
        Log.d("MainViewModel", "开始加载更多热门视频")
        // A load-more already running, or any refresh, makes this a no-op, which keeps a scroll
        // event from firing a second batch.
        if (_isLoadingMore.value || _isRefreshing.value) {
            Log.d("MainViewModel", "正在加载或刷新中，跳过加载更多")
            return
        }

        try {
            _isLoadingMore.value = true
            
            val currentList = _hotVideos.value
            // An empty tab is filled by a full refresh instead of paging. The return still runs
            // finally, which clears _isLoadingMore.
            if (currentList.isEmpty()) {
                Log.d("MainViewModel", "当前没有视频，执行刷新")
                refreshVideos()
                return
            }

            // 检查是否还有更多视频可以加载
            if (!hasMoreHotVideos) {
                Log.d("MainViewModel", "没有更多视频可加载")
                return
            }

            val allVideos = _videos.value
            
            // 获取可以加载的新视频
            val newVideos = allVideos
                .shuffled()
                .filter { video -> currentList.none { it.id == video.id } }
                .take(5)
            
            if (newVideos.isEmpty()) {
                Log.d("MainViewModel", "没有新的视频可加载")
                hasMoreHotVideos = false
                return
            }

            // 更新列表
            _hotVideos.value = currentList + newVideos
            
            // 更新hasMore标志
            hasMoreHotVideos = allVideos.size > _hotVideos.value.size
            
            Log.d("MainViewModel", """
                加载更多视频完成:
                当前视频数: ${_hotVideos.value.size}
                总视频数: ${allVideos.size}
                是否还有更多: $hasMoreHotVideos
            """.trimIndent())
            
        } catch (e: Exception) {
            Log.e("MainViewModel", "加载更多视频失败", e)
            _error.value = "加载更多视频失败: ${e.message}"
        } finally {
            _isLoadingMore.value = false
        }
    }

    suspend fun loadMoreOperas() {
        // Unlike the hot path, the hasMore flag is checked before the loading flag is set.
        if (!hasMoreOperas || _isLoadingMore.value || _isRefreshing.value) {
            Log.d("MainViewModel", "无法加载更多雷剧: hasMore=$hasMoreOperas, isLoading=${_isLoadingMore.value}, isRefreshing=${_isRefreshing.value}")
            return
        }
        
        _isLoadingMore.value = true
        
        try {
            // 获取当前已显示的视频ID集合
            val currentFilteredVideos = _operas.value
            val currentVideoIds = currentFilteredVideos.map { it.id }.toSet()
            Log.d("MainViewModel", "当前已显示 ${currentVideoIds.size} 个视频")
            
            // 从所有视频中筛选出未显示的视频
            val availableVideos = _videos.value.filter { video ->
                !currentVideoIds.contains(video.id)
            }
            Log.d("MainViewModel", "还有 ${availableVideos.size} 个可用视频")
            
            if (availableVideos.isNotEmpty()) {
                // 随机选择下一批视频
                val nextBatch = availableVideos.shuffled().take(5)
                
                // 更新列表
                val mergedList = _operas.value + nextBatch
                _operas.value = mergedList
                
                // 更新是否还有更多视频的标志
                hasMoreOperas = availableVideos.size > 5
                
                Log.d("MainViewModel", "成功加载 ${nextBatch.size} 个新的雷剧视频，当前总数: ${mergedList.size}")
            } else {
                // An empty pool ends paging until the next rebuild of this tab sets the flag
                // again.
                hasMoreOperas = false
                Log.d("MainViewModel", "没有更多雷剧视频可加载")
            }
        } catch (e: Exception) {
            Log.e("MainViewModel", "加载更多雷剧视频失败", e)
            _error.value = "加载更多视频失败，请重试"
        } finally {
            _isLoadingMore.value = false
        }
    }

    suspend fun loadMoreYueOperas() {
        if (!hasMoreYueOperas || _isLoadingMore.value || _isRefreshing.value) {
            Log.d("MainViewModel", "无法加载更多粤剧: hasMore=$hasMoreYueOperas, isLoading=${_isLoadingMore.value}, isRefreshing=${_isRefreshing.value}")
            return
        }
        
        _isLoadingMore.value = true
        
        try {
            // 获取当前已显示的视频ID集合
            val currentFilteredVideos = _yueOperas.value
            val currentVideoIds = currentFilteredVideos.map { it.id }.toSet()
            Log.d("MainViewModel", "当前已显示 ${currentVideoIds.size} 个视频")
            
            // 从所有视频中筛选出未显示的视频
            val availableVideos = _videos.value.filter { video ->
                !currentVideoIds.contains(video.id)
            }
            Log.d("MainViewModel", "还有 ${availableVideos.size} 个可用视频")
            
            if (availableVideos.isNotEmpty()) {
                // 随机选择下一批视频
                val nextBatch = availableVideos.shuffled().take(5)
                
                // 更新列表
                val mergedList = _yueOperas.value + nextBatch
                _yueOperas.value = mergedList
                
                // 更新是否还有更多视频的标志
                hasMoreYueOperas = availableVideos.size > 5
                
                Log.d("MainViewModel", "成功加载 ${nextBatch.size} 个新的粤剧视频，当前总数: ${mergedList.size}")
            } else {
                hasMoreYueOperas = false
                Log.d("MainViewModel", "没有更多粤剧视频可加载")
            }
        } catch (e: Exception) {
            Log.e("MainViewModel", "加载更多粤剧视频失败", e)
            _error.value = "加载更多视频失败，请重试"
        } finally {
            _isLoadingMore.value = false
        }
    }

    fun getVideoById(videoId: String?): VideoItem? {
        // A null id returns null without searching.
        if (videoId == null) return null

        // 使用函数式方式查找视频
        return _playHistory.value
            .find { it.videoId == videoId }
            .let { history ->
                (leiVideoList.find { it.id == videoId }
                    ?: yueVideoList.find { it.id == videoId }
                    ?: _hotVideos.value.find { it.id == videoId }
                    ?: _operas.value.find { it.id == videoId }
                    ?: _yueOperas.value.find { it.id == videoId })
                    ?.let { video ->
                        if (history != null) video.copy(progress = history.progress) else video
                    }
            }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        // Only an empty query clears the results and the searched flag; a non-empty query does not
        // start a search.
        if (query.isEmpty()) {
            _searchResults.value = emptyList()
            _hasSearched.value = false
        }
    }

    fun addToSearchHistory(query: String) {
        if (query.isBlank()) return
        
        // 使用函数式方式更新搜索历史
        _searchHistory.update { history ->
            (listOf(query) + history)
                .distinct()
                .take(10)
        }
    }

    fun removeFromSearchHistory(query: String) {
        _searchHistory.update { history ->
            history.filter { it != query }
        }
    }

    fun searchVideos(query: String) {
        if (query.isBlank()) return
        
        // Each call starts its own coroutine, and none cancels an earlier one. The finally clears
        // the in-progress flag even if the coroutine is cancelled during the delay.
        viewModelScope.launch {
            _isSearchingInProgress.value = true
            try {
                addToSearchHistory(query)
                delay(500)
                performSearch(query)
                _hasSearched.value = true
            } finally {
                _isSearchingInProgress.value = false
            }
        }
    }

    private fun performSearch(query: String) {
        // distinct drops the duplicates that arise because both lists are filled from the same
        // shuffled master list.
        val allVideos = (leiVideoList + yueVideoList).distinct()
        
        // 使用函数式方式筛选视频
        val searchResults = allVideos.filter { video ->
            video.title.contains(query, ignoreCase = true) ||
            video.author.name.contains(query, ignoreCase = true)
        }
        
        _searchResults.value = searchResults
    }

    fun setSearching(active: Boolean) {
        _isSearching.value = active
        // Closing the search resets query, results and flags. Opening it changes only
        // _isSearching.
        if (!active) {
            _searchQuery.value = ""
            _searchResults.value = emptyList()
            _isSearchingInProgress.value = false
            _hasSearched.value = false
        }
    }

    fun changePlayerState(state: PlayerState) {
        _playerState.value = state
    }

    /**
     * Resets every search field except _searchHistory.
     */
    fun clearSearch() {
        _searchQuery.value = ""
        _searchResults.value = emptyList()
        _isSearching.value = false
        _isSearchingInProgress.value = false
        _hasSearched.value = false
    }

    fun clearCache() {
        viewModelScope.launch {
            try {
                // The three loaders below each start their own IO coroutine and catch their own
                // errors. The outer catch therefore covers only clearCache and the launches.
                videoService.clearCache()
                // These fill the tab lists straight from separate service calls, bypassing
                // _videos, so later paging still draws from the old master list.
                loadHotVideos()
                loadLeiVideos()
                loadYueVideos()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun clearData() {
        viewModelScope.launch {
            try {
                // The local history is emptied only after the service call returns without
                // throwing.
                videoService.clearPlayHistory()
                _playHistory.value = emptyList()
                loadHotVideos()
                loadLeiVideos()
                loadYueVideos()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            try {
                // The local search history is cleared only if the service call succeeds.
                videoService.clearSearchHistory()
                _searchHistory.value = emptyList()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadHotVideos() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val videos = videoService.getHotVideos()
                // The list is assigned before metadata loads because loadVideoMetadata patches
                // whatever each tab flow currently holds. Run in the other order, the new items
                // would miss their metadata.
                _hotVideos.value = videos
                loadVideoMetadata(videos)
            } catch (e: Exception) {
                Log.e("MainViewModel", "加载热门视频失败", e)
            }
        }
    }

    private fun loadLeiVideos() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val videos = videoService.getLeiVideos()
                // Lei videos replace _operas (the lei tab's list), as Yue videos below replace _yueOperas.
                _operas.value = videos
                loadVideoMetadata(videos)
            } catch (e: Exception) {
                Log.e("MainViewModel", "加载雷州歌剧视频失败", e)
            }
        }
    }

    private fun loadYueVideos() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val videos = videoService.getYueVideos()
                // Same order as the other loaders: set the list first, then patch its metadata by
                // id.
                _yueOperas.value = videos
                loadVideoMetadata(videos)
            } catch (e: Exception) {
                Log.e("MainViewModel", "加载粤剧视频失败", e)
            }
        }
    }
}
