/*
 * Encodes and decodes the XML bodies used by multipart uploads. buildCompleteUpload writes the
 * part list for the completing request. parseError reads code, message and request id from an
 * Error document through XmlDocumentReader. parseResponse picks the SAX handler that matches the
 * response type and fills that response from the stream. parseInto first gets a reader from
 * createXmlReader, then wires the handler in as both content and error handler.
 */
package com.velreren.upload.sdk.xml

import com.velreren.qyuploader.net.model.CompleteMultipartUploadResponse
import com.velreren.qyuploader.net.model.InitiateMultipartUploadResponse
import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.OssFailure
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.qyuploader.net.model.UploadPartResponse
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.XmlPathHandler
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Collections
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.XMLReader
import org.xml.sax.helpers.XMLReaderFactory

/**
 * Multipart XML codec
 */
internal object MultipartXmlCodec {

    /**
     * Writes a CompleteMultipartUpload root holding one Part per tag, with PartNumber and ETag
     * children, in ascending part number. A null list yields an empty root element.
     */
    fun buildCompleteUpload(tags: List<PartETag>?): ByteArray {
        val xml = XmlWriter()
        xml.startElement("CompleteMultipartUpload")
        if (tags != null) {
            // Sorts the caller's list in place, so parts given as 3, 1, 2 are written, and left,
            // as 1, 2, 3.
            Collections.sort(tags, PartNumberComparator())
            for (tag in tags) {
                xml.startElement("Part")
                xml.startElement("PartNumber").writeText(tag.partNumber.toString()).endElement()
                xml.startElement("ETag").writeText(tag.eTag).endElement()
                xml.endElement()
            }
        }
        xml.endElement()
        return xml.toBytes()
    }

    /**
     * Missing Error children become empty strings rather than nulls.
     */
    fun parseError(content: String): OssFailure {
        // The string is encoded as UTF-8 and parsed into a DOM document.
        val errorDoc = XmlDocumentReader.parseDocument(content.toByteArray().inputStream())
        val message = XmlDocumentReader.selectText("Error/Message", errorDoc) ?: ""
        val code = XmlDocumentReader.selectText("Error/Code", errorDoc) ?: ""
        val requestId = XmlDocumentReader.selectText("Error/RequestId", errorDoc) ?: ""
        return OssFailure(code, message, requestId)
    }

    /**
     * For UploadPartResponse, and for any type not listed, the stream is left unread.
     */
    fun parseResponse(inputStream: InputStream, ossResponse: ResponseBase) {
        when {
            ossResponse is InitiateMultipartUploadResponse -> {
                parseInto(inputStream, InitiateMultipartUploadParser(ossResponse))
            }
            ossResponse is UploadPartResponse -> {
                // no-op
            }
            ossResponse is CompleteMultipartUploadResponse -> {
                parseInto(inputStream, CompleteMultipartUploadParser(ossResponse))
            }
            ossResponse is ListPartsResponse -> {
                parseInto(inputStream, ListPartsParser(ossResponse))
            }
        }
    }

    /**
     * An IOException reaches the caller. Any other failure closes the stream and reaches the
     * caller wrapped in an IOException. If no reader can be created, returns without
     * reading.
     */
    private fun parseInto(inputStream: InputStream, handler: XmlPathHandler) {
        try {
            val xmlReader: XMLReader = createXmlReader() ?: return

            xmlReader.contentHandler = handler
            xmlReader.errorHandler = handler
            // A character stream is passed, so the text is decoded as UTF-8 whatever encoding the
            // XML declares.
            xmlReader.parse(InputSource(BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))))
        } catch (e: IOException) {
            // I/O errors propagate without closing the stream.
            throw e
        } catch (e: Throwable) {
            // Other parse failures close the stream and are rethrown as IOException.
            try {
                inputStream.close()
            } catch (ignored: IOException) {
                // no-op
            }
            throw IOException(e.message, e)
        }
    }

    /**
     * After the first SAXException, sets the org.xml.sax.driver system property for the whole
     * process and tries once more. Returns null if the second attempt fails too.
     */
    private fun createXmlReader(): XMLReader? {
        try {
            return XMLReaderFactory.createXMLReader()
        } catch (ex: SAXException) {
            // Names the XmlPull SAX2 driver as the reader class to use for the retry.
            System.setProperty(
                "org.xml.sax.driver",
                "org.xmlpull.v1.sax2.Driver"
            )
            try {
                return XMLReaderFactory.createXMLReader()
            } catch (ex2: SAXException) {
                // no-op
            }
            return null
        }

    }

    /**
     * Orders tags by ascending partNumber. Equal numbers compare as 0, so duplicate part numbers
     * are all kept and written.
     */
    private class PartNumberComparator : Comparator<PartETag> {
        override fun compare(o1: PartETag, o2: PartETag): Int {
            return if (o1.partNumber < o2.partNumber) -1 else if (o1.partNumber > o2.partNumber) 1 else 0
        }
    }
}
