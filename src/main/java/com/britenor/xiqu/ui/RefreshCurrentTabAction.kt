/*
 * Plain action that asks the view model to refresh whichever tab is current.
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.viewmodel.MainViewModel

class RefreshCurrentTabAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshCurrentTab()
    }
}
