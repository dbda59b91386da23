/*
 * Builds query strings by appending encoded key=value pairs to a base URL, and strips surrounding
 * whitespace and one pair of double quotes from text.
 */
package com.velreren.logger

object UrlBuilder {

    /**
     * Always appends '?', so empty params give originUrl plus '?'. Keys and values pass through
     * HashUtils.encode, and a null value is written as the literal text null: [(a,1),(b,null)]
     * gives url?enc(a)=enc(1)&enc(b)=null.
     */
    fun buildUrlWithList(originUrl: String, params: List<Pair<String, String?>>): String {
        val paramBuilder = StringBuilder(originUrl)
        paramBuilder.append("?")
        var isFirst = true
        for ((first, second) in params) {
            if (!isFirst) {
                paramBuilder.append("&")
            }
            paramBuilder.append(HashUtils.encode(first))
            paramBuilder.append("=")
            paramBuilder.append((if (second != null) HashUtils.encode(second) else null))
            isFirst = false
        }
        return paramBuilder.toString()
    }

    /**
     * Produces the same form as buildUrlWithList, with pairs in the map's iteration order.
     */
    fun buildUrlWithMap(originUrl: String, params: Map<String, String?>): String {
        val paramBuilder = StringBuilder(originUrl)
        paramBuilder.append("?")
        var isFirst = true
        for ((first, second) in params) {
            if (!isFirst) {
                paramBuilder.append("&")
            }
            paramBuilder.append(HashUtils.encode(first))
            paramBuilder.append("=")
            paramBuilder.append((if (second != null) HashUtils.encode(second) else null))
            isFirst = false
        }
        return paramBuilder.toString()
    }

    /**
     * Returns null for null input.
     */
    fun trimQuotes(s: String?): String? {
        if (s != null) {
            var start = 0
            var end = s.length - 1

            var startFound = false
            // First moves start past characters with codes up to space, then moves end back the
            // same way. An all-whitespace string leaves start one past end, so the substring is
            // empty.
            while (start <= end) {
                val firstChar: Int = s[if (!startFound) start else end].code
                val whiteSpace: Boolean = firstChar <= ' '.code
                if (!startFound) {
                    if (!whiteSpace) {
                        startFound = true
                    } else {
                        start++
                    }
                } else {
                    if (whiteSpace) {
                        end--
                        continue
                    } else {
                        break
                    }
                }
            }

            var tmp_str: String = s.subSequence(start, end + 1).toString()

            //处理只有一个(前或后)
            if (tmp_str.startsWith("\"")) {
                tmp_str = tmp_str.substring(1)
            }
            if (tmp_str.endsWith("\"")) {
                tmp_str = tmp_str.substring(0, tmp_str.length - 1)
            }
            return tmp_str
        }
        return null
    }
}
