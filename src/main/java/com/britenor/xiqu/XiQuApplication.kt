package com.britenor.xiqu

import android.app.Application
import com.britenor.xiqu.data.VideoService
import com.britenor.xiqu.viewmodel.MainViewModel

/**
 * Holds the one VideoService and the one MainViewModel that every activity takes from here. Both
 * are made on first use, so the view model's first loads start with the first activity.
 */
class XiQuApplication : Application() {
    val videoService: VideoService by lazy { VideoService(this) }
    val mainViewModel: MainViewModel by lazy { MainViewModel(videoService, this) }
}
