/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package org.velreren.android.pingback.base;

public abstract class PingbackBase {
}
