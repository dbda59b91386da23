/*
 * Base SAX handler that keeps a stack of open element names and a text buffer, so subclasses can
 * read an element's text in onEndElement and test where it sits with matchesPath.
 */
package com.velreren.sdk.core

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler
import java.util.LinkedList

abstract class XmlPathHandler : DefaultHandler() {
    private val text = StringBuilder()
    private val path = LinkedList<String>()

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun startElement(uri: String, name: String, qName: String, attrs: Attributes) {
        // The buffer is cleared on every start tag, so getText returns only the characters since
        // the last start tag; for a leaf element that is exactly its content.
        text.setLength(0)
        onStartElement(uri, name, qName, attrs)
        // The name is pushed after onStartElement runs, so that hook sees the path of the parent
        // elements only.
        path.add(name)
    }

    override fun endElement(uri: String, name: String, qName: String) {
        // The name is popped before onEndElement runs, so inside that hook the path excludes the
        // element that is closing.
        path.removeLast()
        onEndElement(uri, name, qName)
    }

    protected fun getText() : String = text.toString()

    /**
     * Example: with path [a, b], matchesPath("a", "*") is true, while matchesPath("a") is false
     * because the lengths differ.
     */
    protected fun matchesPath(vararg elements : String) : Boolean {
        if (elements.size != path.size) {
            return false
        }
        var i = 0
        // "*" matches any element name at its position
        return path.all { it ->
            val s = elements[i++]
            s == "*" || s == it
        }
    }

    protected open fun onStartElement(uri: String, name: String, qName: String, attrs: Attributes) {

    }

    protected abstract fun onEndElement(uri: String, name: String, qName: String)

}
