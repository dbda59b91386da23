/*
 * Contract for views that can show and hide a loading indicator.
 */
package com.iqiyi.pui.account.change.base

interface LoadingView {
    fun showLoading()
    fun hideLoading()
}
