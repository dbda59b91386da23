/*
 * Lists saved accounts and lets the user delete them or switch to one of them. The data comes from
 * AccountChangePresenterImpl, which is attached in initView and calls back through the
 * AccountChangeView methods, while AccountListAdapter renders the rows and holds the selection.
 * isDeleteMode is the single edit flag: setSwitchEnabled uses it to drive the bottom delete bar,
 * the adapter's edit mode, the host's top-right 管理/取消 button and the notify tip. The top bar
 * belongs to the host activity, so every access goes through getHostActivity and is skipped when
 * that returns null.
 */
package com.iqiyi.pui.account.change

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.passportsdk.account.UserInfo
import com.iqiyi.passportsdk.utils.ToastUtils
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.util.Pingback2
import com.iqiyi.psdk.base.util.SwitchLoginFlag
import com.iqiyi.pui.account.change.base.AbsPsdkNewBaseFragment
import com.iqiyi.pui.account.change.presenter.AccountChangePresenterImpl
import com.iqiyi.pui.account.change.presenter.AccountChangeView
import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import org.velreren.video.module.event.passport.EventBinder
import psdk.view.PBmDeleteView

class PsdkSwitchAccountPage : AbsPsdkNewBaseFragment(), PBmDeleteView.OnDelClickListener, AccountChangeView {

    companion object {
        fun createInstance(): PsdkSwitchAccountPage {
            return PsdkSwitchAccountPage()
        }
    }

    private var isDeleteMode: Boolean = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var bottomDeleteView: PBmDeleteView
    private lateinit var delNotifyTipTv: TextView
    private lateinit var switchAdapter: AccountListAdapter
    private var accountChangeListener: EventBinder? = null
    /**
     * Created with the fragment; attachView in initView and detachView in onDestroy bound its link
     * to this view.
     */
    private val presenter = AccountChangePresenterImpl()

    private fun setRightTvVisible(visible: Boolean) {
        getHostActivity()?.getTopRightTv()?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }
    private fun resetEditState() {
        isDeleteMode = false
        setBottomDeleteVisible(false)
        setDelNotifyVisible(false)
        updateRightTvText(false)
    }
    /**
     * Re-read from the presenter on each access, with null turned into an empty list.
     */
    private val accountList: List<LoginInfoBean>
        get() = presenter.getAccountList().orEmpty()

    private fun updateRightTvText(isEdit: Boolean) {
        if (isEdit) {
            getHostActivity()?.getTopRightTv()?.text = "取消"
        } else {
            getHostActivity()?.getTopRightTv()?.text = "管理"
        }
    }

    /**
     * Flips the mode through setSwitchEnabled so that all edit-mode UI changes together.
     */
    private fun toggleDeleteMode() {
        setSwitchEnabled(!isDeleteMode)
    }

    // Reloads the old account's info when the logged-in uid changes
    private fun initSwitchListener() {
        accountChangeListener = object : EventBinder() {
            override fun onUserChanged(oldInfo: UserInfo?, newInfo: UserInfo?) {
                val newUid = newInfo?.loginResponse?.uid
                val oldUid = oldInfo?.loginResponse?.uid
                // Fires only when both uids are known and differ, so a null uid on either side, or
                // an unchanged uid, is ignored.
                if (newUid != null && oldUid != null && oldUid != newUid) {
                    presenter.requestOldUserInfo(oldInfo)
                }
            }
        }
    }
    private fun setBottomDeleteVisible(visible: Boolean) {
        if (!visible) {
            // Hiding the bar also resets its counter to 0 of 0.
            bottomDeleteView.updateCount(0, 0, true)
        }
        bottomDeleteView.visibility = if (visible) View.VISIBLE else View.GONE
    }


    private fun setDelNotifyVisible(visible: Boolean) {
        delNotifyTipTv.visibility = if (visible) View.VISIBLE else View.GONE
    }


    fun updateTopBar(showRight: Boolean, isDeleting: Boolean) {
        getHostActivity()
            ?.getTopRightTv()
            ?.visibility = if (showRight) View.VISIBLE else View.GONE

        updateRightTvText(isDeleting)
    }

