/*
 * Builds a click handler that hides the play history by setting the shared flag to false.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState

fun HidePlayHistoryAction(showPlayHistory: MutableState<Boolean>): () -> Unit {
    return { showPlayHistory.value = false }
}
