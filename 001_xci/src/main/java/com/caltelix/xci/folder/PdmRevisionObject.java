/*
 * Revision node of the folder tree, used directly without resolution when designs are gathered.
 */
package com.caltelix.xci.folder;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmRevisionObject extends PdmObject {

    PdmRevisionObject(IPdmModelObject mop) {
        super(mop);
    }

}
