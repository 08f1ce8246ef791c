package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The only root element; marshalling starts from this class, which is why the writer builds its
 * context from it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "PLMXML")
public class PLMXML {

    // A PLMXML holds exactly one ProductDef in this model.
    @XmlElement(name = "ProductDef", required = true)
    protected ProductDef productDef;

    /**
     * Gets the value of the productDef property.
     *
     * @return possible object is
     * {@link ProductDef }
     */
    public ProductDef getProductDef() {
        return productDef;
    }

    /**
     * Sets the value of the productDef property.
     *
     * @param value allowed object is
     *              {@link ProductDef }
     */
    public void setProductDef(ProductDef value) {
        this.productDef = value;
    }

}
