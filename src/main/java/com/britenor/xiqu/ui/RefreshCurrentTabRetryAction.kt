/*
 * Retry action with the same effect as a plain refresh of the current tab.
 */
package com.britenor.xiqu.ui

import com.britenor.xiqu.viewmodel.MainViewModel

class RefreshCurrentTabRetryAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshCurrentTab()
    }
}
