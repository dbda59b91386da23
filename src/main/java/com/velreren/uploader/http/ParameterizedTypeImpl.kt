/*
 * Minimal ParameterizedType pairing a raw class with type arguments, for building generic types at
 * runtime with no owner type.
 */
package com.velreren.uploader.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(raw: Class<*>, disableChecking: Array<Type>?) : ParameterizedType {
    private val rawType: Class<*>
    private val typeArguments: Array<Type>
    override fun getActualTypeArguments(): Array<Type> {
        return typeArguments
    }

    override fun getRawType(): Type {
        return rawType
    }

    override fun getOwnerType(): Type? {
        return null
    }

    init {
        // A null argument array becomes empty, so getActualTypeArguments never returns null.
        typeArguments = disableChecking ?: arrayOf<Type>()
        this.rawType = raw
    }
}
