/*
 * Base fragment for the account pages: on attach it keeps the context and, when the host is a
 * PsdkNewAccountActivity, that activity too. onCreateView inflates the subclass's layout and hands
 * the root view to initView before returning it. Each lifecycle and visibility callback calls the
 * superclass first, then reports to FragmentTrackHelper for analytics.
 */
package com.iqiyi.pui.account.change.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.iqiyi.pui.account.PsdkNewAccountActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

abstract class AbsPsdkNewBaseFragment : Fragment() {
    companion object {
    }

    /**
     * Stays null when the host is any other activity, so subclasses must null-check it; only
     * onAttach assigns it.
     */
    protected var mActivity: PsdkNewAccountActivity? = null
        private set

    /**
     * Set in onAttach; reading it before then throws, because it is lateinit.
     */
    protected lateinit var mContext: Context

    /**
     * The activity the page is attached to, when it is a PsdkNewAccountActivity.
     */
    protected fun getHostActivity(): PsdkNewAccountActivity? = mActivity

    /**
     * The context the page was attached with.
     */
    protected fun getHostContext(): Context = mContext

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        if (context is PsdkNewAccountActivity){
            mActivity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against the container; initView runs here, before onViewCreated.
        val view = inflater.inflate(getLayoutId(), null)
        initView(view)
        return view
    }

    abstract fun getLayoutId(): Int

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }



    abstract fun initView(rootView: View)

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
