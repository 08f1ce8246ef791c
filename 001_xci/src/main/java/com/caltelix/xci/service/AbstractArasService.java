/*
 * Base for the Aras services. The constructor accepts only an ArasSession and keeps it for
 * subclasses, and the helpers turn generic model objects back into Aras items.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.aras.client.ArasItem;
import com.caltelix.xci.aras.client.ArasNonVersionable;
import com.caltelix.xci.aras.client.ArasSession;
import com.caltelix.xci.aras.client.ArasVersionable;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

public class AbstractArasService {
    protected final ArasSession session;

    public AbstractArasService(IPdmSession s) throws PdmException {
        if (s instanceof ArasSession) {
            session = (ArasSession)s;
        } else {
            throw new PdmException("Internal Error: session object is not instance of Aras session " + ArasSession.class.getCanonicalName());
        }
    }

    protected boolean isInstanceOfArasItem(IPdmModelObject item) {
        // A null item passes this check, so callers accept a missing object.
        return item instanceof ArasItem || item == null;
    }

    /**
     * The result keeps input positions, so element i of the output matches element i of the input.
     * A null array returns null, null elements stay null, and any non-Aras element aborts with a
     * PdmException.
     */
    protected ArasItem[] getMopsFromPmos(IPdmModelObject[] pmoArray) throws PdmException {
        ArasItem[] result = null;

        if (pmoArray != null) {
            result = new ArasItem[pmoArray.length];

            for (int i = 0; i < pmoArray.length; ++i) {
                if (pmoArray[i] instanceof ArasVersionable) {
                    result[i] = (ArasVersionable) pmoArray[i];
                } else if (pmoArray[i] instanceof ArasItem) {
                    result[i] = (ArasItem)pmoArray[i];
                } else if (pmoArray[i] != null) {
                    throw new PdmException("Internal Error: " + pmoArray[i].getClass().getCanonicalName() +
                            " object is not instance of "+ IPdmModelObject.class.getCanonicalName());
                } else {
                    result[i] = null;
                }
            }
        }

        return result;
    }

    protected ArasItem getMopFromPmo(IPdmModelObject pmo) {
        // Only the two node-based subclasses are returned; any other object, including a
        // FakeBomInstance or null, gives null.
        if (pmo instanceof ArasVersionable)
            return (ArasVersionable) pmo;
        else
        if (pmo instanceof ArasNonVersionable)
            return (ArasNonVersionable) pmo;

        return null;
    }
}
