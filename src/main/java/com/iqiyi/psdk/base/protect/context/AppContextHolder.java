/*
 * Keeps one process-wide Context in a static field. The field is filled from a caller's context,
 * or read through reflection as the current Application from android.app.ActivityThread when none
 * is given or none is stored yet. init sets the field, and getContext loads it lazily while it is
 * still null. Both paths share loadSystemContext.
 */
package com.iqiyi.psdk.base.protect.context;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppContextHolder {
    private static Context appContext;

    /**
     * 初始化Context
     */
    public static void init(Context context) {
        if (context != null) {
            // The application context is preferred; the given context is stored only when
            // getApplicationContext returns null.
            Context ctx = context.getApplicationContext();
            if (ctx == null) {
                ctx = context;
            }
            appContext = ctx;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Looper.myLooper() != Looper.getMainLooper()){
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    loadSystemContext();
                }
            });
        } else {
            loadSystemContext();
        }
    }

    public static Context getContext() {
        if (appContext == null) {
            loadSystemContext();
        }
        return appContext;
    }

    /**
     * Returns null and leaves appContext unchanged when any reflection step fails or
     * getApplication returns null. It is synchronized, so concurrent loads run one at a time.
     */
    private static synchronized Context loadSystemContext() {
        try {
            //获取ActivityThread类，这个类代表了当前正在执行的application对象，通过静态方法currentActivityThread()获取对象
            Class<?> ActivityThreadCls = Class.forName("android.app.ActivityThread");
            Method method;
            method = ActivityThreadCls.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThreadObject = method.invoke(null);
            //获取该类方法，getApplication(),该方法返回的是一个Application对象
            method = ActivityThreadCls.getDeclaredMethod("getApplication");
            method.setAccessible(true);
            Application application = (Application) method.invoke(activityThreadObject);
            if (application != null) {
                LogUtils2.log("QyContext", "getSystemContext() success from ActivityThread");
                appContext = application;
            }
            return application;
        } catch (ClassNotFoundException e) {
            ExceptionUtils.logException(e);
        } catch (NoSuchMethodException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (InvocationTargetException e) {
            ExceptionUtils.logException(e);
        }
        return null;
    }
}
