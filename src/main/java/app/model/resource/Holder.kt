/*
 * Generic base class that stores one read-only value.
 */
package app.model.resource

open class Holder<T>(val value: T)
