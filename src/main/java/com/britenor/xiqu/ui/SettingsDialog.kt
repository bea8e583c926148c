/*
 * Two Compose settings dialogs share this file, together with helpers that sum file sizes on disk
 * and format them for display. The first dialog shows a font-size slider and the size of the cache
 * directory, and asks for confirmation before it clears the cache. Clearing empties Coil's memory
 * cache, deletes the cache directory, and then measures the size again. The second dialog measures
 * the data partition and this app's files and turns them into angles of a storage ring. That ring
 * animates in over one second. The second dialog leaves its clear actions to the caller's
 * callbacks.
 */
package com.britenor.xiqu.ui

import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.Coil
import com.britenor.xiqu.app.R
import java.io.File

/**
 * 设置对话框
 *
 * 提供字体大小调节和缓存清理功能
 *
 * @param onDismiss 关闭对话框回调
 * @param onFontSizeChanged 字体大小变化回调
 * @param currentFontSize 当前字体大小
 */
@Composable
fun SettingsDialog(
    onDismiss: () -> Unit,
    onFontSizeChanged: (Float) -> Unit,
    currentFontSize: Float
) {
    val context = LocalContext.current
    // When this flag is true, the confirmation AlertDialog below is composed; each of its buttons
    // and its dismiss request set it back to false.
    var showClearCacheConfirm by remember { mutableStateOf(false) }

    // 计算当前缓存大小
    var cacheSize by remember {
        // Because of remember, the directory is walked only on first composition; after that the
        // label changes only when the confirm button assigns a new value.
        mutableStateOf(calculateCacheSize(context.cacheDir))
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            shape = MaterialTheme.shapes.large,
            tonalElevation = 6.dp
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text(
                    text = stringResource(R.string.settings_font_size),
                    style = MaterialTheme.typography.titleMedium
                )
                // The slider keeps no value of its own: the thumb moves only when the caller
                // passes the changed value back as currentFontSize. The default range of Slider is
                // 0f to 1f.
                Slider(
                    value = currentFontSize,
                    onValueChange = onFontSizeChanged
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight lets the size label take the row's spare width, which pushes the
                    // clear button to the end.
                    Text(
                        text = cacheSize,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { showClearCacheConfirm = true }) {
                        Text(
                            text = stringResource(R.string.settings_cache_clear)
                        )
                    }
                }
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.End)
                ) {
                    Text(
                        text = stringResource(R.string.close)
                    )
                }
            }
        }
    }

    // 清理缓存确认对话框
    if (showClearCacheConfirm) {
        // The confirmation opens as its own window on top of the settings dialog. On confirm, the
        // cache is cleared first and measured afterwards, so the label shows the emptied state.
        // Since deleteRecursively also removes cacheDir itself, the new reading is usually "0 B".
        AlertDialog(
            onDismissRequest = { showClearCacheConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        // 清理 Coil 内存缓存和应用缓存目录
                        clearCache(context)
                        cacheSize = calculateCacheSize(context.cacheDir)
                        showClearCacheConfirm = false
                    }
                ) {
                    Text(
                        text = stringResource(
                            R.string.settings_cache_clear_confirm
                        ),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearCacheConfirm = false }) {
                    Text(
                        text = stringResource(R.string.cancel)
                    )
                }
            },
            title = {
                Text(
                    text = stringResource(R.string.settings_cache_clear),
                    color = MaterialTheme.colorScheme.error
                )
            },
            text = {
                Text(
                    text = stringResource(
                        R.string.settings_cache_clear_confirm_message
                    )
                )
            }
        )
    }
}

/**
 * 计算缓存大小
 */
private fun calculateCacheSize(cacheDir: File): String {
    // listFiles returns null for a missing directory or a non-directory, so the elvis gives 0L
    // instead of failing. Directories are sent to the recursive walk; plain files add their
    // length.
    val totalSize = cacheDir.listFiles()?.fold(0L) { acc, file ->
        acc + if (file.isDirectory) calculateCacheSizeRecursive(file) else file.length()
    } ?: 0L

    return formatFileSize(totalSize)
}

/**
 * 递归计算目录大小
 */
private fun calculateCacheSizeRecursive(dir: File): Long {
    var size = 0L
    // A null listing, such as an unreadable directory, adds nothing. The walk is depth-first and
    // returns the sum of all file lengths below dir.
    dir.listFiles()?.forEach { file ->
        size += if (file.isDirectory) {
            calculateCacheSizeRecursive(file)
        } else {
            file.length()
        }
    }
    return size
}

/**
 * 格式化文件大小
 */
