/*
 * Emits one Material Tab per title and records the selection by writing the clicked tab's index
 * into shared MutableState.
 */
package com.britenor.xiqu.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class TabsContent(private val tabs: List<String>, private val selectedTabIndex: MutableState<Int>, private val fontSizeScale: Float) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The position of each title in the list is the index stored on click. Text is black when
        // selected and gray otherwise, and its size is titleMedium scaled by fontSizeScale, so a
        // 16 sp base with scale 1.25 gives 20 sp.
        tabs.forEachIndexed { index, title ->
            Tab(
                selected = selectedTabIndex.value == index,
                onClick = { selectedTabIndex.value = index },
                text = {
                    Text(
                        text = title,
                        color = if (selectedTabIndex.value == index) Color.Black else Color.Gray,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = MaterialTheme.typography.titleMedium.fontSize * fontSizeScale
                        )
                    )
                }
            )
        }
    }
}
