package com.britenor.xiqu.data

/**
 * The app's server. Runs and tests point it at another one (the stub server) with the Java system
 * property xiqu.server.url; every URL the app builds starts with this.
 */
internal val serverUrl: String
    get() = System.getProperty("xiqu.server.url") ?: "https://opera-media.example"

data class VideoItem(
    val id: String,
    val title: String,
    val duration: String,
    val thumbnail: String,
    val url: String,
    val author: Author,
    val statistics: Statistics,
    val publishTime: String,
    // Where playback stopped last time, in ms (from the play history).
    val progress: Long = 0
) {
    // Lists read through Gson carry server paths; the other readers already made them absolute.
    val fullThumbnailUrl: String
        get() = if (thumbnail.startsWith("http")) thumbnail else serverUrl + thumbnail

    val fullVideoUrl: String
        get() = if (url.startsWith("http")) url else serverUrl + url
}

data class Author(
    val id: String,
    val name: String,
    val avatar: String
)

data class Statistics(
    val playCount: Int,
    val likeCount: Int,
    val commentCount: Int
)

/** One entry of the play history; playDuration and progress are in ms. */
data class PlayHistory(
    val videoId: String,
    val timestamp: Long = System.currentTimeMillis(),
    val playDuration: Long,
    val progress: Long
)

object VideoUtils {
    /** Seconds as "mm:ss"; minutes are not wrapped at 60. */
    fun formatDuration(seconds: Long): String = "%02d:%02d".format(seconds / 60, seconds % 60)
}
