/*
 * Wraps content in MaterialTheme with a light scheme: the red constant as primary, white on it and
 * on background and surface, amber as secondary, and lightColorScheme's defaults for every other
 * color.
 */
package com.britenor.xiqu.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val ChineseRed = Color(0xFFB71C1C)

@Composable
fun BriteNorXiQuTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = ChineseRed,
            onPrimary = Color.White,
            secondary = Color(0xFFFFA000),
            background = Color.White,
            surface = Color.White
        ),
        content = content
    )
}
