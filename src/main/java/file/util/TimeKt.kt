/*
 * Returns wall-clock epoch milliseconds through System.currentTimeMillis.
 */
package file.util

internal fun currentTimeMillis(): Long = System.currentTimeMillis()
