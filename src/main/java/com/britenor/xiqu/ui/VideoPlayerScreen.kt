/*
 * Keeps one ExoPlayer per video id and draws a Compose overlay over its PlayerView from five state
 * holders. The listener attached to the player is handed those holders, and the overlay's play
 * button also writes isPlaying and isVideoEnded itself. Tapping anywhere toggles the controls, and
 * each time they appear an effect starts autoHideControls. Back, from the system or from the
 * arrow, only calls onBack; the player is let go through the disposable returned for it.
 */
package com.britenor.xiqu.ui

import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.britenor.xiqu.data.VideoItem
import com.britenor.xiqu.databinding.PlayerViewBinding
import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * The player route: ExoPlayer in a PlayerView with the app's own controls, which hide after 3 s.
 * Leaving the route records the play history and releases the player.
 */
@Composable
fun VideoPlayerScreen(video: VideoItem, onBack: () -> Unit, viewModel: MainViewModel) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val isPlaying = remember { mutableStateOf(false) }
    val isVideoEnded = remember { mutableStateOf(false) }
    val showControls = remember { mutableStateOf(true) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Built during composition and kept until video.id changes; prepare and playWhenReady start
    // playback as soon as the media is ready, which is why isLoading starts true.
    val player = remember(video.id) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(video.fullVideoUrl))
            prepare()
            playWhenReady = true
        }
    }

    // Keyed by the player, so a new video attaches a listener to the new player and disposes the
    // old effect; the block's last value, VideoPlayerDisposable, is its onDispose result.
    DisposableEffect(player) {
        player.addListener(
            VideoPlayerListener(player, coroutineScope, isPlaying, isVideoEnded, showControls, isLoading, errorMessage)
        )
        VideoPlayerDisposable(player, viewModel, video)
    }
    // Restarts whenever the flag changes: hiding cancels a running hide, and showing again starts
    // a fresh one.
    LaunchedEffect(showControls.value) {
        if (showControls.value) autoHideControls(showControls, isVideoEnded)
    }
    BackHandler(onBack = onBack)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable { showControls.value = !showControls.value }
    ) {
        // The factory inflates the layout once and turns off PlayerView's own controller, so only
        // the Compose controls show; update sets the player again on each recomposition.
        AndroidView(
            factory = { PlayerViewBinding.inflate(LayoutInflater.from(it)).root.apply { useController = false } },
            update = { it.player = player },
            modifier = Modifier.fillMaxSize()
        )
        if (isLoading.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
        errorMessage.value?.let {
            Text(text = it, color = Color.White, modifier = Modifier.align(Alignment.Center))
        }
        if (showControls.value) {
            Row(
                modifier = Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White)
                }
                Text(text = video.title, color = Color.White)
            }
            Button(
                onClick = {
                    if (isVideoEnded.value) {
                        // After the end, replay clears the flag first so the label changes back,
                        // then seeks to 0 and plays. Otherwise the press toggles on playWhenReady,
                        // which holds the request at once even while buffering, and isPlaying is
                        // then copied from it.
                        isVideoEnded.value = false
                        player.seekTo(0)
                        player.play()
                    } else if (player.playWhenReady) {
                        player.pause()
                    } else {
                        player.play()
                    }
                    isPlaying.value = player.playWhenReady
                },
                modifier = Modifier.align(Alignment.Center)
            ) {
                Text(text = if (isVideoEnded.value) "重播" else if (isPlaying.value) "暂停" else "播放")
            }
        }
    }
}
