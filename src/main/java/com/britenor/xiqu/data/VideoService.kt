/*
 * Wraps one OkHttp client that fetches video lists, play history and metadata from the server and
 * posts play, like and history events, turning JSON replies into VideoItem, PlayHistory and
 * VideoMetadata objects. The paged feed keeps shared state: refreshVideoList resets currentPage,
 * hasMoreData and _cachedVideos and then calls loadMoreVideos, and each later loadMoreVideos call
 * appends the next page to the cachedVideos flow. clearCache resets that same state and also
 * empties the image and HTTP caches. The other methods keep no state and differ in how they fail:
 * some rethrow, some return an empty list, and some only print the stack trace.
 */
package com.britenor.xiqu.data

import android.content.Context
import android.media.MediaCodecList
import android.os.Build
import android.provider.Settings
import android.util.Log
import coil.Coil
import com.google.gson.Gson
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class VideoService(private val context: Context) {
    /**
     * Guard that stops loadMoreVideos from starting a second page load while one is running; the
     * finally block in loadMoreVideos resets it even when parsing fails.
     */
    private var isLoading = false
    
    /**
     * Shared by every request in this class, so the timeouts, the HTTP cache in cacheDir and the
     * retry interceptor apply to all endpoints.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .cache(Cache(context.cacheDir, 10L * 1024 * 1024)) // 10MB 缓存
        .addInterceptor { chain ->
            val request = chain.request()
            // Exceptions such as timeouts are logged and rethrown rather than retried here; only
            // completed non-2xx responses go through the loop below.
            try {
                // 添加重试机制
                var response = chain.proceed(request)
                // Counts extra attempts only. A server that keeps answering 500 gets four requests
                // in total (one plus three retries), and the fourth response is returned to the
                // caller unchanged.
                var tryCount = 0
                while (!response.isSuccessful && tryCount < 3) {
                    tryCount++
                    Log.d("VideoService", "重试请求 $tryCount/3")
                    // Each discarded response must be closed before proceeding again, or its
                    // connection is not released back to the pool.
                    response.close()
                    response = chain.proceed(request)
                }
                
                // 添加缓存控制
                response.newBuilder()
                    .header("Cache-Control", "public, max-age=60") // 缓存60秒
                    .build()
            } catch (e: Exception) {
                Log.e("VideoService", "请求失败: ${e.message}")
                throw e
            }
        }
        .build()
    /**
     * Content type for the JSON bodies posted by recordPlayHistory, updateLikeCount and
     * getVideoMetadata.
     */
    private val MEDIA_TYPE_JSON = "application/json".toMediaType()
    private val gson = Gson()
    /**
     * Read from Settings.Secure on first use, then reused; it identifies this device in the
     * play-history requests and the clear call.
     */
    private val deviceId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Backing list for the paged feed; only this class writes it, and each write assigns a new
     * list, so StateFlow collectors see every change.
     */
    private val _cachedVideos = MutableStateFlow<List<VideoItem>>(emptyList())
    val cachedVideos: StateFlow<List<VideoItem>> = _cachedVideos.asStateFlow()
    
    /**
     * One-based number of the next page to request; it goes up by one only after a page has been
     * parsed and appended.
     */
    private var currentPage = 1
    private val pageSize = 8  // 每页加载8个视频
    /**
     * Cleared once a page comes back shorter than pageSize; loadMoreVideos then does nothing until
     * refreshVideoList or clearCache sets it again.
     */
    private var hasMoreData = true  // 是否还有更多数据

    /**
     * Reformats an ISO-8601 timestamp into a Chinese year/month/day string without leading zeros,
     * and returns the input unchanged when parsing fails.
     */
    private fun formatDateTime(isoDateTime: String): String {
        try {
            // XXX accepts both a literal Z and an offset such as +08:00. An offset in the text
            // takes precedence over the UTC zone set below, which only applies to text without
            // one.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormat.parse(isoDateTime)
            // The output formatter uses the device's default time zone, so the displayed day can
            // differ from the UTC day near midnight.
            val outputFormat = SimpleDateFormat("yyyy年M月d日", Locale.getDefault())
            return outputFormat.format(date)
        } catch (e: Exception) {
            Log.e("VideoService", "时间格式转换失败", e)
            return isoDateTime  // 返回原始值以防转换失败
        }
    }

    /**
     * Clears the list before loading, so observers briefly see an empty list until the first page
     * arrives.
     */
    suspend fun refreshVideoList() {
        currentPage = 1
        _cachedVideos.value = emptyList()
        hasMoreData = true
        loadMoreVideos()
    }

    /**
     * Fetches page currentPage with pageSize items and appends the parsed items to _cachedVideos.
     * Errors are logged, and the list and page number stay as they were.
     */
    suspend fun loadMoreVideos() {
        // Skipped when a load is running or the last page was short, so repeated scroll triggers
        // send no duplicate requests.
        if (isLoading || !hasMoreData) return
        
        try {
            isLoading = true
            Log.d("VideoService", "开始加载第 $currentPage 页视频")
            
            val request = Request.Builder()
                .url("$serverUrl/api/videos?page=$currentPage&size=$pageSize")
                .build()

            // The call blocks the calling thread; this method does not switch dispatchers itself.
            val response = client.newCall(request).execute()
            Log.d("VideoService", "服务器响应状态码: ${response.code}")
            
            // An error status keeps currentPage unchanged, so the next call asks for the same page
            // again.
            if (!response.isSuccessful) {
                Log.e("VideoService", "服务器返回错误: ${response.code}")
                response.close()
                return
            }

            // The whole body is read into memory so it can be logged and then parsed.
            val jsonStr = response.body?.string()
            Log.d("VideoService", "服务器响应内容: $jsonStr")
            
            val items = mutableListOf<VideoItem>()
            val jsonArray = JSONArray(jsonStr)
            
            // 如果返回的数据少于请求的数量，说明没有更多数据了
            if (jsonArray.length() < pageSize) {
                // With pageSize 8, a reply of 5 items ends paging. A reply of exactly 8 keeps
                // paging open, and the next call may return 0 items, which then ends it.
                hasMoreData = false
            }
            
            // title and url are read with getString, so one object missing either throws. The
            // catch below then drops the whole page, not just that item.
            for (i in 0 until jsonArray.length()) {
                val video = jsonArray.getJSONObject(i)
                val title = video.getString("title")
                val url = video.getString("url")
                val duration = video.optString("duration", "--:--")
                val publishTime = video.optString("publishTime", "")
                val id = video.optString("id", "")
                val thumbnail = video.optString("thumbnail", "")
                
                val playCount = video.optInt("playCount", 0)
                val likeCount = video.optInt("likeCount", 0)
                val commentCount = video.optInt("commentCount", 0)
                
                // Only the last path segment of the thumbnail field is kept, URL-encoded, and
                // requested from the thumbnails endpoint. For example, "covers/a b.jpg" becomes
                // "a+b.jpg", because URLEncoder encodes spaces as plus signs.
                val encodedFileName = URLEncoder.encode(thumbnail.substringAfterLast("/"), "UTF-8")
                val thumbnailUrl = "$serverUrl/api/thumbnails/$encodedFileName"
                val fullUrl = "$serverUrl$url"
                val author = Author("1", "雷剧团", "")
                val stats = Statistics(playCount, likeCount, commentCount)
                
                // Timestamps are formatted for display only in this paged path; getVideos passes
                // publishTime through raw.
                val formattedDate = if (publishTime.isNotEmpty()) formatDateTime(publishTime) else ""
                
                items.add(VideoItem(id, title, duration, thumbnailUrl, fullUrl, author, stats, formattedDate))
            }
            
            // 追加新加载的视频到现有列表
            _cachedVideos.value = _cachedVideos.value + items
            // Advanced only after the items were appended, so a failed parse retries the same
            // page.
            currentPage++
            
            Log.d("VideoService", "成功加载 ${items.size} 个视频")
        } catch (e: Exception) {
            // Failures are not rethrown; callers can only notice them because cachedVideos stays
            // the same.
            Log.e("VideoService", "加载视频列表失败", e)
            e.printStackTrace()
        } finally {
            // Runs on every path, including the early return on an error status, so the guard
            // never stays stuck on.
            isLoading = false
        }
    }

    /**
     * Clears Coil's memory cache, every entry in the OkHttp disk cache and the paged feed state.
     * Errors are printed and swallowed.
     */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        try {
            // 清理内存中的缓存
            Coil.imageLoader(context).memoryCache?.clear()
            
            // 清理 HTTP 缓存
            client.cache?.evictAll()
            
            // 清理视频列表缓存
            _cachedVideos.value = emptyList()
            // Paging is reset here but no page is loaded; the next loadMoreVideos call starts
            // again from page 1.
            currentPage = 1
            hasMoreData = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the full unpaged list on the IO dispatcher and throws an IOException on an error
     * status. A malformed item is skipped instead of failing the whole list.
     */
    suspend fun getVideos(): List<VideoItem> {
        return withContext(Dispatchers.IO) {
            try {
                Log.d("VideoService", "开始获取视频列表")
                
                // The request asks for cached copies no older than one minute, so repeated calls
                // within that time can be answered from the disk cache.
                val request = Request.Builder()
                    .url("$serverUrl/api/videos")
                    .cacheControl(CacheControl.Builder().maxAge(1, TimeUnit.MINUTES).build())
                    .build()

                val response = client.newCall(request).execute()
                if (!response.isSuccessful) {
                    Log.e("VideoService", "服务器返回错误: ${response.code}")
                    response.close()
                    throw IOException("服务器返回错误 ${response.code}")
                }

                val jsonStr = response.body?.string()
                Log.d("VideoService", "服务器响应: $jsonStr")
                
                // A missing body is treated as an empty array, which gives an empty result.
                val videos = JSONArray(jsonStr ?: "[]")
                val videoItems = mutableListOf<VideoItem>()
                
                for (i in 0 until videos.length()) {
                    // The per-item try lets an object without id or title be logged and skipped
                    // while the rest are still returned.
                    try {
                        val video = videos.getJSONObject(i)
                        
                        // 处理服务器返回的数据
                        val id = video.getString("id")
                        val title = video.getString("title")
                        val duration = video.optString("duration", "--:--")
                        var thumbnail = video.optString("thumbnail", "")
                        var url = video.optString("url", "")
                        
                        // 处理绝对URL
                        if (!thumbnail.startsWith("http")) {
                            // Relative paths are prefixed with serverUrl; values already starting
                            // with "http" are kept as they are.
                            thumbnail = "$serverUrl$thumbnail"
                        }
                        if (!url.startsWith("http")) {
                            url = "$serverUrl$url"
                        }
                        
                        // 创建默认作者对象
                        val author = Author(
                            id = "1",
                            name = "雷州歌剧团",
                            avatar = ""
                        )
                        
                        // 创建统计数据对象
                        val statistics = Statistics(
                            playCount = video.optInt("playCount", 0),
                            likeCount = video.optInt("likeCount", 0),
                            commentCount = video.optInt("commentCount", 0)
                        )
                        
                        // 创建视频项
                        val videoItem = VideoItem(
                            id = id,
                            title = title,
                            duration = duration,
                            thumbnail = thumbnail,
                            url = url,
                            author = author,
                            statistics = statistics,
                            publishTime = video.optString("publishTime", "")
                        )
                        
                        videoItems.add(videoItem)
                        Log.d("VideoService", "解析到视频: ${videoItem.title}")
                    } catch (e: Exception) {
                        Log.e("VideoService", "解析视频数据失败", e)
                        continue
                    }
                }
                
                Log.d("VideoService", "成功获取 ${videoItems.size} 个视频")
                videoItems
            } catch (e: Exception) {
                Log.e("VideoService", "获取视频列表失败", e)
                // Rethrown after logging, so callers must handle the IOException or JSON errors
                // themselves.
                throw e
            }
        }
    }

    /**
     * Posts one play-history entry together with this device's ID, and throws on an error status
     * or network failure.
     */
    suspend fun recordPlayHistory(history: PlayHistory) {
        Log.d("VideoService", "Recording play history: $history")
        withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("videoId", history.videoId)
                    put("timestamp", history.timestamp)
                    put("playDuration", history.playDuration)
                    put("progress", history.progress)
                    put("deviceId", deviceId)
                }

                val url = "$serverUrl/api/play-history"
                Log.d("VideoService", "Sending request to $url")
                Log.d("VideoService", "Request body: $json")

                val request = Request.Builder()
                    .url(url)
                    .post(json.toString().toRequestBody(MEDIA_TYPE_JSON))
                    .build()
                
                // use closes the response on both the success and the throwing path.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.e("VideoService", "Server returned error: ${response.code}")
                        throw IOException("Server returned ${response.code}")
                    }
                    Log.d("VideoService", "Successfully recorded play history")
                }
            } catch (e: Exception) {
                Log.e("VideoService", "Error recording play history", e)
                throw e
            }
        }
    }

    /**
     * Loads this device's history list; any missing videoId, timestamp, playDuration or progress
     * field throws, and the whole call fails.
     */
    suspend fun getPlayHistory(): List<PlayHistory> {
        Log.d("VideoService", "Getting play history")
        return withContext(Dispatchers.IO) {
            try {
                // The device ID is inserted into the query without encoding.
                val url = "$serverUrl/api/play-history?deviceId=$deviceId"
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

                Log.d("VideoService", "Sending request to $serverUrl/api/play-history")
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.e("VideoService", "Server returned error: ${response.code}")
                        throw IOException("Server returned ${response.code}")
                    }
                    
                    // The body is read while still inside use, before the response is closed.
                    val jsonArray = JSONArray(response.body?.string())
                    Log.d("VideoService", "Received ${jsonArray.length()} history items")
                    
                    (0 until jsonArray.length()).map { i ->
                        val json = jsonArray.getJSONObject(i)
                        PlayHistory(
                            videoId = json.getString("videoId"),
                            timestamp = json.getLong("timestamp"),
                            playDuration = json.getLong("playDuration"),
                            progress = json.getLong("progress")
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("VideoService", "Error getting play history", e)
                throw e
            }
        }
    }

    /**
     * Reports one play to the server. The response status is not checked, and exceptions are only
     * printed, so a failed report is silent.
     */
    suspend fun updatePlayCount(videoId: String) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/$videoId/play")
                .post("".toRequestBody(null))
                .build()
            client.newCall(request).execute().close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the new like state as {"liked": true|false}; like updatePlayCount, it ignores the
     * status and swallows errors.
     */
    suspend fun updateLikeCount(videoId: String, liked: Boolean) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/$videoId/like")
                .post(
                    JSONObject().apply {
                        put("liked", liked)
                    }.toString().toRequestBody(MEDIA_TYPE_JSON)
                )
                .build()
            client.newCall(request).execute().close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds VideoItems for the yue list by hand rather than through Gson. An error status or any
     * exception gives an empty list.
     */
    suspend fun getYueVideoList(): List<VideoItem> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/yue")
                .build()
            
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext emptyList()
            }
            
            val videos = mutableListOf<VideoItem>()
            val jsonArray = JSONArray(response.body?.string())
            
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.getJSONObject(i)
                val id = json.getString("id")
                // For "x.mp4", the display title becomes "x", the thumbnail is
                // getThumbnailUrl("x"), giving "x.jpg" encoded, and the play URL below keeps the
                // raw "x.mp4" without encoding.
                val title = json.getString("title").removeSuffix(".mp4")
                val duration = json.optString("duration", "--:--")
                // 使用获取缩略图 URL 的方法
                val thumbnailUrl = getThumbnailUrl(json.getString("title").removeSuffix(".mp4"))
                val url = "$serverUrl/api/videos/${json.getString("title")}"
                
                videos.add(VideoItem(
                    id = id,
                    title = title,
                    duration = duration,
                    thumbnail = thumbnailUrl,
                    url = url,
                    author = Author(
                        id = "-",
                        name = "来源网络",
                        avatar = ""
                    ),
                    statistics = Statistics(
                        playCount = json.optInt("playCount", 0),
                        likeCount = json.optInt("likeCount", 0),
                        commentCount = json.optInt("commentCount", 0)
                    ),
                    publishTime = json.optString("publishTime", "2024-01-01")
                ))
            }
            videos
        } catch (e: Exception) {
            e.printStackTrace()
            // Callers cannot tell a failure from a genuinely empty list.
            emptyList()
        }
    }

    // 获取视频元数据（时长和缩略图）
    suspend fun getVideoMetadata(videoIds: List<String>): List<VideoMetadata> = withContext(Dispatchers.IO) {
        // Posts {"videoIds": [...]} and maps each reply object to VideoMetadata; failures return
        // an empty list.
        try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/metadata")
                .post(JSONObject().put("videoIds", JSONArray(videoIds)).toString().toRequestBody(MEDIA_TYPE_JSON))
                .build()
            
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext emptyList()
            }
            
            val metadata = mutableListOf<VideoMetadata>()
            val jsonArray = JSONArray(response.body?.string())
            
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.getJSONObject(i)
                // optString returns an empty string rather than null when thumbnailUrl is absent,
                // and optLong gives 0 for a missing duration.
                metadata.add(VideoMetadata(
                    videoId = json.getString("videoId"),
                    duration = json.optLong("duration", 0),
                    thumbnailUrl = json.optString("thumbnailUrl")
                ))
            }
            metadata
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Per-video duration and thumbnail returned by getVideoMetadata; duration is in whatever unit
     * the server sends.
     */
    data class VideoMetadata(
        val videoId: String,
        val duration: Long,
        val thumbnailUrl: String?
    )

    /**
     * Reports whether any codec on the device lists the AV1 MIME type.
     */
    fun isAV1Supported(): Boolean {
        /**
         * Versions below Android Q (API 29) always report false without querying codecs.
         */
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val codecs = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            // REGULAR_CODECS includes encoders as well as decoders, so an AV1 encoder alone also
            // makes this true.
            codecs.codecInfos.any { codecInfo ->
                codecInfo.supportedTypes.any { type ->
                    type.equals("video/av1", ignoreCase = true)
                }
            }
        } else {
            false
        }
    }



    /**
     * A failed status or a network failure is printed and thrown on, so the caller keeps the history.
     */
    suspend fun clearPlayHistory() = withContext(Dispatchers.IO) {
        try {
            // The empty JSON body from the companion object makes this a POST with no content.
            val request = Request.Builder()
                .url("$serverUrl/play/history/clear/$deviceId")
                .post(EMPTY_REQUEST)
                .build()
            
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("Failed to clear play history")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Removes every key in the "search_history" preferences file; apply writes to disk
     * asynchronously.
     */
    suspend fun clearSearchHistory() = withContext(Dispatchers.IO) {
        try {
            context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    // 获取缩略图 URL
    fun getThumbnailUrl(fileName: String): String {
        // Appends ".jpg" before encoding, so the caller passes a base name without an extension.
        val encodedFileName = URLEncoder.encode(fileName + ".jpg", StandardCharsets.UTF_8.toString())
        return "$serverUrl/api/thumbnails/$encodedFileName"
    }

    // 获取热门视频
    suspend fun getHotVideos(): List<VideoItem> {
        // Gson maps the JSON straight onto VideoItem by field name, with none of the URL prefixing
        // or default author done elsewhere. The call runs on the caller's dispatcher, and any
        // failure gives an empty list.
        return try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/hot")
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // A missing body yields null, which the elvis below turns into an empty list.
                val videoList = response.body?.string()?.let { responseBody ->
                    gson.fromJson(responseBody, Array<VideoItem>::class.java).toList()
                }
                videoList ?: emptyList()
            } else {
                response.close()
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("VideoService", "获取热门视频失败", e)
            emptyList()
        }
    }

    // 获取雷州歌剧视频
    suspend fun getLeiVideos(): List<VideoItem> {
        // Same pattern as getHotVideos for the lei endpoint: direct Gson mapping, no dispatcher
        // switch, and an empty list on any failure.
        return try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/lei")
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val videoList = response.body?.string()?.let { responseBody ->
                    gson.fromJson(responseBody, Array<VideoItem>::class.java).toList()
                }
                videoList ?: emptyList()
            } else {
                response.close()
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("VideoService", "获取雷州歌剧视频失败", e)
            emptyList()
        }
    }

    // 获取粤剧视频
    suspend fun getYueVideos(): List<VideoItem> {
        // Hits the same endpoint as getYueVideoList but returns the server objects through Gson as
        // they are, without the title, thumbnail and URL rewriting done there.
        return try {
            val request = Request.Builder()
                .url("$serverUrl/api/videos/yue")
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val videoList = response.body?.string()?.let { responseBody ->
                    gson.fromJson(responseBody, Array<VideoItem>::class.java).toList()
                }
                videoList ?: emptyList()
            } else {
                response.close()
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("VideoService", "获取粤剧视频失败", e)
            emptyList()
        }
    }

    companion object {
        /**
         * Built once and reused, since an empty request body holds no per-call state.
         */
        private val EMPTY_REQUEST = "".toRequestBody("application/json".toMediaType())
    }
}
