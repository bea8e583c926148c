/*
 * A suspend action that delegates to viewModel.loadMore, so it must be invoked from within a
 * coroutine.
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * 加载更多数据
 */
internal class LoadMoreAction(private val viewModel: MainViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        // 调用ViewModel的加载更多方法
        viewModel.loadMore()
    }
}
