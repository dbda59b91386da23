/*
 * Works around a BadTokenException that showing a Toast can raise on Android 7.1.1 (API 25). On
 * that version only, the constructor uses reflection to reach the Toast's private TN object and
 * swaps its Handler for a SafeHandler. SafeHandler passes each message to the original handler and
 * catches that exception. On other API levels the class behaves as a plain Toast.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 在android 7.1.1(API 25)上，通过反射把Toast内部TN的Handler替换为自定义的Handler，
 * 在handleMessage时try catch住{@link WindowManager.BadTokenException}
 */
class SafeToast extends Toast {
    /**
     * Both fields are resolved once per process and reused by every later instance; the handler
     * field is looked up on the class of the first non-null TN seen.
     */
    private static Field toastTnField;
    private static Field handlerField;

    public SafeToast(Context context) {
        super(context);
        hookHandler();
    }

    /**
     * 通过反射，替换系统对应版本的Handler对象，通过该对象触发当前Toast显示
     */
    private void hookHandler() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }

        try {
            if (null == toastTnField) {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
            }

            Object tn = toastTnField.get(this);
            if (null != tn && null == handlerField) {
                handlerField = tn.getClass().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            }

            if (null != handlerField) {
                Handler originHandler = (Handler) handlerField.get(tn);
                // Messages the TN sends through its mHandler field now reach
                // SafeHandler.handleMessage, which calls the original handler's handleMessage
                // inside the try block.
                Handler safeHandler = new SafeHandler(originHandler);
                handlerField.set(tn, safeHandler);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {
        private final Handler delegate;

        SafeHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                delegate.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
