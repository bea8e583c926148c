/*
 * Coil error callback for one video's thumbnail: it passes false to setVideoLoading and true to
 * setVideoError with the card's two states. It then logs the thumbnail address together with the
 * failure's throwable.
 */
package com.britenor.xiqu.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter
import com.britenor.xiqu.data.VideoItem

internal class LoadErrorListener(private val video: VideoItem, private val isLoading: MutableState<Boolean>, private val isError: MutableState<Boolean>) :
    (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Error) {
        setVideoLoading(isLoading, false)
        setVideoError(isError, true)
        Log.e("VideoCard", "加载缩略图失败: ${video.thumbnail}", state.result.throwable)
    }
}
