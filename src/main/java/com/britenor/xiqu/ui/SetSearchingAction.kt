/*
 * Action that switches the view model into searching mode by passing true.
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.viewmodel.MainViewModel

class SetSearchingAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.setSearching(true)
    }
}
