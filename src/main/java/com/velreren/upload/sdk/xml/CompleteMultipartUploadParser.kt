/*
 * SAX handler that copies the text of a Location element ending while the path matches
 * CompleteMultipartUploadResult into the given response's location.
 */
package com.velreren.upload.sdk.xml

import com.velreren.qyuploader.net.model.CompleteMultipartUploadResponse
import com.velreren.sdk.core.XmlPathHandler

class CompleteMultipartUploadParser(private val completeMultipartUploaderResponse: CompleteMultipartUploadResponse) :
    XmlPathHandler() {

    override fun onEndElement(uri: String, name: String, qName: String) {
        if (matchesPath("CompleteMultipartUploadResult")) {
            if (name == "Location") {
                completeMultipartUploaderResponse.location = getText()
            }
        }
    }
}
