/*
 * Part node of the folder tree, resolved to a configured revision when designs are gathered.
 */
package com.caltelix.xci.folder;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmPartObject extends PdmObject {

    PdmPartObject(IPdmModelObject mop) {
        super(mop);
    }

}
