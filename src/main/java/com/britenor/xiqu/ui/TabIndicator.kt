/*
 * Draws a 2 dp black bar under the selected tab, placed from the TabPosition list passed in on
 * each call. The selected index is read from shared MutableState, so a change to it recomposes the
 * bar at the new tab.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class TabIndicator(private val selectedTabIndex: MutableState<Int>) : @Composable (List<TabPosition>) -> Unit {
    @Composable
    override fun invoke(tabPositions: List<TabPosition>) {
        // An index at or past the end of the list draws nothing instead of throwing.
        if (selectedTabIndex.value < tabPositions.size) {
            val currentTabWidth = tabPositions[selectedTabIndex.value].width
            val indicatorOffset = tabPositions[selectedTabIndex.value].left
            // fillMaxWidth with BottomStart alignment anchors the bar at the bottom-left, then
            // offset and width move and size it to the tab; a tab at left 120 dp with width 80 dp
            // gets a bar from 120 to 200 dp.
            Box(
                Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.BottomStart)
                    .offset(x = indicatorOffset)
                    .width(currentTabWidth)
                    .height(2.dp)
                    .background(Color.Black)
            )
        }
    }
}
