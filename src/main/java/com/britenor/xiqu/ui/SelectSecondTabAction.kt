/*
 * Hands selectedTabIndex and index 1 to setSelectedTabIndex, since the zero-based second tab is 1.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState

/**
 * 点击第二个标签的操作动作
 */
internal class SelectSecondTabAction(private val selectedTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        setSelectedTabIndex(selectedTabIndex, 1)
    }
}
