/*
 * Holds one process-wide record of the login flow in progress. It keeps the biz name, the bType,
 * underscore-joined chains of page names, actions, error codes and error messages, and the most
 * recent code and message. LoginStatistics and ErrorReporter append to it while a flow runs, read
 * it when a result pingback is sent, and then reset it. Every caller shares the single instance
 * created in the static initializer.
 */
package com.iqiyi.psdk.base.util;

import com.velreren.network.error.NetworkError;

public class LoginStatContext {
    /**
     * Assigned in the static block, so getInstance never returns null.
     */
    private static final LoginStatContext instance;

    private String biz;

    private String bType;
    private StringBuilder rpageChain;
    private StringBuilder actionChain;

    private StringBuilder errCodeChain;
    private String lastErrCode;

    private StringBuilder errInfoChain;
    private String lastErrInfo;

    private LoginStatContext() {
        rpageChain = new StringBuilder();
        actionChain = new StringBuilder();
        errCodeChain = new StringBuilder();
        lastErrCode = "";
        errInfoChain = new StringBuilder();
        lastErrInfo = "";
    }

    static {
        instance = new LoginStatContext();
    }

    public static LoginStatContext getInstance() {
        return instance;
    }

    /**
     * Truncates the chains without reallocating them. After construction biz and bType are null,
     * while after a reset they are "".
     */
    public void reset() {
        setBiz("");
        setBType("");

        lastErrCode = "";
        lastErrInfo = "";

        rpageChain.setLength(0);
        actionChain.setLength(0);
        errCodeChain.setLength(0);
        errInfoChain.setLength(0);
    }

    public String getBiz() {
        return biz;
    }

    public String getBType() {
        return bType;
    }

    public String getErrCodes() {
        return String.valueOf(errCodeChain);
    }

    public String getErrInfos() {
        return String.valueOf(errInfoChain);
    }

    public String getLastErrCode() {
        return lastErrCode;
    }

    public String getLastErrInfo() {
        return lastErrInfo;
    }

    public String getActions() {
        return String.valueOf(actionChain);
    }

    public String getRpages() {
        return String.valueOf(rpageChain);
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public void setBType(String bType) {
        this.bType = bType;
    }

    /**
     * lastErrCode is always replaced, but the chain grows only while its length is under 100
     * before the append, so it can end past 100. For example, at length 98 appending "P00159_"
     * reaches 105, and after that nothing more is added.
     */
    public void appendErrCode(String errCode) {
        lastErrCode = errCode;
        if (errCodeChain != null && errCodeChain.length() < 100) {
            errCodeChain.append(errCode).append("_");
        }
    }

    public void appendErrInfo(String errInfo) {
        lastErrInfo = errInfo;
        if (errInfoChain != null && errInfoChain.length() < 100) {
            errInfoChain.append(errInfo).append("_");
        }
    }

    /**
     * Starts a fresh flow: all state is cleared, biz becomes "plogin" and bType is taken from the
     * argument.
     */
    public void startPlogin(String bType) {
        reset();
        setBiz("plogin");
        setBType(bType);
    }

    public void appendAction(String action) {
        if (actionChain != null && actionChain.length() < 100) {
            actionChain.append(action).append("_");
        }
    }

    /**
     * @param action like login.action
     */
    public void recordResult(Object errObj, String action) {
        // A NetworkError gives its errorCode and errorMessage. An Exception gives its message as
        // the code and its toString as the info. A String is used for both. Anything else,
        // including null, gives "exception" twice.
        if (errObj instanceof NetworkError) {
            NetworkError customError = (NetworkError) errObj;
            appendResult(String.valueOf(customError.errorCode), customError.errorMessage, action);
        } else if (errObj instanceof Exception) {
            Exception exception = (Exception) errObj;
            appendResult(exception.getMessage(), String.valueOf(exception), action);
        } else if(errObj instanceof String) {
            String errString = (String) errObj;
            appendResult(errString, errString, action);
        } else {
            appendResult("exception", "exception", action);
        }
    }

    /**
     * Each call adds one entry to each of the three chains, but each chain is capped separately.
     * Once one chain reaches its cap, the chains can fall out of step.
     */
    public void appendResult(String code, String info, String action) {
        appendErrCode(code);
        appendErrInfo(info);
        appendAction(action);
    }

    public void appendRpage(String rPage) {
        if (rpageChain != null && rpageChain.length() < 100) {
            rpageChain.append(rPage).append("_");
        }
    }

}
