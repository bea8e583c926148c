/*
 * Adds a full-width, clickable text row to a lazy list for each search-history string, and passes
 * the tapped string back through onHistoryItemClick.
 */
package com.britenor.xiqu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 搜索历史项列表
 */
internal fun LazyListScope.SearchHistoryItems(
    searchHistory: List<String>,
    onHistoryItemClick: (String) -> Unit,
    fontSizeScale: Float
) {
    // No key is given, so rows are tracked by position and duplicate strings still work. Because
    // clickable comes before padding, the 8 dp margins are also tappable. Text size is the
    // inherited size times fontSizeScale.
    items(
        items = searchHistory
    ) { history ->
        Text(
            text = history,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onHistoryItemClick(history) }
                .padding(vertical = 8.dp),
            style = LocalTextStyle.current.copy(
                fontSize = LocalTextStyle.current.fontSize * fontSizeScale
            )
        )
    }
}
