package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FileConversionTask complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FileConversionTask">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.caltelix.com/XCI/settings/admin}BatchWithTargetAndResource">
 *       &lt;attribute name="inputType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="outputType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="onlyConvert" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="acceptList" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileConversionTask")
public class FileConversionTask
    extends BatchWithTargetAndResource
{

    /**
     * inputType and outputType are required attributes, but they stay null until set or
     * unmarshalled; nothing here checks them.
     */
    @XmlAttribute(name = "inputType", required = true)
    protected String inputType;
    @XmlAttribute(name = "outputType", required = true)
    protected String outputType;
    /**
     * onlyConvert and acceptList are nullable so that an absent attribute is not written back; the
     * getters apply the schema defaults.
     */
    @XmlAttribute(name = "onlyConvert")
    protected Boolean onlyConvert;
    @XmlAttribute(name = "acceptList")
    protected Boolean acceptList;

    /**
     * Gets the value of the inputType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInputType() {
        return inputType;
    }

    /**
     * Sets the value of the inputType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInputType(String value) {
        this.inputType = value;
    }

    /**
     * Gets the value of the outputType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOutputType() {
        return outputType;
    }

    /**
     * Sets the value of the outputType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOutputType(String value) {
        this.outputType = value;
    }

    /**
     * Gets the value of the onlyConvert property.
     * 
     */
    public boolean isOnlyConvert() {
        // An absent onlyConvert is treated as false, matching DEFAULT_ONLYCONVERT.
        if (onlyConvert == null) {
            return false;
        } else {
            return onlyConvert;
        }
    }

    /**
     * Sets the value of the onlyConvert property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOnlyConvert(Boolean value) {
        this.onlyConvert = value;
    }

    /**
     * Gets the value of the acceptList property.
     * 
     */
    public boolean isAcceptList() {
        // An absent acceptList is treated as true, so only an explicit false turns it off.
        if (acceptList == null) {
            return true;
        } else {
            return acceptList;
        }
    }

    /**
     * Sets the value of the acceptList property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAcceptList(Boolean value) {
        this.acceptList = value;
    }

    /**
     * These constants are not read by the getters, which use the literals false and true; changing
     * them alone has no effect.
     */
    public static final Boolean DEFAULT_ONLYCONVERT = false;
    public static final Boolean DEFAULT_ACCEPTLIST = true;

}
