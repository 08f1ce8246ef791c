package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for FileConversion complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FileConversion">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="InstallationList">
 *           &lt;complexType>...&lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="ConversionTaskDefinitions">
 *           &lt;complexType>...&lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileConversion", propOrder = {

})
public class FileConversion {

    // Both children are required by the schema but start as null; callers must set them before
    // marshalling a complete document.
    @XmlElement(name = "InstallationList", required = true)
    protected FileConversion.InstallationList installationList;
    @XmlElement(name = "ConversionTaskDefinitions", required = true)
    protected FileConversion.ConversionTaskDefinitions conversionTaskDefinitions;

    /**
     * Gets the value of the installationList property.
     * 
     * @return
     *     possible object is
     *     {@link FileConversion.InstallationList }
     *     
     */
    public FileConversion.InstallationList getInstallationList() {
        return installationList;
    }

    /**
     * Sets the value of the installationList property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileConversion.InstallationList }
     *     
     */
    public void setInstallationList(FileConversion.InstallationList value) {
        this.installationList = value;
    }

    /**
     * Gets the value of the conversionTaskDefinitions property.
     * 
     * @return
     *     possible object is
     *     {@link FileConversion.ConversionTaskDefinitions }
     *     
     */
    public FileConversion.ConversionTaskDefinitions getConversionTaskDefinitions() {
        return conversionTaskDefinitions;
    }

    /**
     * Sets the value of the conversionTaskDefinitions property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileConversion.ConversionTaskDefinitions }
     *     
     */
    public void setConversionTaskDefinitions(FileConversion.ConversionTaskDefinitions value) {
        this.conversionTaskDefinitions = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Installation" maxOccurs="unbounded">
     *           &lt;complexType>...&lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "installation"
    })
    public static class InstallationList {

        // Unmarshalling fills this list directly; it may stay null until getInstallation is first
        // called.
        @XmlElement(name = "Installation", required = true)
        protected List<FileConversion.InstallationList.Installation> installation;

        /**
         * Gets the value of the installation property.
         */
        public List<FileConversion.InstallationList.Installation> getInstallation() {
            // The list is created lazily so callers can always add to the returned live list.
            // There is no setter, so changes go through this reference.
            if (installation == null) {
                installation = new ArrayList<FileConversion.InstallationList.Installation>();
            }
            return this.installation;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{http://www.caltelix.com/XCI/settings/admin}BatchInstallation">
         *       &lt;sequence>
         *         &lt;element name="ConversionCommand" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *       &lt;/sequence>
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "conversionCommand"
        })
        public static class Installation
            extends BatchInstallation
        {

            // Required in the schema, but null until it is set; the other fields come from
            // BatchInstallation.
            @XmlElement(name = "ConversionCommand", required = true)
            protected String conversionCommand;

            /**
             * Gets the value of the conversionCommand property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getConversionCommand() {
                return conversionCommand;
            }

            /**
             * Sets the value of the conversionCommand property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setConversionCommand(String value) {
                this.conversionCommand = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;choice maxOccurs="unbounded">
     *         &lt;element ref="{http://www.caltelix.com/XCI/settings/admin}ConversionTask"/>
     *         &lt;element ref="{http://www.caltelix.com/XCI/settings/admin}ConversionTaskPowerBy"/>
     *       &lt;/choice>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "conversionTaskOrConversionTaskPowerBy"
    })
    public static class ConversionTaskDefinitions {

        // One list keeps both element names in document order. Each JAXBElement's name tells a
        // ConversionTask apart from a ConversionTaskPowerBy, although both wrap a
        // FileConversionTask.
        @XmlElementRefs({
            // type = JAXBElement.class means the element name is kept on each entry. Adding a bare
            // FileConversionTask would lose which of the two names to write.
            @XmlElementRef(name = "ConversionTask", namespace = "http://www.caltelix.com/XCI/settings/admin", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "ConversionTaskPowerBy", namespace = "http://www.caltelix.com/XCI/settings/admin", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<FileConversionTask>> conversionTaskOrConversionTaskPowerBy;

        /**
         * Gets the value of the conversionTaskOrConversionTaskPowerBy property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the conversionTaskOrConversionTaskPowerBy property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getConversionTaskOrConversionTaskPowerBy().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link FileConversionTask }{@code >}
         * 
         */
        public List<JAXBElement<FileConversionTask>> getConversionTaskOrConversionTaskPowerBy() {
            // The list is created on first access so the getter never returns null. With no
            // setter, this returned live list is the only way to change the contents.
            if (conversionTaskOrConversionTaskPowerBy == null) {
                conversionTaskOrConversionTaskPowerBy = new ArrayList<JAXBElement<FileConversionTask>>();
            }
            return this.conversionTaskOrConversionTaskPowerBy;
        }

    }

}
