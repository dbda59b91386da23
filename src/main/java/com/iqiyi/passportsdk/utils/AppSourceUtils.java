package com.iqiyi.passportsdk.utils;

import android.content.Context;

import com.iqiyi.psdk.base.PassportFacade;

/**
 * Which app the passport pages run in: the sports app names itself in its package name.
 */
public class AppSourceUtils {

    public static boolean isSportApp() {
        Context context = PassportFacade.getContext();
        return context != null && context.getPackageName().contains("sport");
    }
}
