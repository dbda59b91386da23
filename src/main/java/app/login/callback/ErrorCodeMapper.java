/*
 * Converts a numeric code into a warning code. The inherited login-type mapping is used when it
 * yields a positive value, and only otherwise does the local switch run. Two cases read live
 * verify and finger-type state from the login register manager singleton, so their result can
 * change between calls.
 */
package app.login.callback;

import account.ui.helper.LoginTypeMapper;

import com.iqiyi.passportsdk.login2.LoginRegisterManager;

public class ErrorCodeMapper extends LoginTypeMapper {

    public static int mapErrorCode(int code) {
        // a positive code from the base mapping takes precedence
        int mappedCode = mapLoginType(code);
        if (mappedCode > 0) {
            return mappedCode;
        }
        int warningCode;
        // Reached only when mapLoginType returned zero or less. For example, code 8 with a base
        // result of 0 gives 2, and an unlisted code such as 99 falls to the default 3.
        switch (code) {
            case 3:
                warningCode = 18;
                break;
            // Several inputs share outputs: 141 and 14 both give 33, 13 and 130 to 132 give 32,
            // and 22 gives 29, the same as finger type 3.
            case 141:
                warningCode = 33;
                break;
            case 6:
                // The server's needVerify flag (sent as 1) selects 25, otherwise 24.
                if (LoginRegisterManager.getInstance().isNeedVerify()) {
                    warningCode = 25;
                } else {
                    warningCode = 24;
                }
                break;
            case 7:
                warningCode = 4;
                break;
            case 8:
                warningCode = 2;
                break;
            // Each branch calls getFingerType again rather than caching it. Type 2 gives 28, type
            // 3 gives 29, types 1 or 5 give 24 (the same as case 6 without verify), type 4 gives
            // 30, and any other type gives 26.
            case 9: {
                if (LoginRegisterManager.getInstance().getFingerType() == 2) {
                    warningCode = 28;
                } else if (LoginRegisterManager.getInstance().getFingerType() == 3) {
                    warningCode = 29;
                } else if (LoginRegisterManager.getInstance().getFingerType() == 1
                        || LoginRegisterManager.getInstance().getFingerType() == 5) {
                    warningCode = 24;
                } else if (LoginRegisterManager.getInstance().getFingerType() == 4) {
                    warningCode = 30;
                } else {
                    warningCode = 26;
                }
                break;
            }
            case 10:
                warningCode = 22;
                break;
            case 11:
                warningCode = 6;
                break;
            case 12:
                warningCode = 5;
                break;
            case 13:
                warningCode = 32;
                break;
            case 14:
                warningCode = 33;
                break;
            case 15:
                warningCode = 34;
                break;
            case 16:
                warningCode = 35;
                break;
            case 17:
                warningCode = 36;
                break;
            case 18:
            case 19:
                warningCode = 50;
                break;
            case 20:
            case 21:
                warningCode = 51;
                break;
            case 22:
                warningCode = 29;
                break;
            case 23:
                warningCode = 52;
                break;
            case 130:
            case 131:
            case 132:
                warningCode = 32;
                break;

            default: {
                warningCode = 3;
                break;
            }
        }
        return warningCode;
    }
}