internal fun formatFileSize(bytes: Long): String {
    return when {
        // The thresholds use powers of 1024. For example, 1536 bytes fails the first two checks
        // and gives 1536/1024 = "1.5 KB", while 5242880 gives "5.0 MB". format uses the default
        // locale, so the decimal separator can differ.
        bytes >= 1024 * 1024 * 1024 ->
            "%.1f GB".format(bytes.toFloat() / (1024 * 1024 * 1024))
        bytes >= 1024 * 1024 ->
            "%.1f MB".format(bytes.toFloat() / (1024 * 1024))
        bytes >= 1024 ->
            "%.1f KB".format(bytes.toFloat() / 1024)
        else -> "$bytes B"
    }
}

/**
 * 清理缓存
 */
private fun clearCache(context: Context) {
    // 清理 Coil 内存缓存
    val imageLoader = Coil.imageLoader(context)
    // memoryCache is nullable, so nothing is cleared when the loader has none.
    imageLoader.memoryCache?.clear()

    // 清理应用缓存目录
    context.cacheDir.deleteRecursively()
}

/**
 * 设置对话框：字体大小、存储占用和数据清理
 *
 * The storage ring shows this app's files and cache, what everything else uses and what is free
 * on the data partition, as angles in proportion of 360; it grows in over one second.
 */
@Composable
fun SettingsDialog(
    onDismiss: () -> Unit,
    fontSizeScale: Float,
    onFontSizeChange: (Float) -> Unit,
    onClearCache: () -> Unit,
    onClearData: () -> Unit,
    onClearSearchHistory: () -> Unit
) {
    val context = LocalContext.current
    val animationProgress = remember { mutableStateOf(0f) }
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the dialog enters composition. animate then
        // writes every frame's value from 0 to 1 over 1000 ms into the shared state.
        animate(0f, 1f, animationSpec = tween(1000)) { value, _ -> animationProgress.value = value }
    }
    // StatFs reads the filesystem when it is constructed and is remembered here. totalBytes and
    // availableBytes therefore keep their first-composition values across recompositions.
    val stat = remember { StatFs(Environment.getDataDirectory().path) }
    // This sum is computed once, so running the clear callbacks does not shrink the ring while the
    // dialog stays open.
    val appSize = remember { calculateCacheSizeRecursive(context.filesDir) + calculateCacheSizeRecursive(context.cacheDir) }
    val totalSpace = stat.totalBytes
    val freeSpace = stat.availableBytes
    // Other usage is whatever is used but not counted for this app, clamped at zero. For example,
    // with 64 GB total, 20 GB available and a 1 GB app, this gives 43 GB.
    val otherAppsSize = (totalSpace - freeSpace - appSize).coerceAtLeast(0)
    // The guard against a zero total avoids a division by zero. With the numbers above, the angles
    // are 5.625°, 241.875° and 112.5°, which sum to 360.
    fun angle(bytes: Long) = if (totalSpace > 0) 360f * bytes / totalSpace else 0f

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, tonalElevation = 6.dp) {
            Column {
                // The content scrolls and takes what the clear buttons below leave; unweighted it
                // takes the whole height and the buttons get none.
                Box(modifier = Modifier.weight(1f, fill = false)) {
                    // The state object itself is passed, not its value, so the content reads the
                    // progress and recomposes on each animation frame. The raw byte counts are
                    // passed next to the angles.
                    SettingsDialogContent(
                        fontSizeScale = fontSizeScale,
                        onDismiss = onDismiss,
                        onFontSizeChange = FontSizeChangeListener(onFontSizeChange),
                        appSizeAngle = angle(appSize),
                        animationProgress = animationProgress,
                        primaryColor = MaterialTheme.colorScheme.primary,
                        otherAppsSizeAngle = angle(otherAppsSize),
                        secondaryColor = MaterialTheme.colorScheme.secondary,
                        freeSizeAngle = angle(freeSpace),
                        backgroundColor = Color.LightGray,
                        appSize = appSize,
                        totalSpace = totalSpace,
                        otherAppsSize = otherAppsSize,
                        freeSpace = freeSpace,
                    )
                }
                // Unlike the first dialog, these buttons call the callbacks directly, without
                // asking for confirmation.
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    TextButton(onClick = onClearCache) { Text(text = "清除缓存") }
                    TextButton(onClick = onClearData) { Text(text = "清除数据") }
                    TextButton(onClick = onClearSearchHistory) { Text(text = "清除搜索历史") }
                }
            }
        }
    }
}

/**
 * Reading .value inside composition subscribes the caller to the animation, so it recomposes as
 * the progress changes.
 */
internal fun settingsDialogProgress(animationProgress: MutableState<Float>): Float = animationProgress.value
