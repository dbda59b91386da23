/*
 * SAX handler that turns each Part element under ListPartsResult into a PartSummary and appends it
 * to the response's parts list. The part being built is held in a field from its start event to
 * its end event. ETag and PartNumber end events inside a Part fill in that pending part.
 */
package com.velreren.upload.sdk.xml

import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.PartSummary
import com.velreren.sdk.core.XmlPathHandler
import com.velreren.logger.UrlBuilder
import org.xml.sax.Attributes

class ListPartsParser(private val listPartsResponse: ListPartsResponse) : XmlPathHandler() {

    private var part: PartSummary? = null

    override fun onStartElement(uri: String, name: String, qName: String, attrs: Attributes) {
        if (matchesPath("ListPartsResult")) {
            if (name == "Part") {
                part = PartSummary()
            }
        }
    }

    override fun onEndElement(uri: String, name: String, qName: String) {
        if (matchesPath("ListPartsResult")) {
            if (name == "Part") {
                // Relies on the matching start event having created part; a Part end without one
                // throws.
                listPartsResponse.parts.add(part!!)
                part = null
            }
        } else if (matchesPath("ListPartsResult", "Part")) {
            if (name == "ETag") {
                // Surrounding quotes are removed from the ETag, and a null result becomes an empty
                // string.
                part!!.eTag = UrlBuilder.trimQuotes(getText()) ?: ""
            } else if (name == "PartNumber") {
                // A non-numeric PartNumber throws NumberFormatException.
                part!!.partNumber = getText().toInt()
            }
        }
    }
}
