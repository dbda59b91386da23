/*
 * Backs a RecyclerView of saved login accounts, adding an extra add-account row when fewer than
 * three exist and not editing. In edit mode the rows show checkboxes, and checking one adds its
 * bean to selectedAccounts. removeSelectedAccounts applies that set to dataList, then passes each
 * removed token to the presenter for deletion. Switch, delete, progress, add and edit-enable
 * requests all go through the presenter. Leaving edit mode through setEditMode clears the
 * selection, and the row matching currentUserId can never be switched to or selected.
 */
package com.iqiyi.pui.account.change

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.passportsdk.utils.ToastUtils
import com.iqiyi.psdk.base.VipInfoUtils
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.util.PassportPrefs
import com.iqiyi.psdk.base.util.StringUtils
import com.iqiyi.pui.account.PsdkNewAccountActivity
import com.iqiyi.pui.account.change.adapter.AccountViewHolder
import com.iqiyi.pui.account.change.presenter.AccountChangePresenter
import org.velreren.android.video.ui.account.R
import org.velreren.basecore.widget.QiyiDraweeView

class AccountListAdapter(private val activity: PsdkNewAccountActivity?, val dataList: MutableList<LoginInfoBean>, private val presenter: AccountChangePresenter) : RecyclerView.Adapter<AccountViewHolder>() {

    private var editMode = false

    /**
     * Sent to updateProgress as the total; with 3 accounts the total is 2.
     */
    private val lastIndex get() = dataList.size - 1

    /**
     * At three or more accounts getItemCount adds no add-account row.
     */
    private val hasEnoughAccounts get() = dataList.size >= 3

    /**
     * Set at construction and refreshed only by replaceData. Rows with this userId count as the
     * signed-in account.
     */
    private var currentUserId: String = VipInfoUtils.getUserIdentifier()

    private val selectedAccounts = HashSet<LoginInfoBean>()

    val selectedCount get() = selectedAccounts.size

    private fun switchAccount(loginInfoBean: LoginInfoBean) {
        presenter.switchAccount(loginInfoBean.userToken)
    }

    private fun selectItem(loginInfoBean: LoginInfoBean) {
        selectedAccounts.add(loginInfoBean)
        updateSelectionCount()
    }

    private fun deselect(loginInfoBean: LoginInfoBean) {
        selectedAccounts.remove(loginInfoBean)
        updateSelectionCount()
    }

    private fun deleteSelected() {
        selectedAccounts.forEach {
            presenter.deleteAccount(it.userToken)
        }
        ToastUtils.showToast(activity, R.string.psdk_delete_success)
    }

    private fun updateSelectionCount() {
        presenter.updateProgress(selectedAccounts.size, lastIndex)
    }

    private fun requestAdd() {
        presenter.onChangeFinished()
    }

