package com.velreren.sdk.core

import k.g.a.q.b_2
import java.util.LinkedList

abstract class XmlPathHandler : b_2() {
    private val text = StringBuilder()
    private val path = LinkedList<String>()

    /**
     * Text is only appended here; it is cleared when an element starts.
     */
    override fun i(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun k(uri: String, name: String, qName: String, attrs: k.g.a.b_2) {
        // Clearing here means getText() holds only the text read since the most recent element
        // start.
        text.setLength(0)
        // The new element is pushed after this callback, so startElement sees the parent's path.
        startElement(uri, name, qName, attrs)
        path.add(name)
    }

    override fun m(uri: String, name: String, qName: String) {
        // The element is popped first, so endElement also sees the parent's path.
        path.removeLast()
        endElement(uri, name, qName)
    }

    protected fun getText() : String = text.toString()

    /**
     * The pattern must be as long as the current path; for a path [a, b], ("a", "*") matches but
     * ("a") does not.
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

    protected open fun startElement(uri: String, name: String, qName: String, attrs: k.g.a.b_2) {

    }

    protected abstract fun endElement(uri: String, name: String, qName: String)

}
