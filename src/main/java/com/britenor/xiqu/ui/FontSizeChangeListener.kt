/*
 * Wraps a callback as a function object and forwards each scale value to it unchanged.
 */
package com.britenor.xiqu.ui

internal class FontSizeChangeListener(private val onFontSizeChange: (Float) -> Unit) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        onFontSizeChange(scale)
    }
}
