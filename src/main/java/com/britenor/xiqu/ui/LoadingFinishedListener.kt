/*
 * Coil success callback that hands the card's isLoading state and false to setVideoLoading. The
 * painter state itself is never read.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/**
 * 加载完成监听器
 */
internal class LoadingFinishedListener(private val isLoading: MutableState<Boolean>) : (AsyncImagePainter.State.Success) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Success) {
        setVideoLoading(isLoading, false)
    }
}
