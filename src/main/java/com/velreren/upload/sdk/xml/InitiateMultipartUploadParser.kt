/*
 * SAX handler that copies the text of an UploadId element ending while the path matches
 * InitiateMultipartUploadResult into the given response's uploadId.
 */
package com.velreren.upload.sdk.xml

import com.velreren.qyuploader.net.model.InitiateMultipartUploadResponse
import com.velreren.sdk.core.XmlPathHandler

class InitiateMultipartUploadParser(private val initiateMultipartUploadResponse: InitiateMultipartUploadResponse) :
    XmlPathHandler() {

    override fun onEndElement(uri: String, name: String, qName: String) {
        if (matchesPath("InitiateMultipartUploadResult")) {
            if (name == "UploadId") {
                initiateMultipartUploadResponse.uploadId = getText()
            }
        }
    }
}
