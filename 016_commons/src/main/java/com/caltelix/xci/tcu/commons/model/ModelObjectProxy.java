/*
 * Holds only an object's uid and type name, read once at construction, plus the session's
 * ModelManager, so the proxy's identity stays fixed while toString looks up the current cached
 * object by uid. Equality and hashing depend only on uid and type.
 */
package com.caltelix.xci.tcu.commons.model;

import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.tcu.commons.session.TcUSession;

import java.util.Objects;

public class ModelObjectProxy implements IPdmModelObject {

    private final String uid;
    private final String type;
    private final ModelManager mm;

    public ModelObjectProxy(TcUSession session, ModelObject mo) {

        this.uid = mo.getUid();
        this.type = mo.getTypeObject().getName();
        this.mm = session.getConnection().getModelManager();
    }

    public String getUid() {
        return this.uid;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // Hashing on uid alone agrees with equals, since equal proxies share a uid; a null uid
        // hashes to 17.
        if (uid != null)
            return uid.hashCode();
        else
            return 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ModelObjectProxy)) {
            return false;
        }
        ModelObjectProxy mop = (ModelObjectProxy) obj;
        // Both type and uid must match.
        return Objects.equals(this.type, mop.type) &&
               Objects.equals(this.uid, mop.uid);
    }

    @Override
    public String toString() {
        // Any exception from the lookup or the property read drops the object_string suffix.
        try {
            ModelObject mo = mm.getObject(uid);
            String ostr = mo.getPropertyDisplayableValue("object_string");
            return type + "(" + uid + ") " + ostr;
        } catch(Exception e) {
            return type + "(" + uid + ")";
        }
    }

}
