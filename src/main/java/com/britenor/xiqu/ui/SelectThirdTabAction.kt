/*
 * Hands selectedTabIndex and index 2 to setSelectedTabIndex, since the zero-based third tab is 2.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState

/**
 * 点击第三个标签的操作动作
 */
internal class SelectThirdTabAction(private val selectedTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        setSelectedTabIndex(selectedTabIndex, 2)
    }
}
