/*
 * Base node of the folder tree, holding the model object it wraps, fixed at construction.
 */
package com.caltelix.xci.folder;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmObject {
    protected final IPdmModelObject mop;

    PdmObject(IPdmModelObject mop) {
        this.mop = mop;
    }

}
