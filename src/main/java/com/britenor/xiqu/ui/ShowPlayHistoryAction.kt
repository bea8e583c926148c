/*
 * Action that opens the play history by setting a shared visibility flag to true.
 */
package com.britenor.xiqu.ui

import androidx.compose.runtime.MutableState

class ShowPlayHistoryAction(private val showPlayHistory: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPlayHistory.value = true
    }
}
