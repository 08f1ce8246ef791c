package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Command is the only child element, so propOrder lists just it; the three settings are XML
 * attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileConversionCommandDefinition", propOrder = {
    "command"
})
public class FileConversionCommandDefinition {

    // The command text is required only when a schema validates the input; otherwise it may be
    // null.
    @XmlElement(name = "Command", required = true)
    protected String command;
    // Optional attributes; the getters return null when they are missing.
    @XmlAttribute(name = "inputtype")
    protected String inputtype;
    @XmlAttribute(name = "outputtype")
    protected String outputtype;
    // A Boolean so an absent attribute is null; isOnlyconvert reports null as false.
    @XmlAttribute(name = "onlyconvert")
    protected Boolean onlyconvert;

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the inputtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInputtype() {
        return inputtype;
    }

    /**
     * Sets the value of the inputtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInputtype(String value) {
        this.inputtype = value;
    }

    /**
     * Gets the value of the outputtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputtype() {
        return outputtype;
    }

    /**
     * Sets the value of the outputtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputtype(String value) {
        this.outputtype = value;
    }

    /**
     * Gets the value of the onlyconvert property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isOnlyconvert() {
        // A missing onlyconvert attribute behaves like false.
        if (onlyconvert == null) {
            return false;
        } else {
            return onlyconvert;
        }
    }

    /**
     * Sets the value of the onlyconvert property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOnlyconvert(Boolean value) {
        this.onlyconvert = value;
    }

}
