package com.iqiyi.passportsdk.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by ApiProxyFactory when it builds the HttpRequest of an API interface method.
 * How the common parameters are added: 1 host headers then the common fill, 2 the common params, else the common fill.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiMode {
    int value();
}
