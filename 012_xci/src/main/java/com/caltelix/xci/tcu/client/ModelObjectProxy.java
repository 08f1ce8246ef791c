/*
 * Wraps a Teamcenter model object by its uid and type name, keeping the session's ModelManager so
 * the object can be looked up again only when toString needs its display text. Equality and
 * hashing use only these captured values.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Objects;

public class ModelObjectProxy implements IPdmModelObject
{
    private final String uid;
    private final String type;
    private final ModelManager modelManager;

    public ModelObjectProxy(Session session, ModelObject object)
    {
        this.uid = object.getUid();
        this.type = object.getTypeObject().getName();
        this.modelManager = session.getConnection().getModelManager();
    }

    @Override
    public String getUid()
    {
        return this.uid;
    }

    @Override
    public String getType() 
    {
        return this.type;
    }

    @Override
    public int hashCode() 
    {
        // Hashing only the uid agrees with equals, because equal proxies always have equal uids; a
        // null uid hashes to 17.
        return this.uid != null ? this.uid.hashCode() : 17;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if(this == obj)
            return true;
        
        if(!(obj instanceof ModelObjectProxy))
            return false;

        ModelObjectProxy b = (ModelObjectProxy)obj;
        // Objects.equals counts two null values as equal, so proxies with null uid and type match.
        return Objects.equals(this.type, b.type) && Objects.equals(this.uid, b.uid);
    }    
    
    @Override
    public String toString() 
    {
        // Any failure in the lookup or the property read becomes "?", so with type "Item" and uid
        // "X1" the result is "Item(X1) ?".
        try 
		{
			ModelObject object = this.modelManager.getObject(this.uid);
            String displayString = object.getPropertyDisplayableValue("object_string");
            return type + '(' + this.uid + ") " + displayString;        
        } 
		catch (Exception e) 
		{
            return type + '(' + this.uid + ") ?";
		}
    }
}
