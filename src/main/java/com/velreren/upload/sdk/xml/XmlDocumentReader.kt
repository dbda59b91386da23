package com.velreren.upload.sdk.xml

import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Document
import org.w3c.dom.Node

object XmlDocumentReader {
    /**
     * One factory is shared by all parses, and each parse gets its own DocumentBuilder. If the
     * feature is unsupported, the factory keeps its defaults.
     */
    private val parser = DocumentBuilderFactory.newInstance().apply {
        // Refuse DOCTYPE declarations so that no external entities are resolved.
        try {
            setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
            // The parser does not support this feature.
        }
    }

    /**
     * Selects the trimmed string value of the XPath expression, evaluated against the given node.
     *
     * @param expression
     * An XPath expression, relative to the node.
     * @param node
     * The node being selected from.
     * @return The selected String, or null if nothing matches.
     */
    fun selectText(expression: String, node: Node): String? {
        return evaluateText(expression, node)
    }

    /**
     * Selects the first node matching the XPath expression.
     *
     * @param nodeName
     * An XPath expression, relative to the context node.
     * @param context
     * The context node for the expression.
     * @return The selected node, or null if no node could be selected.
     */
    fun selectNode(nodeName: String, context: Node?): Node? {
        // A null context returns null without evaluating anything.
        return if (context == null) null else getXPath().evaluate(nodeName, context, XPathConstants.NODE) as Node?
    }

    /**
     * Returns null when the expression selects no node, so a missing element differs from an empty
     * one. "." skips that check.
     */
    private fun evaluateText(expression: String, context: Node?): String? {
        if (isNull(context)) return null

        if ("." != expression) {
            if (selectNode(expression, context) == null) return null
        }

        return trim(getXPath().evaluate(expression, context))
    }

    /**
     * @return True when the node is null
     */
    fun isNull(node: Node?): Boolean {
        return node == null
    }


    /**
     * Strips characters at or below ' ' from both ends, e.g. "\n ab \t" gives "ab". Empty or
     * all-blank input gives "" because the start index passes the end index.
     */
    private fun trim(target: String): String {
        var trimStartIndex = 0
        var trimEndIndex = target.length - 1
        var trimStart = false

        while (trimStartIndex <= trimEndIndex) {
            val character = target[if (!trimStart) trimStartIndex else trimEndIndex]
            val whitespaceCharacter = character <= ' '

            if (!trimStart) {
                if (whitespaceCharacter) {
                    trimStartIndex++
                } else {
                    trimStart = true
                }
            } else {
                if (whitespaceCharacter) {
                    trimEndIndex--
                } else {
                    break
                }
            }
        }

        return target.subSequence(trimStartIndex, trimEndIndex + 1).toString()
    }

    /**
     * Parses an XML document from a given InputStream, after stripping its namespace attribute.
     */
    fun parseDocument(`is`: InputStream): Document {
        // The first xmlns declaration is removed before parsing, so unprefixed paths such as
        // "Error/Message" still match.
        val input = NamespaceStrippingInputStream(`is`)
        val builder = parser.newDocumentBuilder()
        val document = builder.parse(input)
        input.close()

        return document
    }

    /**
     * @return A new XPath processor
     */
    fun getXPath(): XPath {
        // Creates a new factory and XPath on every call; nothing is cached.
        return XPathFactory.newInstance().newXPath()
    }

}
