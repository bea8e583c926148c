/*
 * Suspend action that starts loadMoreHotVideos in the view model's own coroutine scope.
 */
package com.britenor.xiqu.ui

import androidx.lifecycle.viewModelScope

import com.britenor.xiqu.viewmodel.MainViewModel

import kotlinx.coroutines.launch

class LoadMoreHotVideosAction(private val viewModel: MainViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        // Returns at once without waiting for the launched load to finish.
        viewModel.viewModelScope.launch {
            viewModel.loadMoreHotVideos()
        }
    }
}
