/*
 * Binds a batch step with optional targets, a timeout and a resource attribute; FileConversionTask
 * extends it, and child elements may come in any order.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchWithTargetAndResource", propOrder = {

})
@XmlSeeAlso({
    FileConversionTask.class
})
public class BatchWithTargetAndResource {

    @XmlElement(name = "Target")
    protected BatchTargetDefinition target;
    // Stays at 0 through the field initializer when Timeout is absent. An xs:unsignedInt can
    // exceed the range of int, hence the Long.
    @XmlElement(name = "Timeout", defaultValue = "0")
    @XmlSchemaType(name = "unsignedInt")
    protected Long timeout = DEFAULT_TIMEOUT;
    // Optional; null when the attribute is left out.
    @XmlAttribute(name = "resource")
    protected String resource;

    public final static Long DEFAULT_TIMEOUT = 0L;

    public BatchTargetDefinition getTarget() {
        return target;
    }

    public void setTarget(BatchTargetDefinition value) {
        this.target = value;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long value) {
        this.timeout = value;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String value) {
        this.resource = value;
    }
}
