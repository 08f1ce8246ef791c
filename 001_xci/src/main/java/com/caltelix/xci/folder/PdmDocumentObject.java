/*
 * Document node of the folder tree; it only hands its model object to PdmObject.
 */
package com.caltelix.xci.folder;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmDocumentObject extends PdmObject {

    PdmDocumentObject(IPdmModelObject mop) {
        super(mop);
    }

}
