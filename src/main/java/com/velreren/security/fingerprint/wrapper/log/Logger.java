/*
 * Pluggable logging contract: an enabled check plus a format-and-arguments log call.
 */
package com.velreren.security.fingerprint.wrapper.log;

public interface Logger {

    boolean isEnabled();

    void log(String format, Object... msgs);

}
