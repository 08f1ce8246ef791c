/*
 * Builds an EncryptionMethod element whose Algorithm attribute is the value
 * AlgoNames.getAlgoNSValue gives for an integer code, and attaches it to the document the first
 * time getEncMethod is called.
 */
package com.caltelix.xci.commons.encryption;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class defines the EncryptionMethod element of the XML encryption
 * Specification.
 * 
 * 
 */
public class EncryptionMethod {
    private Element methodElement = null;
    private Document document = null;
    private boolean written = false;

    public EncryptionMethod(final Document document) {
        this.document = document;
        this.methodElement = document.createElement("EncryptionMethod");
    }

    public void setAlgorithm(final int algorithmName) {
        // Calling this again overwrites the attribute, since a DOM element holds one value per
        // attribute name.
        methodElement.setAttribute("Algorithm", AlgoNames.getAlgoNSValue(algorithmName));
    }

    public Document getEncMethod() {
        if (!written) {
            document.appendChild(methodElement);
            written = true;
        }

        return document;
    }
}
