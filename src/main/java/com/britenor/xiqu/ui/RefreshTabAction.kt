/*
 * A no-argument action that forwards each call to viewModel.refreshCurrentTab and keeps no state
 * of its own.
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * 刷新当前标签
 */
internal class RefreshTabAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        // 调用ViewModel的刷新当前标签方法
        viewModel.refreshCurrentTab()
    }
}