    /**
     * Selects every account whose userId differs from currentUserId and removes them in one pass.
     */
    fun deleteOtherAccounts() {
        dataList.forEach {
            if (it.userId != currentUserId) {
                selectedAccounts.add(it)
            }
        }
        removeSelectedAccounts()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return when (viewType) {
            TYPE_SWITCH -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.psdk_item_switch_account, parent, false)
                SwitchAccountViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.psdk_item_add_other_account, parent, false)
                AddAccountViewHolder(view)
            }
        }
    }

    /**
     * Example: with 2 accounts and not editing there are 3 items, and position 2 is the add row.
     * In edit mode, or with 3 or more accounts, there is one item per account.
     */
    override fun getItemCount(): Int {
        return if (editMode || hasEnoughAccounts) {
            dataList.size
        } else {
            dataList.size + 1
        }
    }

    /**
     * Position dataList.size exists only when getItemCount added the extra row, so that position
     * alone maps to TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            editMode -> {
                TYPE_SWITCH
            }
            dataList.size == position -> TYPE_ADD
            else -> TYPE_SWITCH
        }
    }

    /**
     * The add row shows no account data, so it gets an empty bean.
     */
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        if (holder is SwitchAccountViewHolder) {
            val account = dataList[position]
            holder.bind(account, position)
        } else
            holder.bind(LoginInfoBean(), position)
    }

    /**
     * Each lookup is forced non-null, so the inflated layout must contain every one of these ids.
     */
    private inner class SwitchAccountViewHolder(itemView: View) : AccountViewHolder(itemView) {

        private val icon = itemView.findViewById<QiyiDraweeView>(R.id.psdk_user_icon)!!
        private val littleCircle = itemView.findViewById<View>(R.id.psdk_show_little_circle)!!
        private val nicknameTv = itemView.findViewById<TextView>(R.id.psdk_show_nickname)!!
        private val phoneTv = itemView.findViewById<TextView>(R.id.psdk_show_phonenum)!!
        private val vipIcon = itemView.findViewById<QiyiDraweeView>(R.id.psdk_show_vip_level)!!
        private val curLoginTv = itemView.findViewById<TextView>(R.id.psdk_show_cur_login)!!
        private val switchLayout = itemView.findViewById<CheckBox>(R.id.psdk_switch_bottom_layout)!!
        private val mask = itemView.findViewById<FrameLayout>(R.id.phone_book_info_mask)!!

        override fun bind(loginInfoBean: LoginInfoBean, position: Int) {
            val isSelf = currentUserId == loginInfoBean.userId
            icon.setImageURI(loginInfoBean.userIconUrl)
            littleCircle.visibility = if (isSelf) View.VISIBLE else View.GONE
            nicknameTv.text = loginInfoBean.userNickname
            phoneTv.text = loginInfoBean.userId

            if (!StringUtils.isEmpty(loginInfoBean.userVipLevel)) {
                vipIcon.visibility = View.VISIBLE
                vipIcon.setImageURI(PassportPrefs.getVipIconUrl())
                // marginEnd needs API 17. The 24dp end margin leaves room beside the nickname for
                // the VIP icon, and 6dp is used when the icon is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    val param = nicknameTv.layoutParams as ViewGroup.MarginLayoutParams
                    param.marginEnd = StringUtils.dpToPx(24f)
                }
            } else {
                vipIcon.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    val param = nicknameTv.layoutParams as ViewGroup.MarginLayoutParams
                    param.marginEnd = StringUtils.dpToPx(6f)
                }
            }

            curLoginTv.visibility = if (isSelf) View.VISIBLE else View.GONE

            // Rebound on every bind, so the closure holds this bind's bean and position. In edit
            // mode, toggling the checkbox fires its change listener, which updates
            // selectedAccounts. The flag is also stored on the bean so a rebind restores it.
            itemView.setOnClickListener {
                if (isSelf) return@setOnClickListener

                if (editMode) {
                    val checked = !switchLayout.isChecked
                    switchLayout.isChecked = checked
                    dataList[position].checked = checked
                } else {
                    switchAccount(loginInfoBean)
                }
            }

            itemView.isEnabled = !isSelf
            mask.visibility = if (isSelf && editMode) View.VISIBLE else View.GONE

            // Outside edit mode a long press asks the presenter to enable switching and consumes
            // the event; in edit mode it is not consumed.
            itemView.setOnLongClickListener {
                if (!editMode) {
                    presenter.setSwitchEnabled(true)
                    true
                } else {
                    false
                }
            }

            // Attached before isChecked is restored below, so restoring a row's state on rebind
            // also runs selectItem or deselect. Re-adding a bean already in the set leaves the
            // count unchanged.
            switchLayout.setOnCheckedChangeListener { _, isChecked ->
                if (isSelf) return@setOnCheckedChangeListener
                if (isChecked) {
                    selectItem(loginInfoBean)
                } else {
                    deselect(loginInfoBean)
                }
            }

            // underDelete is set to the edit state for every bean by setEditMode, so the checkbox
            // shows only while editing.
            if (editMode) {
                switchLayout.visibility = if (loginInfoBean.underDelete) View.VISIBLE else View.GONE
                switchLayout.isChecked = if (!isSelf) loginInfoBean.checked else false
            } else {
                switchLayout.visibility = View.GONE
                switchLayout.isChecked = false
            }
        }
    }

    /**
     * Order matters. deleteSelected must run before the set is cleared, or no delete requests
     * reach the presenter. The top-right action is hidden once one or no accounts remain.
     */
    fun removeSelectedAccounts() {
        editMode = false
        dataList.removeAll(selectedAccounts)
        notifyDataSetChanged()
        activity?.getTopRightTv()?.visibility = if (dataList.size <= 1) View.GONE else View.VISIBLE
        presenter.setAccountList(dataList)
        deleteSelected()
        selectedAccounts.clear()
    }

    /**
     * Ignores its bean; a click forwards to presenter.onChangeFinished.
     */
    private inner class AddAccountViewHolder(itemView: View) : AccountViewHolder(itemView) {
        override fun bind(loginInfoBean: LoginInfoBean, position: Int) {
            itemView.setOnClickListener {
                requestAdd()
            }
        }
    }

    /**
     * Every bean's checked flag is set, including the current account, but only the others enter
     * selectedAccounts. On rebind the current row still shows unchecked. Example: 4 accounts
     * including the current one gives a selected count of 3, reported against a total of 3.
     */
    fun setAllSelected(selected: Boolean) {
        dataList.forEach {
            it.checked = selected
        }

        notifyDataSetChanged()

        if (selected) {
            dataList.forEach {
                if (it.userId != currentUserId) {
                    selectedAccounts.add(it)
                }
            }
        } else {
            selectedAccounts.clear()
        }

        updateSelectionCount()
    }

    /**
     * Repeating the same mode does nothing. Otherwise every bean is reset to unchecked and marked
     * for deletion display. Only leaving edit mode clears the selection and reports a count of 0.
     */
    fun setEditMode(isEditMode: Boolean) {
        if (editMode == isEditMode) return
        editMode = isEditMode
        dataList.forEach {
            it.underDelete = editMode
            it.checked = false
        }
        if (!editMode) {
            selectedAccounts.clear()
            updateSelectionCount()
        }
        notifyDataSetChanged()
    }

    /**
     * currentUserId is re-read so the signed-in row is marked correctly against the new list.
     */
    fun replaceData(newDataList: List<LoginInfoBean>) {
        dataList.clear()
        dataList.addAll(newDataList)
        currentUserId = VipInfoUtils.getUserIdentifier()
        notifyDataSetChanged()
    }

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_SWITCH = 1
        private const val TYPE_ADD = 2
    }
}
