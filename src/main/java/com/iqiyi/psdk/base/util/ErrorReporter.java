/*
 * Turns an arbitrary failure object (a NetworkError, an Exception, a String or anything else) into
 * a code/message pair for the login statistics. reportError appends the pair to the shared
 * LoginStatContext and then calls onLoginFailed, which sends the pingbacks and resets that
 * context. reportFailure sends a verify-failed pingback instead.
 */
package com.iqiyi.psdk.base.util;

import com.velreren.network.error.NetworkError;

public class ErrorReporter {

    public static void reportError(String biz, Object errObj, String action) {
        LoginStatContext context = LoginStatContext.getInstance();
        if (errObj instanceof NetworkError) {
            NetworkError customError = (NetworkError)errObj;
            int code = customError.statusCode;
            // A NetworkError whose statusCode is 0 is not recorded here. It falls through to the
            // later type checks and, if it matches none of them, lands in the "-1"/"otherError"
            // branch.
            if(code != 0) {
                context.appendResult(String.valueOf(code), customError.errorMessage, action);
                LoginStatistics.onLoginFailed(biz);
                return;
            }
        }
        if (errObj instanceof Exception) {
            Exception exception = (Exception)errObj;
            context.appendResult(exception.getMessage(), String.valueOf(exception), action);
            LoginStatistics.onLoginFailed(biz);
        } else if(errObj instanceof String){
            String errString = (String)errObj;
            context.appendResult(errString, errString, action);
            LoginStatistics.onLoginFailed(biz);
        } else {
            context.appendResult("-1", "otherError", action);
            LoginStatistics.onLoginFailed(biz);
        }
    }

    public static void reportFailure(String type, Object errObj) {
        if (errObj instanceof NetworkError) {
            NetworkError customError = (NetworkError)errObj;
            // Uses errorCode rather than the statusCode that reportError uses, and applies no zero
            // check.
            LoginStatistics.sendVerifyFailed(type, String.valueOf(customError.errorCode), customError.errorMessage);
        } else if (errObj instanceof Exception) {
            Exception exception = (Exception)errObj;
            LoginStatistics.sendVerifyFailed(type, exception.getMessage(), String.valueOf(exception));
        } else if(errObj instanceof String){
            String errString = (String)errObj;
            LoginStatistics.sendVerifyFailed(type, errString, errString);
        }else {
            LoginStatistics.sendVerifyFailed(type, "-1", "otherError");
        }
    }

}
