/*
 * Opens settings only on a second click within three seconds; the first click shows a toast and
 * arms a confirmation kept in two caller-owned MutableStates.
 */
package com.britenor.xiqu.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

class SettingsClickAction(
    private val onSettingsClick: () -> Unit,
    private val context: Context,
    private val showSettingsConfirm: MutableState<Boolean>,
    private val lastSettingsClickTime: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        val currentTime = System.currentTimeMillis()
        // For example, an arming click at 10000 ms followed by one at 12000 ms opens settings, but
        // a click at 14000 ms only re-arms.
        if (showSettingsConfirm.value && currentTime - lastSettingsClickTime.value < 3000) {
            onSettingsClick()
            showSettingsConfirm.value = false
            lastSettingsClickTime.value = 0L
        } else {
            Toast.makeText(context, "再次点击打开设置", Toast.LENGTH_SHORT).show()
            showSettingsConfirm.value = true
            lastSettingsClickTime.value = currentTime
        }
    }
}
