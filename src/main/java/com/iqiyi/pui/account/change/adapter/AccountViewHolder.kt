/*
 * Base row holder; each subclass fills its item view from one LoginInfoBean and its position.
 */
package com.iqiyi.pui.account.change.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.iqiyi.psdk.base.bean.LoginInfoBean

abstract class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    abstract fun bind(item: LoginInfoBean, position: Int)
}
