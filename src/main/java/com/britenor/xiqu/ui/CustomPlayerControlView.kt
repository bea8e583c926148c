/*
 * Extends the Media3 control view with a top bar that holds a title and a back button, inflated
 * into this view when it is built. The top bar follows the control view's aggregated visibility.
 * Back clicks go to whichever listener was registered most recently.
 */
package com.britenor.xiqu.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.media3.ui.PlayerControlView
import com.britenor.xiqu.R

class CustomPlayerControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerControlView(context, attrs, defStyleAttr) {

    private lateinit var titleTextView: TextView
    private lateinit var backButton: ImageButton
    private lateinit var topBar: View
    
    // 返回按钮点击回调
    private var onBackClickListener: (() -> Unit)? = null

    init {
        // 加载自定义布局
        LayoutInflater.from(context).inflate(R.layout.custom_player_control_view, this, true)
        
        // 初始化视图
        titleTextView = findViewById(R.id.title_text)
        backButton = findViewById(R.id.exo_back)
        topBar = findViewById(R.id.top_bar)
        
        // 设置返回按钮点击监听
        backButton.setOnClickListener {
            // Clicks that arrive before any listener is registered do nothing, because of the safe
            // call.
            onBackClickListener?.invoke()
        }
        
        // 设置控制栏超时时间
        showTimeoutMs = 5000
    }
    
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // 当控制栏可见性变化时，更新顶部栏可见性
        topBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
    
    fun setTitle(title: String) {
        titleTextView.text = title
    }
    
    fun setOnBackClickListener(listener: () -> Unit) {
        // Each call replaces the previous listener, so only one is kept.
        onBackClickListener = listener
    }
}
