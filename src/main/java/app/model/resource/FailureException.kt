/*
 * Exception carrying an API code and message, both embedded in its text.
 */
package app.model.resource

class FailureException(private val code: String, private val msg: String?) : 
    IllegalStateException("Failure: ($code) $msg")
