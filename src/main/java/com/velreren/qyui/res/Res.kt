/*
 * Describes a resource by id and version, with an optional url, parser, payload, file, request,
 * parsed result and flag. New instances come only from Builder, which copies its fields into a
 * fresh Res. clone makes a shallow copy that shares every field object with the original.
 */
package com.velreren.qyui.res

class Res<out V> private constructor(var id: String) : Cloneable {
    var version = ResVersion.ZERO
    var url: String? = null
    var parser: ResParser<@UnsafeVariance V>? = null
    var payload: ResPayload<ByteArray>? = null
    var file: ResFile? = null
    var request: ResRequest<@UnsafeVariance V>? = null

    /**
     * ResDownloadManager.putResource sets this field before it decides whether to keep the Res.
     */
    var result: @UnsafeVariance V? = null
    var flag: Boolean? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Res<V> {
        return super.clone() as Res<V>
    }

    override fun toString(): String {
        return ("Res("
                + "id='" + id + '\''.toString()
                + ", resVersion=" + version
                + ", url=" + url
                + ", resParser=" + parser
                + ", resRequest=" + request
                + ", result=" + result
                + ')'.toString())
    }

    class Builder<V>(private val id: String) {
        private var url: String? = null
        private var version = ResVersion.ZERO
        private var parser: ResParser<@UnsafeVariance V>? = null
        private var payload: ResPayload<ByteArray>? = null
        private var file: ResFile? = null
        private var request: ResRequest<@UnsafeVariance V>? = null
        private var flag: Boolean? = null

        fun setVersion(compare: ResVersion): Builder<V> {
            this.version = compare
            return this
        }

        /**
         * Only the version can be set on the builder, so url, parser, payload, file, request and
         * flag start out null.
         */
        fun build(): Res<V> {
            val res: Res<V> = Res(id)
            res.version = version
            res.id = id
            res.url = url
            res.parser = parser
            res.payload = payload
            res.file = file
            res.request = request
            res.flag = flag
            return res
        }
    }
}
