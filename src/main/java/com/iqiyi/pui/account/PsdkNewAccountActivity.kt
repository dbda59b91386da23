/*
 * Hosts the switch-account page. onCreate sets a white window background, inflates the layout,
 * wires the title bar, applies the status-bar styling, and then adds PsdkSwitchAccountPage into
 * psdk_new_layout. The fragment reaches back through getTopRightTv and getTitleView, so those
 * accessors only work after initTitleBar has run. Back key presses are offered to that fragment
 * first, and the status-bar helper is released in onDestroy.
 */
package com.iqiyi.pui.account

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.iqiyi.psdk.base.util.StringUtils
import com.iqiyi.pui.account.change.PsdkSwitchAccountPage
import com.velreren.baselib.immersion.ImmersionHelper
import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.base.AccountBaseActivity
import psdk.view.PSTB

class PsdkNewAccountActivity : AccountBaseActivity() {

    companion object {}


    private lateinit var skinTitleBar: PSTB

    private lateinit var topRightTv:TextView
    /**
     * Throws if it is called before initTitleBar has set topRightTv, because that field is
     * lateinit.
     */
    fun getTopRightTv(): TextView {
        return topRightTv
    }

    fun getTitleView(): TextView {
        return skinTitleBar.titleView
    }
    private fun applyStatusBar() {
        ImmersionHelper.with(this).statusBarView(R.id.status_bar_mask).init()
        // Dark status-bar icons are used only when the app is not in night mode.
        ImmersionHelper.with(this).statusBarDarkFont(!StringUtils.isNightMode(this))
    }
    private fun initTitleBar() {
        skinTitleBar = findViewById(R.id.skin_title_bar)!!
        topRightTv=skinTitleBar.rightTv
        topRightTv.setTextColor(ContextCompat.getColor(this, R.color.base_level1_CLR))

        skinTitleBar.getLogoView().setOnClickListener { finish() }
    }

    // Adds the switch-account page unless it is already present
    private fun showSwitchAccountPage() {
        val fm = supportFragmentManager
        // The tag check keeps an already present page instead of replacing it with a fresh
        // instance.
        if (fm.findFragmentByTag("PsdkSwitchAccountPage: ") == null) {
            fm.beginTransaction()
                .replace(R.id.psdk_new_layout, PsdkSwitchAccountPage.createInstance(), "PsdkSwitchAccountPage: ")
                .commit()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.psdk_new_account_activity)
        // initTitleBar must come before showSwitchAccountPage, because the fragment uses the title
        // bar's views.
        initTitleBar()
        applyStatusBar()
        showSwitchAccountPage()
    }

    override fun onDestroy() {
        super.onDestroy()

        clearStatusBar()
    }
    private fun clearStatusBar() {
        ImmersionHelper.with(this).release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This tag must match the one used in showSwitchAccountPage. If the page is absent or
            // does not consume the press, default key handling runs.
            val fragment = supportFragmentManager.findFragmentByTag("PsdkSwitchAccountPage: ")
            if (fragment is PsdkSwitchAccountPage) {
                if (fragment.handleBackPress()) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
