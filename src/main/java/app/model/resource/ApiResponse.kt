/*
 * Checks an API result against a caller's predicate and throws FailureException with its code and
 * message when the check fails.
 */
package app.model.resource

fun <T> ApiResultData<out T>.checkSuccess(
    condition: (ApiResultData<out T>) -> Boolean
): ApiResultData<T> {
    if (!condition(this)) {
        throw FailureException(code, msg)
    }
    @Suppress("UNCHECKED_CAST")
    return this as ApiResultData<T>
}

fun ApiResultData<*>.isA00000(): Boolean = code == "A00000"
