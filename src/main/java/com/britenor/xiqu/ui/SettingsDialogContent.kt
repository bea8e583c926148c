/*
 * Lays out the body of the settings panel as one scrolling column. It holds a header with a back
 * button, a font-size slider with a reset button, app information, and a storage section with a
 * ring chart and four text rows. It holds no font or size state of its own. The caller passes in
 * the current font scale, storage byte counts, precomputed sweep angles, colours and an animation
 * state, and it receives font changes through onFontSizeChange and the close action through
 * onDismiss. Every text size except the two slider end labels is a theme size multiplied by
 * fontSizeScale, so the whole panel rescales once the caller feeds the new scale back in.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The slider shows fontSizeScale and only reports moves, so the caller must store the new value
 * and recompose for the thumb to move. The angles and the byte counts arrive as separate
 * parameters and are not cross-checked here. The ring and the text rows therefore agree only if
 * the caller derives both from the same sizes.
 */
@Composable
internal fun SettingsDialogContent(
    fontSizeScale: Float,
    onDismiss: () -> Unit,
    onFontSizeChange: (Float) -> Unit,
    appSizeAngle: Float,
    animationProgress: MutableState<Float>,
    primaryColor: Color,
    otherAppsSizeAngle: Float,
    secondaryColor: Color,
    freeSizeAngle: Float,
    backgroundColor: Color,
    appSize: Long,
    totalSpace: Long,
    otherAppsSize: Long,
    freeSpace: Long,
) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The scroll state is remembered here, so the scroll position survives recomposition but
        // starts again at the top when this content leaves composition.
        Column(
            modifier =
                Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The explicit fontSize overrides the size inside style, so the title keeps the
                // other titleLarge attributes but scales. For example, a 22 sp title at scale 1.2
                // renders at 26.4 sp.
                Text(
                    text = "设置",
                    fontSize = MaterialTheme.typography.titleLarge.fontSize * fontSizeScale,
                    style = MaterialTheme.typography.titleLarge
                )
                // Closing is left entirely to the caller through onDismiss.
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "返回"
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "字体大小",
                    fontSize = MaterialTheme.typography.titleMedium.fontSize * fontSizeScale,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                // Reset sends 1f, the neutral scale, which lies inside the slider's 0.8 to 1.5
                // range.
                TextButton(
                    onClick = {
                        onFontSizeChange(1f)
                    },
                    modifier = Modifier.padding(start = 8.dp)
                ) {
                    Text(
                        text = "重置",
                        fontSize = MaterialTheme.typography.labelSmall.fontSize * fontSizeScale
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The end labels use fixed multipliers equal to the slider bounds rather than
                // fontSizeScale. They preview the smallest and largest sizes and keep their size
                // while the user drags.
                Text(
                    text = "小",
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f,
                    modifier = Modifier.padding(end = 8.dp)
                )
                // onValueChange fires repeatedly during a drag, so the caller receives each
                // intermediate scale, not just the value where the drag ends.
                Slider(
                    value = fontSizeScale,
                    onValueChange = { onFontSizeChange(it) },
                    valueRange = 0.8f..1.5f,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "大",
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize * 1.5f,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "关于应用",
                fontSize = MaterialTheme.typography.titleMedium.fontSize * fontSizeScale,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            Text(
                text = "雷州歌剧 App",
                fontSize = MaterialTheme.typography.bodyLarge.fontSize * fontSizeScale,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 4.dp)
            )
            // The version shown is a literal in this layout and is not read from the package.
            Text(
                text = "版本: 3.1.3",
                fontSize = MaterialTheme.typography.bodyMedium.fontSize * fontSizeScale,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "数据管理",
                fontSize = MaterialTheme.typography.titleMedium.fontSize * fontSizeScale,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // The fixed 170 dp height gives the Canvas a bounded size inside the vertically
            // scrolling Column, where fillMaxSize alone would have no finite height to fill. After
            // the 8 dp padding, the drawing area is 154 dp tall. The drawer's result is invoked
            // with the Canvas DrawScope on each draw pass, and animationProgress is handed over as
            // the state holder rather than its current value.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(170.dp)
                        .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Storage usage ring: app, other apps and free space segments
                Canvas(
                    modifier = Modifier.fillMaxSize(),
                    onDraw = {
                        SettingsPieDrawer(
                            appSizeAngle,
                            primaryColor,
                            otherAppsSizeAngle,
                            secondaryColor,
                            freeSizeAngle,
                            backgroundColor,
                            animationProgress,
                            fontSizeScale
                        )(this)
                    }
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Each percentage is the byte count divided by totalSpace as floats, times 100,
            // formatted to one decimal. For example, 1 GB of 64 GB gives 1.5625, shown as 1.6%. If
            // totalSpace is 0, the float division yields NaN or Infinity instead of throwing, and
            // that text is what appears.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // String.format is called without a locale, so it uses the default locale and the
                // decimal separator may be a comma on some devices.
                Text(
                    text =
                        "本应用占用：${formatFileSize(appSize)} (${
                            String.format(
                                "%.1f",
                                (
                                        appSize.toFloat() / totalSpace
                                            .toFloat()
                                        ) * 100
                            )
                        }%)",
                    style =
                        MaterialTheme.typography.bodyMedium
                            .copy(fontSize =
                                MaterialTheme.typography.bodyMedium
                                    .fontSize * fontSizeScale),
                    color = MaterialTheme.colorScheme.onSurface
                )
                Text(
                    text =
                        "其他应用占用：${formatFileSize(otherAppsSize)} (${
                            String.format(
                                "%.1f",
                                (
                                        otherAppsSize
                                            .toFloat() / totalSpace.toFloat()
                                        ) * 100
                            )
                        }%)",
                    style =
                        MaterialTheme.typography.bodyMedium
                            .copy(fontSize =
                                MaterialTheme.typography.bodyMedium
                                    .fontSize * fontSizeScale),
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Free space uses onSurfaceVariant like the total line below it, while the two
                // usage rows above use onSurface.
                Text(
                    text =
                        "剩余空间：${formatFileSize(freeSpace)} (${
                            String.format(
                                "%.1f",
                                (
                                        freeSpace
                                            .toFloat() / totalSpace.toFloat()
                                        ) * 100
                            )
                        }%)",
                    style =
                        MaterialTheme.typography.bodyMedium
                            .copy(fontSize =
                                MaterialTheme.typography.bodyMedium
                                    .fontSize * fontSizeScale),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The total has no percentage because it is the denominator of the three rows
                // above.
                Text(
                    text = "设备总空间：${formatFileSize(totalSpace)}",
                    style =
                        MaterialTheme.typography.bodyMedium
                            .copy(fontSize =
                                MaterialTheme.typography.bodyMedium
                                    .fontSize * fontSizeScale),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
