/*
 * A RequestError whose message is "Auth Error" followed by the status code, e.g. "Auth Error 401".
 * A null response leaves "Auth Error " with no code.
 */
package org.velreren.net.exception;

import org.velreren.net.response.NetworkResponse;

/**
 * A 401 or 403 answer.
 */
public class AuthError extends RequestError {
    public AuthError(NetworkResponse response) {
        super(response, "Auth Error " + (response == null ? "" : response.statusCode));
    }
}
