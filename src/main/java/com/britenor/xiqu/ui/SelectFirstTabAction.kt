/*
 * Hands the shared selectedTabIndex state and index 0 to setSelectedTabIndex. Indices count from
 * zero.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState

/**
 * 点击第一个标签的操作动作
 */
internal class SelectFirstTabAction(private val selectedTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        setSelectedTabIndex(selectedTabIndex, 0)
    }
}
