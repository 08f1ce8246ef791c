/*
 * Instance of a product inside a structure, holding placement text, a child order, effectivity
 * variants, evolution date conditions and a CAD id as plain fields with getters and setters.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductInst", 
propOrder = {
})
public class ProductInst extends XpdmInstObject
{
    // With field access and no annotations, JAXB binds these fields under their own names.
    private String rotation3D = null;
    private String translation3D = null;
    private String childOrder = null;
    // Both arrays are stored and returned by reference, so a caller that changes an element after
    // setting the array also changes this instance.
    private XpdmXmlVariant[] variants = null;
    private EvolutionDateCondition[] evolutionDateConditions = null;
    
    private String xCadId;
    
    protected ProductInst()
    {
        super();
    }

    public String getRotation3D()
    {
        return rotation3D;
    }
    
    public void setRotation3D(final String rotation3D)
    {
        this.rotation3D = rotation3D;
    }
    
    public void setTranslation3D(String translation3D)
    {
       this.translation3D = translation3D;
    }
    
    public String getTranslation3D()
    {
    	return this.translation3D;
    }
    
    public void setChildOrder(final String childOrder)
    {    	
    	this.childOrder = childOrder;    	
    }
    
    public String getChildOrder()
    {
    	return this.childOrder;
    }
    
	public void setEffectivityVariants(final XpdmXmlVariant[] variants) {
    	this.variants = variants;    	

	}
    
	public XpdmXmlVariant[] getEffectivityVariants() {
		return this.variants;
	}
	
	public void setEvolutionDateConditions(EvolutionDateCondition[] evolutionDateConditions) {
    	this.evolutionDateConditions = evolutionDateConditions;    	

	}

	public EvolutionDateCondition[] getEvolutionDateConditions() {
		return this.evolutionDateConditions;
	}

	public String getXCadId() {
		return xCadId;
	}

	public void setXCadId(String xCadId) {
		this.xCadId = xCadId;
	}
}
