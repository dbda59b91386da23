/*
 * Shows a non-cancellable spinner dialog whose text ends with a count of seconds left, and
 * dismisses it when the count runs out. show copies the configured total into the current count
 * and schedules a TimerTask every second. The task runs on the timer thread, decrements the count
 * and posts messages to a Handler bound to the creating thread. The Handler then refreshes the
 * text or dismisses the dialog. setCountdownNum and setTipsText take effect on the next show.
 * dismiss cancels the Timer, and the next show creates a new one.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.loading.LoadingDrawable;

public class CountdownDialog extends ProgressDialog {

    private Context mContext;
    /**
     * Seconds still to count. It is written by the timer thread and read when the text is
     * refreshed.
     */
    private int mCountdownNum;
    /**
     * Starting count, copied into mCountdownNum on each show.
     */
    private int mCountdownSum;
    private String mTips;
    private TextView mTextView;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Moves timer ticks onto the thread that built the dialog, where views may be touched.
     */
    private CountdownHandler mHandler;
    private LoadingDrawable mLoadingDrawable = null;

    public CountdownDialog(Context context) {
        super(context);
        mContext = context;
        mTimer = new Timer();
        mHandler = new CountdownHandler(this);
        initDialog();
    }

    private void initDialog() {

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Consumes every key, back included, so together with setCancelable(false) only a dismiss
        // call closes the dialog.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }


    private void initTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // mContext must be an Activity because it is cast here. A finishing activity stops
                // the ticks.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    this.cancel();
                    return;
                }
                // Compares the value before the decrement. With a total of 3, the text shows 3,
                // then 2, 1 and 0 on the next three ticks, and the fourth tick dismisses. The
                // dialog stays up about 4 seconds.
                if (mCountdownNum-- <= 0) {
                    mHandler.sendEmptyMessage(-1);
                    this.cancel();
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
    }

    private void refreshCountdownTips() {
        // For example, tips "Retry in " with a count of 5 gives "Retry in 5s".
        String tips = mTips + mCountdownNum + "s";
        mTextView.setText(tips);
    }

    @Override
    public void dismiss() {
        // The check lets dismiss run more than once, for instance from both the handler and a
        // caller. The drawable and the timer are stopped either way.
        if (isShowing()) {
            super.dismiss();
        }
        if (mLoadingDrawable != null) {
            mLoadingDrawable.stop();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // A cancelled Timer cannot schedule again, so it is cleared for show to replace.
            mTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        View v = LayoutInflater.from(mContext).inflate(R.layout.psdk_dialog_countdown, null);

        mTextView = v.findViewById(R.id.countdown_tips);

        // Larger tip text in large font mode.
        if (EditTextStyler.isLargeFontMode() && mTextView != null) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StringUtils.dpToPx(21f));
        }

        ImageView imageView = v.findViewById(R.id.phone_custom_toast_img);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mLoadingDrawable = new LoadingDrawable();
        int pxInt = StringUtils.dpToPx(4f);
        mLoadingDrawable.setStrokeWidth(pxInt);
        int color = StringUtils.parseColorOrZero(ThemeManager.getInstance().getTheme().loadingColor);
        // The configured theme color overrides the theme's loading color when it parses to a
        // non-zero value.
        if (StringUtils.parseColorOrZero(PassportFacade.getUiConfig().getThemeColor()) != 0) {
            color = StringUtils.parseColorOrZero(PassportFacade.getUiConfig().getThemeColor());
        }
        mLoadingDrawable.setLoadingColor(0, color);
        imageView.setImageDrawable(mLoadingDrawable);
        setContentView(v);
    }

    /**
     * 设置倒计时数值
     */
    public void setCountdownNum(int countdownNum) {
        mCountdownSum = countdownNum;
    }

    /**
     * 设置文案，倒计时数值会在文案后面追加显示
     */
    public void setTipsText(String tips) {
        mTips = tips;
    }

    @Override
    public void show() {
        // A second show while showing is ignored, so no second task ticks the same count.
        if (!isShowing()) {
            super.show();
            if (mLoadingDrawable != null) {
                mLoadingDrawable.start();
            }
            mCountdownNum = mCountdownSum;
            refreshCountdownTips();
            // A new TimerTask is needed each time, because a TimerTask can be scheduled only once.
            initTimerTask();
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // The first tick comes one second after show, then one every second.
            mTimer.schedule(mTimerTask, 1000, 1000);
        }
    }

    private static class CountdownHandler extends Handler {
        /**
         * A weak reference, so posted messages do not keep a closed dialog alive.
         */
        private WeakReference<CountdownDialog> dialogRef;
        private CountdownDialog dialog;

        public CountdownHandler(CountdownDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Runs the default handling first, then acts on what: -1 dismisses, 0 refreshes the
            // text, and any other value is ignored.
            super.dispatchMessage(msg);
            dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    dialog.dismiss();
                    break;
                case 0:
                    dialog.refreshCountdownTips();
                    break;
                default:
                    break;
            }
        }
    }
}
