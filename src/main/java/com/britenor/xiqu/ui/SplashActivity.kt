/*
 * Shows the splash layout and runs one refresh of the videos through the application's shared view
 * model in the activity's lifecycle scope. It then opens the main screen and closes itself. A
 * refresh that fails with an ordinary exception still leads to the main screen, so a sync error
 * never leaves the user stuck on the splash.
 */
package com.britenor.xiqu.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.britenor.xiqu.R
import com.britenor.xiqu.XiQuApplication
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 开屏欢迎界面
 * 进入应用后执行一次后台数据同步
 */
class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置开屏界面布局
        setContentView(R.layout.activity_splash)
        
        // 获取ViewModel
        val mainViewModel = (application as XiQuApplication).mainViewModel
        
        // 开始后台数据同步
        lifecycleScope.launch {
            try {
                mainViewModel.refreshVideos()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                // 即使同步失败也继续进入应用
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
                return@launch
            }
            
            // 启动MainActivity并关闭开屏界面
            try {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
                // 确保即使出错也能进入应用
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        }
    }
}
