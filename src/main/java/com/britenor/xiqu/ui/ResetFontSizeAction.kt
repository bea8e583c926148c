/*
 * Passes scale 1.0f to onFontSizeChange, so sizes multiplied by it are left unchanged.
 */
package com.britenor.xiqu.ui

/**
 * 恢复默认字体大小按钮的点击动作
 */
internal class ResetFontSizeAction(private val onFontSizeChange: (Float) -> Unit) : () -> Unit {
    override fun invoke() {
        onFontSizeChange(1.0f)
    }
}
