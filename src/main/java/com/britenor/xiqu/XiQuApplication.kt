package com.britenor.xiqu

import android.app.Application
import com.britenor.xiqu.data.VideoService
import com.britenor.xiqu.viewmodel.MainViewModel

/** Holds the one VideoService and the one MainViewModel that every activity takes from here. */
class XiQuApplication : Application() {
    lateinit var videoService: VideoService
        private set
    lateinit var mainViewModel: MainViewModel
        private set

    override fun onCreate() {
        super.onCreate()
        videoService = VideoService(this)
        mainViewModel = MainViewModel(videoService, this)
    }
}
