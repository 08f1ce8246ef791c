package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileConversionCommandInfo", propOrder = {
    "conversionCommand"
})
@XmlSeeAlso({
    Conversion.FileConversion.SingleFileConversionCommand.class,
    Conversion.FileConversion.FileConversionCommand.class
})
public class FileConversionCommandInfo {

    // A repeated element: each ConversionCommand becomes one entry, kept in document order.
    // required = true does not stop the list from being empty when no schema validates the input.
    @XmlElement(name = "ConversionCommand", required = true)
    protected List<FileConversionCommandDefinition> conversionCommand;

    /**
     * Gets the value of the conversionCommand property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the conversionCommand property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConversionCommand().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FileConversionCommandDefinition }
     * 
     * 
     */
    public List<FileConversionCommandDefinition> getConversionCommand() {
        // The list is created on first access, so this getter never returns null even when no
        // element was read. Callers change the list in place because there is no setter.
        if (conversionCommand == null) {
            conversionCommand = new ArrayList<FileConversionCommandDefinition>();
        }
        return this.conversionCommand;
    }

}