    override fun getLayoutId(): Int {
        return R.layout.psdk_layout_switch_account
    }

    override fun onDestroy() {
        super.onDestroy()
        // SwitchLoginFlag is set true only in onChangeFinished and is reset here when the page
        // goes away.
        SwitchLoginFlag.setEnabled(false)
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the binder created in initSwitchListener during initView.
        accountChangeListener?.unregister()
    }

    override fun showLoading() {
        getHostActivity()?.showLoadingDefault(null)
    }

    override fun hideLoading() {
        getHostActivity()?.dismissLoading()
    }

    override fun showToast(resId: Int) {
        ToastUtils.show(getHostActivity(), resId)
    }

    override fun showAccountList(dataList: List<LoginInfoBean>?) {
        switchAdapter.replaceData(dataList.orEmpty())
        // The manage button shows only for two or more accounts; for example, a single account
        // hides it.
        setRightTvVisible(dataList.orEmpty().size > 1)
        updateRightTvText(isDeleteMode)
    }

    override fun initView(rootView: View) {
        recyclerView = rootView.findViewById(R.id.psdk_switch_recycle)!!
        bottomDeleteView = rootView.findViewById(R.id.psdk_switch_bottom_select)!!
        bottomDeleteView.setOnDelClickListener(this)
        setBottomDeleteVisible(false)

        delNotifyTipTv = rootView.findViewById(R.id.psdk_del_notify_tips)!!

        presenter.attachView(this)
        // The adapter gets a new mutable list, so its edits do not write back to the presenter's
        // list.
        val dataList = accountList
        switchAdapter = AccountListAdapter(getHostActivity(), dataList.toMutableList(), presenter)
        recyclerView.layoutManager = LinearLayoutManager(getHostContext())
        recyclerView.addItemDecoration(AccountDividerDecoration(getHostContext()))
        recyclerView.adapter = switchAdapter
        getHostActivity()
            ?.getTopRightTv()
            ?.setOnClickListener {
                toggleDeleteMode()
            }
        initSwitchListener()
        getHostActivity()?.getTitleView()?.text = "切换账号"
        // Same rule as showAccountList: the button appears only when the adapter has more than one
        // row.
        updateTopBar(
            showRight = switchAdapter.dataList.size > 1,
            isDeleting = isDeleteMode
        )
        Pingback2.sendSimplePingback("switchlg")

    }

    override fun setSwitchEnabled(enabled: Boolean) {
        isDeleteMode = enabled
        setBottomDeleteVisible(enabled)
        switchAdapter.setEditMode(enabled)
        // Unlike showAccountList, this shows the button regardless of how many accounts there are.
        setRightTvVisible(true)
        updateRightTvText(isDeleteMode)
        setDelNotifyVisible(isDeleteMode)
    }

    override fun onUnselectAll() {
        switchAdapter.setAllSelected(false)
    }

    override fun onDeleteSelected() {
        // Nothing happens without a selection; otherwise edit mode ends before the adapter removes
        // the chosen rows.
        if (switchAdapter.selectedCount == 0) return
        resetEditState()
        switchAdapter.removeSelectedAccounts()
    }


    override fun onDeleteOthers() {
        // Unlike onDeleteSelected, this runs without any selection check.
        resetEditState()
        switchAdapter.deleteOtherAccounts()
    }

    override fun onSelectAll() {
        switchAdapter.setAllSelected(true)
    }

    override fun updateProgress(now: Int, total: Int) {
        bottomDeleteView.updateCount(now, total, true)
    }

    override fun onChangeFinished() {
        // Sets SwitchLoginFlag before opening LiteAccountActivity, passing 60 as its second
        // argument.
        SwitchLoginFlag.setEnabled(true)
        LiteAccountActivity.start(context, 60)
    }

    // Back leaves delete mode first; returns true if it was consumed
    fun handleBackPress(): Boolean {
        // In delete mode the press only leaves that mode; outside it, false lets the activity
        // handle back.
        if (isDeleteMode) {
            setSwitchEnabled(false)
            return true
        }
        return false
    }
}
