/*
 * Runs a countdown on the handler's thread by having each tick schedule the next one. A message
 * with what 1 ticks once a second and reports to a weakly held listener, and a message with what 2
 * stops the countdown early. The count starts at 60 unless setCountdown changes it, and goes back
 * to 60 when it ends.
 */
package com.iqiyi.pbui.lite;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 倒计时辅助类，通用
 */
public class CountdownHandler extends Handler {

    private WeakReference<CountdownListener> listenerRef;
    private int countdownSeconds = 60;

    public CountdownHandler(CountdownListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setCountdown(int seconds) {
        this.countdownSeconds = seconds;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Worked case: starting at 60, the first what-1 message lowers the count to 59 and
                // reports 59. After the tick that reports 0, the next message finds 0, reports
                // finished and resets the count to 60.
                if (countdownSeconds > 0) {
                    // If the listener has been collected, no further message is scheduled, so the
                    // countdown halts at its current value.
                    if (listenerRef.get() != null) {
                        countdownSeconds--;
                        listenerRef.get().onCountdownTick(countdownSeconds);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onCountdownFinished();
                    }
                    countdownSeconds = 60;
                }
                break;
            case 2:
                countdownSeconds = 60;
                // Removing the pending what-1 messages is what ends the chain; the count is reset
                // first so that the next start begins again from 60.
                removeMessages(1);
                if (listenerRef.get() != null) {
                    listenerRef.get().onCountdownFinished();
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    public interface CountdownListener {
        void onCountdownFinished();
        void onCountdownTick(int remainSeconds);
    }
}
