/*
 * Builds a CipherData element in the given DOM document, holding CipherValue text or a
 * CipherReference with a URI and optional transforms. getCipherData attaches that element to the
 * document as a direct child on its first call, then returns the document.
 */
package com.caltelix.xci.commons.encryption;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class defines the CipherData element of the XML encryption
 * Specification.
 * 
 */
public class CipherData {
    private Document document = null;
    private Element cipherDataElement = null;
    /**
     * Set by getCipherData so the element is appended to the document only on the first call;
     * later calls just return the document.
     */
    private boolean written = false;

    public  CipherData(final Document document) {
        this.document = document;
        this.cipherDataElement = document.createElement("CipherData");
        written = false;
    }

    public void setValue(final String value) {
        final Element cipherValueElement = document.createElement("CipherValue");
        cipherValueElement.appendChild(document.createTextNode(value));
        // Each call appends another CipherValue child, and earlier ones are kept.
        cipherDataElement.appendChild(cipherValueElement);
    }

    public void setCipherReference(final String cipherReference, final Element transforms) {
        final Element cipherReferenceElement = document.createElement("CipherReference");
        cipherReferenceElement.setAttribute("URI", cipherReference);
        if (transforms != null) {
            cipherReferenceElement.appendChild(transforms);
        }
        cipherDataElement.appendChild(cipherReferenceElement);
    }

    public Document getCipherData() {
        if (!written) {
            document.appendChild(cipherDataElement);
            written = true;
        }

        return document;
    }
}
