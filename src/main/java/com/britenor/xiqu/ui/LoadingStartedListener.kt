/*
 * Coil loading callback that hands isLoading and true to setVideoLoading; the finish and error
 * listeners pass false.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/**
 * 开始加载监听器
 */
internal class LoadingStartedListener(private val isLoading: MutableState<Boolean>) : (AsyncImagePainter.State.Loading) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Loading) {
        setVideoLoading(isLoading, true)
    }
}
