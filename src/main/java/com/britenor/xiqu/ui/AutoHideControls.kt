/*
 * Shows the controls, suspends for three seconds, then hides them unless playback has ended in the
 * meantime.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun autoHideControls(
    showControlsState: MutableState<Boolean>,
    isVideoEndedState: MutableState<Boolean>
) {
    // 显示控制器
    showControlsState.value = true
    // 等待3秒后隐藏
    delay(3000)
    // 只有在视频未结束的情况下才隐藏控制器
    if (!isVideoEndedState.value) {
        showControlsState.value = false
    }
}
