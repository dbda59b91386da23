package com.iqiyi.qywechat;

public class WXLog {

    public static void log(String TAG,String msg){
        // the flag is read, but nothing is printed
        isEnabled();
    }

    public static boolean isEnabled() {
        return WXConfig.getInstance().enabled;
    }
}
