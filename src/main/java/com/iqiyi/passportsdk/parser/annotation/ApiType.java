package com.iqiyi.passportsdk.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by ApiProxyFactory when it builds the HttpRequest of an API interface method.
 * 0: the parameters go in the query string; any other value: in the body (and it is the request method).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiType {
    int value();
}
