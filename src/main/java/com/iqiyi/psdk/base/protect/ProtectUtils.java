/*
 * Wraps two calls into QyContextProtect so callers get a string back and never an exception.
 * protectText passes the content with the current time in milliseconds. unprotectText passes the
 * given text with the app context. Either method returns an empty string when the call throws.
 */
package com.iqiyi.psdk.base.protect;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.context.QyContext;
import org.velreren.context.QyContextProtect;

public class ProtectUtils {
    private static final String TAG = "PsdkProtectUtils--->";

    public static String protectText(String content) {
        // Null or empty content skips the protect call and yields "".
        if(StringUtils.isEmpty(content)) {
            return "";
        }
        try {
            long timestamp = System.currentTimeMillis();
            return QyContextProtect.computeSignature(PassportFacade.getContext(), 0L, content, timestamp);
        }catch (Throwable ex) {
            ExceptionUtils.logTaggedThrowable(TAG,ex);
        }

        return "";
    }

    public static String unprotectText(String dstcontent) {
        try {
            LogUtils2.log(TAG, dstcontent);
            return QyContextProtect.computeCodeSignature(QyContext.getAppContext(), dstcontent);
        }catch (Throwable ex) {
            ExceptionUtils.logTaggedThrowable(TAG,ex);
        }

        return "";
    }
}
