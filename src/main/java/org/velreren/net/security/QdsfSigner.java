package org.velreren.net.security;

/**
 * Signs a request URL for requests that ask for a "qdsf" header.
 */
public interface QdsfSigner {
    String sign(String url);
}
