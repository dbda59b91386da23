/*
 * Dialog that lists the accounts carried by an `AuthModels` and lets the user pick one, cancel, or
 * choose not to be reminded again. The caller must pass the data through `setData` before showing
 * it. `onStart` closes the dialog if that data is missing, then looks up the views and builds one
 * tappable row per item the first time only. Tapping a row stores that item's auth state and hands
 * its token to the callback. Cancel, "no longer remind" and the back key all dismiss the dialog
 * and notify the optional dismiss listener. Any dismissal also hides the host activity's loading
 * indicator.
 */
package com.iqiyi.pui.multiAccount;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.multiaccount.MultiAccountCallback;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.PLL;
import psdk.view.PLV;
import psdk.view.PRL;

public class MultiAccountDialog extends DialogFragment implements View.OnClickListener {

    private PBActivity activity;

    private AuthModels accountInfo;
    private TextView tipView;
    private PLL accountList;
    private MultiAccountCallback accountCallback;

    private View.OnClickListener dismissListener;
    private View rootView;
    /**
     * Guards `dataBind` so that repeated `onStart` calls do not append the account rows a second
     * time.
     */
    private boolean bInited = false;

    private void initInstance() {
        if (bInited) {
            return;
        }

        bInited = true;
        dataBind();
    }

    /**
     * Sets the tip text, then appends a 1-pixel divider followed by a 45dp-high clickable row for
     * each item, in list order. With null or empty items, only the tip is shown.
     */
    private void dataBind() {
        tipView.setText(accountInfo.msg);

        if (accountInfo.items == null || accountInfo.items.isEmpty()) {
            return;
        }

        // Sizes are converted from dp: 10dp is the gap between the name and its mark, 16dp is the
        // side margin of each row, and 45dp is the row height.
        int dotSize = StringUtils.dpToPx(10);
        int horizontalPadding = StringUtils.dpToPx(16);
        int hitHeight = StringUtils.dpToPx(45);

        ColorTheme theme = ThemeManager.getInstance().getTheme();

        for (AuthModels.AuthState state : accountInfo.items) {
            PLV lineView = new PLV(activity);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineView.setLayoutParams(lineParams);

            PRL relativeLayout = new PRL(activity);
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    hitHeight
            );
            relativeParams.leftMargin = horizontalPadding;
            relativeParams.rightMargin = horizontalPadding;
            relativeLayout.setLayoutParams(relativeParams);
            relativeLayout.setOnClickListener(this);
            // The item is stored on the row so `onClick` can get it back from the tapped view.
            relativeLayout.setTag(state);

            RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            txtParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView txtView = new TextView(activity);
            txtView.setLayoutParams(txtParams);
            txtView.setText(state.name);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            txtView.setTextColor(StringUtils.parseColorOrZero(theme.primaryTextColor));
            txtView.setSingleLine();
            // Long names are cut in the middle, keeping both the start and end visible on one
            // line.
            txtView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psdk_multi_account_mark, 0);
            txtView.setCompoundDrawablePadding(dotSize);

            relativeLayout.addView(txtView);
            accountList.addView(lineView);
            accountList.addView(relativeLayout);
        }
    }

    /**
     * Must be called before the dialog starts. Without data, `onStart` dismisses immediately.
     */
    public void setData(MultiAccountCallback accountCallback, AuthModels info) {
        this.accountCallback = accountCallback;
        accountInfo = info;
    }

    /**
     * The listener is always invoked with a null view, so it must not rely on its argument.
     */
    public void setDismissListener(View.OnClickListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Left null if the host is not a `PBActivity`, and `onDismiss` checks for that.
        if (context instanceof PBActivity) {
            activity = (PBActivity) context;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rows built in `dataBind` are the only `PRL` views wired here. The loading indicator
        // shown for the selection is hidden again when the dialog is dismissed.
        if (v instanceof PRL) {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));

            AuthModels.AuthState state = (AuthModels.AuthState) v.getTag();
            LoginManager.getInstance().setAuthState(state);
            accountCallback.onAccountSelected(state.token);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Null cannot be a `PRL`, so it falls through to here and is only tracked.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int viewId = v.getId();
        // Both buttons dismiss the dialog and notify the listener. Only "no longer remind" also
        // tells the callback, and each button sends its own pingback.
        if (viewId == R.id.tv_cancel || viewId == R.id.tv_no_longer_remind) {
            dismiss();

            if (dismissListener != null) {
                dismissListener.onClick(null);
            }

            if (viewId == R.id.tv_no_longer_remind) {
                accountCallback.onNoLongerRemind();

                Pingback2.sendPingback("Multi_account_noremind", "Passport", getPageName());
            } else {
                Pingback2.sendPingback("Multi_account_cancel", "Passport", getPageName());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.psdk_multi_account, container);

        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Removes the title bar and makes the window background transparent, so only the
            // inflated layout is visible.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Dims the screen behind the dialog to 30% darkness.
            attrs.dimAmount = 0.3f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Touching outside does not close the dialog, so only the buttons, the back key or a row
        // selection lead away.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog like Cancel and notifies the listener, but sends no
                // pingback and does not call the callback. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MultiAccountDialog.this.dismiss();

                    if (dismissListener != null) {
                        dismissListener.onClick(null);
                    }
                    return true;
                }
                return false;
            }
        });

        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Hides any loading indicator left over from a row selection, whichever path dismissed the
        // dialog.
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    @Override
    public void onStart() {
        // Recreated by the system, the dialog has lost what setData gave it: it closes.
        if (accountInfo == null) {
            super.onStart();
            dismiss();
            return;
        }
        Pingback2.sendSimplePingback(getPageName());

        // Views are looked up on every start, but rows are built only once because of `bInited`.
        initView();
        initInstance();
        super.onStart();
    }

    private String getPageName() {
        return "Multi_account_page";
    }

    private void initView() {
        TextView cancelView = rootView.findViewById(R.id.tv_cancel);
        TextView noLongerRemindView = rootView.findViewById(R.id.tv_no_longer_remind);
        tipView = rootView.findViewById(R.id.tv_multi_account_tip);
        accountList = rootView.findViewById(R.id.pl_multi_account);

        cancelView.setOnClickListener(this);
        noLongerRemindView.setOnClickListener(this);
    }

	/**
	 * This and the following lifecycle overrides only forward the event to the analytics fragment
	 * tracker, after calling the superclass.
	 */
	@Override
	@SensorsDataInstrumented
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
	}

	@Override
	@SensorsDataInstrumented
	public void onPause() {
		super.onPause();
		FragmentTrackHelper.trackFragmentPause(this);
	}


	@Override
	@SensorsDataInstrumented
	public void onResume() {
		super.onResume();
		FragmentTrackHelper.trackFragmentResume(this);
	}

	@Override
	@SensorsDataInstrumented
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
	}

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
