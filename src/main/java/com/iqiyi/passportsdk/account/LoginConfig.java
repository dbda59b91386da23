package com.iqiyi.passportsdk.account;

import java.io.Serializable;

/**
 * The login switches (which login ways are on) that the module bus hands out through
 * {@code PassportApi.queryLoginConfig}. Callers that read single switches add them here.
 */
public class LoginConfig implements Serializable {
}
