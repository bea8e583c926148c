/*
 * Button label whose size is the theme's bodyMedium size times fontSizeScale. With 14.sp and scale
 * 1.2 it is 16.8.sp. The RowScope parameter is unused; it only matches a row content slot.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ResetFontSizeLabel(private val fontSizeScale: Float) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = "恢复默认",
            fontSize = MaterialTheme.typography.bodyMedium.fontSize * fontSizeScale
        )
    }
}
