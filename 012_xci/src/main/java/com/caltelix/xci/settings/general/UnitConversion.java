/*
 * A named linear conversion read by JAXB from three attributes. The class only stores the values,
 * and callers apply value * multiplier + offset themselves.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A named linear unit conversion: converted value = value * multiplier + offset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnitConversion")
public class UnitConversion {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Boxed Double, so a missing attribute without validation gives null, and unboxing it in
     * arithmetic throws NullPointerException. Example: multiplier 1.8 and offset 32 turn 100 into
     * 100 * 1.8 + 32 = 212.
     */
    @XmlAttribute(name = "multiplier", required = true)
    protected Double multiplier;
    /**
     * Also required. For a pure scale such as multiplier 25.4 the offset is 0, so 2 becomes 50.8.
     */
    @XmlAttribute(name = "offset", required = true)
    protected Double offset;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(Double value) {
        this.multiplier = value;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double value) {
        this.offset = value;
    }
}
