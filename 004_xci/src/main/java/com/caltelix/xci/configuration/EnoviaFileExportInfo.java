/*
 * Holds the JAXB-bound file-export settings read from XML: start path and environment entries, a
 * server URL, credentials, a security context, a batch inactivity timeout, and four optional
 * nested option groups. Each field maps to one child element, and any element that is absent
 * leaves its field null. The class does no validation or defaulting of its own, so any code
 * reading these values must handle null itself. Nested static classes describe the option groups,
 * and the nested Password type carries the password text together with a plaintext flag.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigInteger;

/**
 * Field access means JAXB reads and writes the protected fields directly, so the getters and
 * setters are bypassed during binding and any logic added to them would not run on unmarshalling.
 * The empty propOrder lets the child elements appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaFileExportInfo", propOrder = {

})
@XmlSeeAlso({
        // Listing these two classes here adds them to the JAXB context whenever this class is
        // bound, so they can be unmarshalled without being registered separately.
        Enovia.FileExport.class,
        Enovia.FileExportProcessing.FileExportCommand.class
})
public class EnoviaFileExportInfo {

    // required = true only shapes a generated schema. Unmarshalling without schema validation
    // still leaves the field null when the element is missing, so callers cannot count on it being
    // set.
    @XmlElement(name = "CatStartPath", required = true)
    protected String catStartPath;
    @XmlElement(name = "CatStartEnv", required = true)
    protected String catStartEnv;
    // This element is optional, unlike the two before it, and stays null when it is left out.
    @XmlElement(name = "CatStartDirEnv")
    protected String catStartDirEnv;

    // anyURI is only a schema type hint. The value is kept as an unparsed String, so a malformed
    // URL is not caught here.
    @XmlElement(name = "ServerUrl")
    @XmlSchemaType(name = "anyURI")
    protected String serverUrl;
    @XmlElement(name = "Environment")
    protected String environment;
    @XmlElement(name = "Username", required = true)
    protected String username;
    // This is the nested Password type with its own plaintext attribute, not a plain String.
    @XmlElement(name = "Password", required = true)
    protected Password password;
    @XmlElement(name = "SecurityCtx")
    protected String securityCtx;
    // positiveInteger is declared only for the schema. The setter accepts zero, negative values or
    // null, and a BigInteger can exceed the int and long ranges, so callers converting it must
    // check its bounds.
    @XmlElement(name = "BatchInactivityTimeout")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger batchInactivityTimeout;
    // Each of the four option groups is null when its element is absent. A present but empty
    // element yields an instance whose fields are all null.
    @XmlElement(name = "DownwardCompatibility")
    protected DownwardCompatibility downwardCompatibility;
    @XmlElement(name = "DataExchangePLMBatch")
    protected DataExchangePLMBatch dataExchangePLMBatch;
    @XmlElement(name = "PLMPrintBatch")
    protected PLMPrintBatch plmPrintBatch;
    @XmlElement(name = "Export3DXML")
    protected Export3DXML export3DXML;

    public String getCatStartPath() {
        return catStartPath;
    }

    public void setCatStartPath(String value) {
        this.catStartPath = value;
    }

    public String getCatStartEnv() {
        return catStartEnv;
    }

    public void setCatStartEnv(String value) {
        this.catStartEnv = value;
    }

    public String getCatStartDirEnv() {
        return catStartDirEnv;
    }

    public void setCatStartDirEnv(String value) {
        this.catStartDirEnv = value;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String value) {
        this.serverUrl = value;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String value) {
        this.environment = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    // Returns the held object itself, so changing its content or flag changes this configuration.
    public Password getPassword() {
        return password;
    }

    public void setPassword(Password value) {
        this.password = value;
    }

    public String getSecurityCtx() {
        return securityCtx;
    }

    public void setSecurityCtx(String value) {
        this.securityCtx = value;
    }

    public BigInteger getBatchInactivityTimeout() {
        return batchInactivityTimeout;
    }

    public void setBatchInactivityTimeout(BigInteger value) {
        this.batchInactivityTimeout = value;
    }

    public DownwardCompatibility getDownwardCompatibility() {
        return downwardCompatibility;
    }

    public void setDownwardCompatibility(DownwardCompatibility value) {
        this.downwardCompatibility = value;
    }

    public DataExchangePLMBatch getDataExchangePLMBatch() {
        return dataExchangePLMBatch;
    }

    public void setDataExchangePLMBatch(DataExchangePLMBatch value) {
        this.dataExchangePLMBatch = value;
    }

    public PLMPrintBatch getPLMPrintBatch() {
        return plmPrintBatch;
    }

    public void setPLMPrintBatch(PLMPrintBatch value) {
        this.plmPrintBatch = value;
    }

    public Export3DXML getExport3DXML() {
        return export3DXML;
    }

    public void setExport3DXML(Export3DXML value) {
        this.export3DXML = value;
    }

    // Anonymous type (empty name), bound only as the DataExchangePLMBatch child. Its two settings
    // may come in either order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class DataExchangePLMBatch {

        // Null when the element is absent. As with the batch timeout, the positiveInteger rule is
        // not enforced by the setter.
        @XmlElement(name = "MaxXCadBatchObjects")
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger maxXCadBatchObjects;
        // Kept as one raw string. How its characters are split or matched is left to the code that
        // reads this value.
        @XmlElement(name = "XCadInvalidCharacters")
        protected String xCadInvalidCharacters;

        public BigInteger getMaxXCadBatchObjects() {
            return maxXCadBatchObjects;
        }

        public void setMaxXCadBatchObjects(BigInteger value) {
            this.maxXCadBatchObjects = value;
        }

        public String getXCadInvalidCharacters() {
            return xCadInvalidCharacters;
        }

        public void setXCadInvalidCharacters(String value) {
            this.xCadInvalidCharacters = value;
        }

    }

    // Groups nine optional settings, all Strings except two Booleans, and each is null when its
    // element is absent.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class DownwardCompatibility {

        @XmlElement(name = "Format")
        protected String format;
        @XmlElement(name = "GeometryType3D")
        protected String geometryType3D;
        @XmlElement(name = "TemplateCATPart")
        protected String templateCATPart;
        @XmlElement(name = "DwcMapping")
        protected String dwcMapping;
        @XmlElement(name = "RetryGeometryExport")
        protected Boolean retryGeometryExport;
        @XmlElement(name = "JTV5")
        protected String jtv5;
        @XmlElement(name = "JT_ContinueOnError")
        protected Boolean jtContinueOnError;
        @XmlElement(name = "CreateJtForClass")
        protected String createJtForClass;
        @XmlElement(name = "CATFileFormatForJt")
        protected String catFileFormatForJt;

        public String getFormat() {
            return format;
        }

        public void setFormat(String value) {
            this.format = value;
        }

        public String getGeometryType3D() {
            return geometryType3D;
        }

        public void setGeometryType3D(String value) {
            this.geometryType3D = value;
        }

        public String getTemplateCATPart() {
            return templateCATPart;
        }

        public void setTemplateCATPart(String value) {
            this.templateCATPart = value;
        }

        public String getDwcMapping() {
            return dwcMapping;
        }

        public void setDwcMapping(String value) {
            this.dwcMapping = value;
        }

        // Returns the Boolean wrapper, not a primitive. An absent element gives null rather than
        // false, unlike Password.isPlaintext, so unboxing the result directly in a condition
        // throws a NullPointerException.
        public Boolean isRetryGeometryExport() {
            return retryGeometryExport;
        }

        public void setRetryGeometryExport(Boolean value) {
            this.retryGeometryExport = value;
        }

        public String getJTV5() {
            return jtv5;
        }

        public void setJTV5(String value) {
            this.jtv5 = value;
        }

        // Same null rule as isRetryGeometryExport: an absent JT_ContinueOnError element yields
        // null, not false.
        public Boolean isJTContinueOnError() {
            return jtContinueOnError;
        }

        public void setJTContinueOnError(Boolean value) {
            this.jtContinueOnError = value;
        }

        public String getCreateJtForClass() {
            return createJtForClass;
        }

        public void setCreateJtForClass(String value) {
            this.createJtForClass = value;
        }

        public String getCATFileFormatForJt() {
            return catFileFormatForJt;
        }

        public void setCATFileFormatForJt(String value) {
            this.catFileFormatForJt = value;
        }

    }

    // Ten optional settings, all held as raw Strings, including PropagateDepth and
    // WithoutWireFrame. Parsing and checking their values falls to the code that reads them.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Export3DXML {

        @XmlElement(name = "RepresentationExport")
        protected String representationExport;
        @XmlElement(name = "Mode")
        protected String mode;
        // This is separate from the Format element in DownwardCompatibility, because each one is
        // scoped to its own enclosing group element.
        @XmlElement(name = "Format")
        protected String format;
        @XmlElement(name = "PropagateDepth")
        protected String propagateDepth;
        @XmlElement(name = "WithoutWireFrame")
        protected String withoutWireFrame;
        @XmlElement(name = "SendConfiguration")
        protected String sendConfiguration;
        @XmlElement(name = "LibraryContent")
        protected String libraryContent;
        @XmlElement(name = "ExportSplit")
        protected String exportSplit;
        @XmlElement(name = "CompatibilityMode")
        protected String compatibilityMode;
        @XmlElement(name = "CompatibilityLevel")
        protected String compatibilityLevel;

        public String getRepresentationExport() {
            return representationExport;
        }

        public void setRepresentationExport(String value) {
            this.representationExport = value;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String value) {
            this.mode = value;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String value) {
            this.format = value;
        }

        public String getPropagateDepth() {
            return propagateDepth;
        }

        public void setPropagateDepth(String value) {
            this.propagateDepth = value;
        }

        public String getWithoutWireFrame() {
            return withoutWireFrame;
        }

        public void setWithoutWireFrame(String value) {
            this.withoutWireFrame = value;
        }

        public String getSendConfiguration() {
            return sendConfiguration;
        }

        public void setSendConfiguration(String value) {
            this.sendConfiguration = value;
        }

        public String getLibraryContent() {
            return libraryContent;
        }

        public void setLibraryContent(String value) {
            this.libraryContent = value;
        }

        public String getExportSplit() {
            return exportSplit;
        }

        public void setExportSplit(String value) {
            this.exportSplit = value;
        }

        public String getCompatibilityMode() {
            return compatibilityMode;
        }

        public void setCompatibilityMode(String value) {
            this.compatibilityMode = value;
        }

        public String getCompatibilityLevel() {
            return compatibilityLevel;
        }

        public void setCompatibilityLevel(String value) {
            this.compatibilityLevel = value;
        }

    }

    // A single optional setting. The whole group is null on the parent when the PLMPrintBatch
    // element is missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class PLMPrintBatch {

        @XmlElement(name = "PrintTemplate")
        protected String printTemplate;

        public String getPrintTemplate() {
            return printTemplate;
        }

        public void setPrintTemplate(String value) {
            this.printTemplate = value;
        }

    }

    // Maps an element whose text is the password content and whose optional plaintext attribute
    // flags the form of that text. propOrder lists only content because attributes take no part in
    // element ordering.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"content"})
    public static class Password {

        // Holds the text of the Password element itself, not the text of a child element.
        @XmlValue
        protected String content;
        @XmlAttribute(name = "plaintext")
        protected Boolean plaintext;

        public String getContent() {
            return content;
        }

        public void setContent(String value) {
            this.content = value;
        }

        // A missing attribute means false. For a Password element with no plaintext attribute the
        // field stays null and this returns false; only plaintext="true" returns true.
        public boolean isPlaintext() {
            if (plaintext == null) {
                return false;
            } else {
                return plaintext;
            }
        }

        // Passing null restores the absent state, which isPlaintext again reports as false, and
        // leaves the attribute out when marshalling.
        public void setPlaintext(Boolean value) {
            this.plaintext = value;
        }

    }

}
