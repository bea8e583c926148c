/*
 * Turns a list index into a key by applying key to items[index].
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.data.VideoItem

class SearchResultKey(
    private val key: (VideoItem) -> Any,
    private val items: List<VideoItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
