/*
 * Builds a small XML document by appending tags and escaped text to a buffer, with open element
 * names kept on a stack. startElement pushes a name and endElement pops the most recent one to
 * write its closing tag, so the calls must be balanced. Each call returns the writer, which lets
 * one line open, fill and close an element. toBytes encodes the result as UTF-8.
 */
package com.velreren.upload.sdk.xml

internal class XmlWriter {
    private val openTags = mutableListOf<String>()
    private val buffer = java.lang.StringBuilder()

    fun startElement(name: String): XmlWriter {
        buffer.append("<").append(name).append(">")
        openTags.add(name)
        return this
    }

    fun writeText(value: String): XmlWriter {
        escapeInto(value, buffer)
        return this
    }

    fun endElement(): XmlWriter {
        // Throws IndexOutOfBoundsException when no element is open.
        val tag = openTags.removeAt(openTags.size - 1)
        buffer.append("</").append(tag).append(">")
        return this
    }

    override fun toString(): String {
        return buffer.toString()
    }

    fun toBytes(): ByteArray {
        // The check runs only with JVM assertions enabled; otherwise unbalanced output is returned
        // as is.
        assert(openTags.isEmpty())
        return toString().toByteArray(charset("UTF-8"))
    }

    // Replaces XML special characters, tabs and line breaks with entity references.
    private fun escapeInto(text: String?, out: StringBuilder) {
        var text = text
        // A null value writes nothing.
        text = text ?: ""
        val textLength = text.length

        // lastCopy marks the start of the pending run of characters that need no escaping.
        var lastCopy = 0
        var i = 0
        while (i < textLength) {
            val c = text[i]
            val replacement: String? = when (c) {
                '<' -> "&lt;"
                '>' -> "&gt;"
                '&' -> "&amp;"
                '"' -> "&quot;"
                '\r' -> "&#13;"
                '\t' -> "&#9;"
                '\n' -> "&#10;"
                else -> null
            }

            // Example: a<b becomes a&lt;b. Runs of ordinary characters are copied with one append
            // each.
            if (replacement != null) {
                if (lastCopy < i) {
                    out.append(text, lastCopy, i)
                }
                buffer.append(replacement)
                lastCopy = i + 1
            }
            i++
        }

        if (lastCopy < textLength) {
            // Copies the trailing plain run, for example the b in a<b.
            buffer.append(text, lastCopy, textLength)
        }
    }
}
