package com.britenor.xiqu

import com.britenor.xiqu.data.PlayHistory
import com.britenor.xiqu.data.VideoService
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoServiceTest {
    private lateinit var service: VideoService
    private val base get() = TestHost.serverUrl
    private var crafted: HttpServer? = null
    private val hits = AtomicInteger()
    private val clientPorts = java.util.concurrent.ConcurrentHashMap.newKeySet<Int>()

    @Before fun setUp() { service = TestHost.setUp().videoService }

    @After fun tearDown() {
        crafted?.stop(0)
        System.setProperty(TestHost.SERVER_PROPERTY, base)
    }

    private fun serve(status: Int, body: String): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            clientPorts.add(ex.remoteAddress.port)
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        crafted = server
        return "http://127.0.0.1:${server.address.port}"
    }

    private fun useServer(url: String) = System.setProperty(TestHost.SERVER_PROPERTY, url)

    private fun fetch(url: String): Pair<Int, Int> =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code to it.body!!.bytes().size }

    @Test
    fun getVideosReturnsTheCatalogueWithAbsoluteUrls() = runBlocking {
        val videos = service.getVideos()
        assertEquals((1..10).map { "v%02d".format(it) }, videos.map { it.id })
        val v01 = videos[0]
        assertEquals("雷剧《陈三五娘》选段", v01.title)
        assertEquals("00:18", v01.duration)
        assertEquals("$base/api/thumbnails/lei_01.jpg", v01.thumbnail)
        assertEquals("$base/api/videos/lei_01.mp4", v01.url)
        assertEquals("雷州歌剧团", v01.author.name)
        assertEquals(86, v01.statistics.likeCount)
    }

    @Test
    fun refreshAndLoadMoreAppendPagesOfEightUntilTheEnd() = runBlocking {
        service.refreshVideoList()
        assertEquals(8, service.cachedVideos.value.size)
        val v02 = service.cachedVideos.value[1]
        assertEquals("2024年4月2日", v02.publishTime)
        assertEquals("$base/api/thumbnails/lei_02.jpg", v02.thumbnail)
        assertEquals("$base/api/videos/lei_02.mp4", v02.url)
        service.loadMoreVideos()
        service.loadMoreVideos()
        assertEquals((1..10).map { "v%02d".format(it) }, service.cachedVideos.value.map { it.id })
        service.refreshVideoList()
        service.loadMoreVideos()
        assertEquals(10, service.cachedVideos.value.size)
    }

    @Test
    fun hotLeiAndYueListsMapAuthorAndStatistics() = runBlocking {
        val hot = service.getHotVideos()
        assertEquals(listOf("v06", "v09", "v05"), hot.take(3).map { it.id })
        assertEquals("广州粤剧团", hot[0].author.name)
        assertEquals(655, hot[0].statistics.likeCount)
        assertEquals("$base/api/videos/yue_01.mp4", hot[0].fullVideoUrl)
        assertEquals("$base/api/thumbnails/yue_01.jpg", hot[0].fullThumbnailUrl)
        assertEquals(listOf("v01", "v02", "v03", "v04", "v05"), service.getLeiVideos().map { it.id })
        val yue = service.getYueVideos()
        assertEquals(listOf("v06", "v07", "v08", "v09", "v10"), yue.map { it.id })
        assertEquals("佛山粤剧院", yue[1].author.name)
    }

    @Test
    fun yueVideoListPointsAtFilesTheServerServes() = runBlocking {
        val yue = service.getYueVideoList()
        assertEquals(5, yue.size)
        assertEquals("yue_02", yue[1].title)
        for (video in yue) {
            assertEquals(200, fetch(video.fullThumbnailUrl).first)
            val (code, size) = fetch(video.fullVideoUrl)
            assertEquals(200, code)
            assertTrue(size > 1000)
        }
    }

    @Test
    fun metadataGivesDurationAndThumbnailOfKnownIds() = runBlocking {
        val meta = service.getVideoMetadata(listOf("v02", "nope", "v09"))
        assertEquals(listOf("v02", "v09"), meta.map { it.videoId })
        assertEquals(25L, meta[0].duration)
        assertEquals("$base/api/thumbnails/yue_04.jpg", meta[1].thumbnailUrl)
    }

    @Test
    fun playHistoryIsKeptPerVideoForThisDeviceUntilCleared() = runBlocking {
        service.recordPlayHistory(PlayHistory("v03", 1_000, 32_000, 5_000))
        service.recordPlayHistory(PlayHistory("v04", 2_000, 21_000, 7_000))
        service.recordPlayHistory(PlayHistory("v03", 3_000, 32_000, 9_000))
        assertEquals(
            listOf(PlayHistory("v03", 3_000, 32_000, 9_000), PlayHistory("v04", 2_000, 21_000, 7_000)),
            service.getPlayHistory()
        )
        service.clearPlayHistory()
        assertEquals(emptyList<PlayHistory>(), service.getPlayHistory())
    }

    @Test
    fun playAndLikeCountsChangeOnTheServer() = runBlocking {
        suspend fun stats() = service.getHotVideos().first { it.id == "v07" }.statistics
        val before = stats()
        service.updatePlayCount("v07")
        service.updateLikeCount("v07", true)
        service.updateLikeCount("v07", true)
        service.updateLikeCount("v07", false)
        val after = stats()
        assertEquals(before.playCount + 1, after.playCount)
        assertEquals(before.likeCount + 1, after.likeCount)
    }

    @Test
    fun playAndLikeUpdatesHandTheirConnectionBack() = runBlocking {
        useServer(serve(200, """{"id":"v07"}"""))
        repeat(2) {
            service.updatePlayCount("v07")
            service.updateLikeCount("v07", true)
        }
        assertEquals(1, clientPorts.size)
    }

    @Test
    fun anErrorStatusIsRetriedThenFailsEachCallItsOwnWay() = runBlocking {
        service.refreshVideoList()
        useServer(serve(503, "{}"))
        assertThrows(IOException::class.java) { runBlocking { service.getVideos() } }
        assertEquals(4, hits.get())
        assertEquals(emptyList<Any>(), service.getHotVideos())
        assertEquals(emptyList<Any>(), service.getYueVideoList())
        service.loadMoreVideos()
        assertEquals(8, service.cachedVideos.value.size)
        useServer(base)
        service.loadMoreVideos()
        assertEquals(listOf("v09", "v10"), service.cachedVideos.value.drop(8).map { it.id })
    }

    @Test
    fun getVideosSkipsAnItemWithoutTitle() = runBlocking {
        useServer(serve(200, """[{"id":"x1","url":"/a.mp4"},{"id":"x2","title":"ok","thumbnail":"http://cdn.example/t.jpg"}]"""))
        val videos = service.getVideos()
        assertEquals(listOf("x2"), videos.map { it.id })
        assertEquals("http://cdn.example/t.jpg", videos[0].thumbnail)
    }

    @Test
    fun callsStillWorkAfterClearCache() = runBlocking {
        service.refreshVideoList()
        service.clearCache()
        assertEquals(emptyList<Any>(), service.cachedVideos.value)
        assertEquals(10, service.getVideos().size)
        assertEquals(10, service.getHotVideos().size)
    }
}
