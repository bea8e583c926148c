/*
 * Hosts the app's screens in Compose and routes the back button. The activity takes its
 * MainViewModel from the application object, so every screen here works on that one instance. A
 * font scale kept in SharedPreferences enlarges the default body text for the whole navigation
 * tree, and the settings dialog updates and saves it. Pressing back first leaves search mode and
 * only then lets the activity close. Tapping a video on the main screen opens VideoPlayerActivity
 * through an Intent rather than moving to the host's "player" route.
 */
package com.britenor.xiqu.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.britenor.xiqu.XiQuApplication
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.ui.theme.BriteNorXiQuTheme
import com.britenor.xiqu.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {

    /**
     * Lazy, so the cast to XiQuApplication runs on first use, after the activity is attached to
     * its application.
     */
    private val viewModel: MainViewModel by lazy {
        (application as XiQuApplication).mainViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置返回按钮拦截
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // While a search is active, the press is consumed to leave search and clear the query.
            // Otherwise the callback disables itself before dispatching again, so the dispatcher
            // passes the press on to the default handling that closes the activity. Without
            // disabling it, the second dispatch would call this same method again.
            override fun handleOnBackPressed() {
                // 如果正在搜索状态，返回首页
                if (viewModel.isSearching.value) {
                    viewModel.setSearching(false)
                    viewModel.clearSearch()
                } else {
                    // 否则退出程序
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        
        setContent {
            val prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            // remember keeps the scale across recompositions, and 1.0 leaves text at its theme
            // size when nothing is saved.
            var fontSizeScale by remember { mutableStateOf(prefs.getFloat("font_size_scale", 1.0f)) }
            var showSettings by remember { mutableStateOf(false) }

            BriteNorXiQuTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    val navController = rememberNavController()

                    // Only text that uses the default LocalTextStyle is scaled. For example, a
                    // 14sp base with scale 1.2 gives 16.8sp.
                    CompositionLocalProvider(
                        LocalTextStyle provides MaterialTheme.typography.bodyMedium.copy(
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize * fontSizeScale
                        )
                    ) {
                        NavHost(
                            navController = navController,
                            startDestination = "main"
                        ) {
                            composable("main") {
                                MainScreen(
                                    viewModel = viewModel,
                                    onVideoClick = { video ->
                                        startVideoPlayer(video)
                                    },
                                    onSettingsClick = { showSettings = true },
                                    fontSizeScale = fontSizeScale
                                )
                            }
                            // The route's videoId string is looked up in the view model. If no
                            // video matches, this destination draws nothing.
                            composable(
                                route = "player/{videoId}",
                                arguments = listOf(navArgument("videoId") { type = NavType.StringType })
                            ) { backStackEntry ->
                                val videoId = backStackEntry.arguments?.getString("videoId")
                                val video = viewModel.getVideoById(videoId)
                                
                                if (video != null) {
                                    VideoPlayerScreen(
                                        video = video,
                                        onBack = { navController.popBackStack() },
                                        viewModel = viewModel
                                    )
                                }
                            }
                        }
                    }
                }
            }
            
            // 设置对话框
            if (showSettings) {
                // A font change updates the state at once, which rescales the text. apply() then
                // writes it to preferences without blocking.
                SettingsDialog(
                    onDismiss = { showSettings = false },
                    fontSizeScale = fontSizeScale,
                    onFontSizeChange = { 
                        fontSizeScale = it
                        prefs.edit().putFloat("font_size_scale", it).apply()
                    },
                    onClearCache = { viewModel.clearCache() },
                    onClearData = { viewModel.clearData() },
                    onClearSearchHistory = { viewModel.clearSearchHistory() }
                )
            }
        }
    }

    /**
     * The receiving activity must read the same three extra keys used here.
     */
    private fun startVideoPlayer(video: VideoItem) {
        val intent = Intent(this, VideoPlayerActivity::class.java).apply {
            putExtra("video_url", video.fullVideoUrl)
            putExtra("video_title", video.title)
            putExtra("video_id", video.id)
        }
        startActivity(intent)
    }
}
