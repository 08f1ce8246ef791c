package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for TSI3DXBatch complex type. 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSI3DXBatch", propOrder = { })
public class TSI3DXBatch 
{
    
    // The only element marked required. Every other section stays null when its element is absent,
    // so callers must null-check each one before use.
    @XmlElement(name = "InstallationList", required = true)
    protected TSI3DXBatch.InstallationList installationList;
    // Null when the Cloc element is absent. Its defaults only apply once an instance exists.
    @XmlElement(name = "Cloc")
    protected TSI3DXBatch.Cloc cloc;
    // Several sections share BatchWithTargetAndResource. They differ only by element name, so the
    // getter used, not the object's type, tells which operation a value belongs to.
    @XmlElement(name = "EffectivityExport")
    protected BatchWithTargetAndResource effectivityExport;
    @XmlElement(name = "FileExport")
    protected TSI3DXBatch.FileExport fileExport;
    @XmlElement(name = "FolderExport")
    protected BatchWithTargetAndResource folderExport;
    @XmlElement(name = "FolderImport")
    protected BatchWithTargetAndResource folderImport;
    @XmlElement(name = "MappingInfo")
    protected TSI3DXBatch.MappingInfo mappingInfo;
    @XmlElement(name = "Revise")
    protected BatchWithTargetAndResource revise;
    @XmlElement(name = "SetFilter")
    protected BatchWithTargetAndResource setFilter;
    // Getter and setter names use XPDM in upper case (getXPDMExport), not the field's camel case.
    // Reflection or bean tools that derive property names from the field name will not match them.
    @XmlElement(name = "XPDMExport")
    protected TSI3DXBatch.XPDMExport xpdmExport;
    @XmlElement(name = "XPDMImport")
    protected TSI3DXBatch.XPDMImport xpdmImport;

    /**
     * Gets the value of the installationList property.
     *
     * @return possible object is {@link InstallationList }
     *
     */
    public InstallationList getInstallationList() {
        return installationList;
    }

    /**
     * Sets the value of the installationList property.
     *
     * @param value allowed object is {@link InstallationList }
     *
     */
    public void setInstallationList(InstallationList value) {
        this.installationList = value;
    }

    /**
     * Gets the value of the cloc property.
     *
     * @return possible object is {@link Cloc }
     *
     */
    public Cloc getCloc() {
        return cloc;
    }

    /**
     * Sets the value of the cloc property.
     *
     * @param value allowed object is {@link Cloc }
     *
     */
    public void setCloc(Cloc value) {
        this.cloc = value;
    }

    /**
     * Gets the value of the effectivityExport property.
     *
     * @return possible object is {@link BatchWithTargetAndResource }
     *
     */
    public BatchWithTargetAndResource getEffectivityExport() {
        return effectivityExport;
    }

    /**
     * Sets the value of the effectivityExport property.
     *
     * @param value allowed object is {@link BatchWithTargetAndResource }
     *
     */
    public void setEffectivityExport(BatchWithTargetAndResource value) {
        this.effectivityExport = value;
    }

    /**
     * Gets the value of the fileExport property.
     *
     * @return possible object is {@link FileExport }
     *
     */
    public FileExport getFileExport() {
        return fileExport;
    }

    /**
     * Sets the value of the fileExport property.
     *
     * @param value allowed object is {@link FileExport }
     *
     */
    public void setFileExport(FileExport value) {
        this.fileExport = value;
    }

    /**
     * Gets the value of the folderExport property.
     *
     * @return possible object is {@link BatchWithTargetAndResource }
     *
     */
    public BatchWithTargetAndResource getFolderExport() {
        return folderExport;
    }

    /**
     * Sets the value of the folderExport property.
     *
     * @param value allowed object is {@link BatchWithTargetAndResource }
     *
     */
    public void setFolderExport(BatchWithTargetAndResource value) {
        this.folderExport = value;
    }

    /**
     * Gets the value of the folderImport property.
     *
     * @return possible object is {@link BatchWithTargetAndResource }
     *
     */
    public BatchWithTargetAndResource getFolderImport() {
        return folderImport;
    }

    /**
     * Sets the value of the folderImport property.
     *
     * @param value allowed object is {@link BatchWithTargetAndResource }
     *
     */
    public void setFolderImport(BatchWithTargetAndResource value) {
        this.folderImport = value;
    }

    /**
     * Gets the value of the mappingInfo property.
     *
     * @return possible object is {@link MappingInfo }
     *
     */
    public MappingInfo getMappingInfo() {
        return mappingInfo;
    }

    /**
     * Sets the value of the mappingInfo property.
     *
     * @param value allowed object is {@link MappingInfo }
     *
     */
    public void setMappingInfo(MappingInfo value) {
        this.mappingInfo = value;
    }

    /**
     * Gets the value of the revise property.
     *
     * @return possible object is {@link BatchWithTargetAndResource }
     *
     */
    public BatchWithTargetAndResource getRevise() {
        return revise;
    }

    /**
     * Sets the value of the revise property.
     *
     * @param value allowed object is {@link BatchWithTargetAndResource }
     *
     */
    public void setRevise(BatchWithTargetAndResource value) {
        this.revise = value;
    }

    /**
     * Gets the value of the setFilter property.
     *
     * @return possible object is {@link BatchWithTargetAndResource }
     *
     */
    public BatchWithTargetAndResource getSetFilter() {
        return setFilter;
    }

    /**
     * Sets the value of the setFilter property.
     *
     * @param value allowed object is {@link BatchWithTargetAndResource }
     *
     */
    public void setSetFilter(BatchWithTargetAndResource value) {
        this.setFilter = value;
    }

    /**
     * Gets the value of the xpdmExport property.
     *
     * @return possible object is {@link XPDMExport }
     *
     */
    public XPDMExport getXPDMExport() {
        return xpdmExport;
    }

    /**
     * Sets the value of the xpdmExport property.
     *
     * @param value allowed object is {@link XPDMExport }
     *
     */
    public void setXPDMExport(XPDMExport value) {
        this.xpdmExport = value;
    }

    /**
     * Gets the value of the xpdmImport property.
     *
     * @return possible object is {@link XPDMImport }
     *
     */
    public XPDMImport getXPDMImport() {
        return xpdmImport;
    }

    /**
     * Sets the value of the xpdmImport property.
     *
     * @param value allowed object is {@link XPDMImport }
     *
     */
    public void setXPDMImport(XPDMImport value) {
        this.xpdmImport = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "target", "contextName", "timeout"
    })
    public static class Cloc extends BatchWithResource 
    {
        
        @XmlElement(name = "Target")
        protected BatchTargetDefinition target;
        // The initializer and defaultValue both give "XPDM" but cover different cases. The
        // initializer applies when the element is absent. The annotation's default applies when
        // the element is present but empty. Keep both equal to DEFAULT_CONTEXTNAME.
        @XmlElement(name = "ContextName", defaultValue = "XPDM")
        protected String contextName = "XPDM";
        // The schema type unsignedInt spans 0 to 4294967295, which does not fit in an int, hence
        // Long. The setter does not enforce that range, so callers must keep values in it for the
        // output to validate.
        @XmlElement(name = "Timeout", defaultValue = "0")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout = 0L;
        
        // These constants mirror the field initializers and annotation defaults. Change all three
        // together, or "reset to default" logic will disagree with what parsing produces.
        public static final String DEFAULT_CONTEXTNAME = "XPDM";
        // A boxed Long: compare with equals, not ==, so the result does not depend on boxing
        // caching.
        public static final Long DEFAULT_TIMEOUT = 0L;

        /**
         * Gets the value of the target property.
         *
         * @return possible object is {@link BatchTargetDefinition }
         *
         */
        public BatchTargetDefinition getTarget() {
            return target;
        }

        /**
         * Sets the value of the target property.
         *
         * @param value allowed object is {@link BatchTargetDefinition }
         *
         */
        public void setTarget(BatchTargetDefinition value) {
            this.target = value;
        }

        /**
         * Gets the value of the contextName property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getContextName() {
            return contextName;
        }

        /**
         * Sets the value of the contextName property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setContextName(String value) {
            this.contextName = value;
        }

        /**
         * Gets the value of the timeout property.
         *
         * @return possible object is {@link Long }
         *
         */
        public Long getTimeout() {
            // Starts as 0 on a new instance, but it may be null after setTimeout(null). Unboxing
            // then throws NullPointerException.
            return timeout;
        }

        /**
         * Sets the value of the timeout property.
         *
         * @param value allowed object is {@link Long }
         *
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "target", "batchInactivityTimeout", "downwardCompatibility",
            "dataExchangePLMBatch", "export3DXML", "timeout"
    })
    public static class FileExport extends BatchWithResource 
    {
        
        @XmlElement(name = "Target")
        protected BatchTargetDefinition target;
        // Same unsignedInt rule as timeout: 0 to 4294967295, with no range check on set. The
        // initializer and defaultValue cover the absent and empty cases respectively.
        @XmlElement(name = "BatchInactivityTimeout", defaultValue = "0")
        @XmlSchemaType(name = "unsignedInt")
        protected Long batchInactivityTimeout = 0L;
        // The three nested sections below stay null unless their elements are present or they are
        // set explicitly.
        @XmlElement(name = "DownwardCompatibility")
        protected TSI3DXBatch.FileExport.DownwardCompatibility downwardCompatibility;
        @XmlElement(name = "DataExchangePLMBatch")
        protected TSI3DXBatch.FileExport.DataExchangePLMBatch dataExchangePLMBatch;
        @XmlElement(name = "Export3DXML")
        protected TSI3DXBatch.FileExport.Export3DXML export3DXML;
        @XmlElement(name = "Timeout", defaultValue = "0")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout = 0L;
        
        // Must stay equal to the initializers of batchInactivityTimeout and timeout and to their
        // annotation defaults.
        public static final Long DEFAULT_BATCHINACTIVITYTIMEOUT = 0L;
        public static final Long DEFAULT_TIMEOUT = 0L;

        /**
         * Gets the value of the target property.
         *
         * @return possible object is {@link BatchTargetDefinition }
         *
         */
        public BatchTargetDefinition getTarget() {
            return target;
        }

        /**
         * Sets the value of the target property.
         *
         * @param value allowed object is {@link BatchTargetDefinition }
         *
         */
        public void setTarget(BatchTargetDefinition value) {
            this.target = value;
        }

        /**
         * Gets the value of the batchInactivityTimeout property.
         *
         * @return possible object is {@link Long }
         *
         */
        public Long getBatchInactivityTimeout() {
            // May be null if it was set to null. Callers that unbox it need a null check.
            return batchInactivityTimeout;
        }

        /**
         * Sets the value of the batchInactivityTimeout property.
         *
         * @param value allowed object is {@link Long }
         *
         */
        public void setBatchInactivityTimeout(Long value) {
            this.batchInactivityTimeout = value;
        }

        /**
         * Gets the value of the downwardCompatibility property.
         *
         * @return possible object is {@link TSI3DXBatch.FileExport.DownwardCompatibility }
         *
         */
        public TSI3DXBatch.FileExport.DownwardCompatibility getDownwardCompatibility() {
            return downwardCompatibility;
        }

        /**
         * Sets the value of the downwardCompatibility property.
         *
         * @param value allowed object is {@link TSI3DXBatch.FileExport.DownwardCompatibility }
         *
         */
        public void setDownwardCompatibility(TSI3DXBatch.FileExport.DownwardCompatibility value) {
            this.downwardCompatibility = value;
        }

        /**
         * Gets the value of the dataExchangePLMBatch property.
         *
         * @return possible object is {@link TSI3DXBatch.FileExport.DataExchangePLMBatch }
         *
         */
        public TSI3DXBatch.FileExport.DataExchangePLMBatch getDataExchangePLMBatch() {
            return dataExchangePLMBatch;
        }

        /**
         * Sets the value of the dataExchangePLMBatch property.
         *
         * @param value allowed object is {@link TSI3DXBatch.FileExport.DataExchangePLMBatch }
         *
         */
        public void setDataExchangePLMBatch(TSI3DXBatch.FileExport.DataExchangePLMBatch value) {
            this.dataExchangePLMBatch = value;
        }

        /**
         * Gets the value of the export3DXML property.
         *
         * @return possible object is {@link TSI3DXBatch.FileExport.Export3DXML }
         *
         */
        public TSI3DXBatch.FileExport.Export3DXML getExport3DXML() {
            return export3DXML;
        }

        /**
         * Sets the value of the export3DXML property.
         *
         * @param value allowed object is {@link TSI3DXBatch.FileExport.Export3DXML }
         *
         */
        public void setExport3DXML(TSI3DXBatch.FileExport.Export3DXML value) {
            this.export3DXML = value;
        }

        /**
         * Gets the value of the timeout property.
         *
         * @return possible object is {@link Long }
         *
         */
        public Long getTimeout() {
            return timeout;
        }

        /**
         * Sets the value of the timeout property.
         *
         * @param value allowed object is {@link Long }
         *
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class DataExchangePLMBatch 
        {
            
            // positiveInteger means at least 1 with no upper bound, hence BigInteger. Zero,
            // negative values or null set through the setter are not rejected here. Null simply
            // omits the element.
            @XmlElement(name = "MaxXCadBatchObjects")
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger maxXCadBatchObjects;
            // Kept as an opaque string. Nothing in this class parses or splits it.
            @XmlElement(name = "XCadInvalidCharacters")
            protected String xCadInvalidCharacters;

            /**
             * Gets the value of the maxXCadBatchObjects property.
             *
             * @return possible object is {@link BigInteger }
             *
             */
            public BigInteger getMaxXCadBatchObjects() {
                return maxXCadBatchObjects;
            }

            /**
             * Sets the value of the maxXCadBatchObjects property.
             *
             * @param value allowed object is {@link BigInteger }
             *
             */
            public void setMaxXCadBatchObjects(BigInteger value) {
                this.maxXCadBatchObjects = value;
            }

            /**
             * Gets the value of the xCadInvalidCharacters property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getXCadInvalidCharacters() {
                return xCadInvalidCharacters;
            }

            /**
             * Sets the value of the xCadInvalidCharacters property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setXCadInvalidCharacters(String value) {
                this.xCadInvalidCharacters = value;
            }

        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class DownwardCompatibility 
        {
            
            // Required by the schema, yet the field starts as null on a new instance. Callers
            // building this object must set it before marshalling.
            @XmlElement(name = "Format", required = true)
            protected String format;
            @XmlElement(name = "GeometryType3D", required = true)
            protected String geometryType3D;
            @XmlElement(name = "TemplateCATPart")
            protected String templateCATPart;
            @XmlElement(name = "DwcMapping")
            protected String dwcMapping;
            // The initializer false covers an absent element, and defaultValue covers an empty
            // one. Both must match DEFAULT_RETRYGEOMETRYEXPORT.
            @XmlElement(name = "RetryGeometryExport", defaultValue = "false")
            protected Boolean retryGeometryExport = false;
            // The Java name drops the underscore of the element name JT_ContinueOnError. Only the
            // annotation ties the field to the XML element.
            @XmlElement(name = "JT_ContinueOnError", defaultValue = "false")
            protected Boolean jtContinueOnError = false;
            @XmlElement(name = "CreateJtForClass")
            protected String createJtForClass;
            @XmlElement(name = "CATFileFormatForJt")
            protected String catFileFormatForJt;
            
            // Boolean constants that mirror the two field initializers. Keep them in sync when
            // changing a default.
            public static final Boolean DEFAULT_RETRYGEOMETRYEXPORT = false;
            public static final Boolean DEFAULT_JTCONTINUEONERROR = false;

            /**
             * Gets the value of the format property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getFormat() {
                return format;
            }

            /**
             * Sets the value of the format property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setFormat(String value) {
                this.format = value;
            }

            /**
             * Gets the value of the geometryType3D property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getGeometryType3D() {
                return geometryType3D;
            }

            /**
             * Sets the value of the geometryType3D property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setGeometryType3D(String value) {
                this.geometryType3D = value;
            }

            /**
             * Gets the value of the templateCATPart property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getTemplateCATPart() {
                return templateCATPart;
            }

            /**
             * Sets the value of the templateCATPart property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setTemplateCATPart(String value) {
                this.templateCATPart = value;
            }

            /**
             * Gets the value of the dwcMapping property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getDwcMapping() {
                return dwcMapping;
            }

            /**
             * Sets the value of the dwcMapping property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setDwcMapping(String value) {
                this.dwcMapping = value;
            }

            /**
             * Gets the value of the retryGeometryExport property.
             *
             * @return possible object is {@link Boolean }
             *
             */
            public Boolean isRetryGeometryExport() {
                // The getter has the "is" prefix but returns a boxed Boolean. It can return null
                // after setRetryGeometryExport(null), and using it directly in a condition then
                // throws NullPointerException.
                return retryGeometryExport;
            }

            /**
             * Sets the value of the retryGeometryExport property.
             *
             * @param value allowed object is {@link Boolean }
             *
             */
            public void setRetryGeometryExport(Boolean value) {
                this.retryGeometryExport = value;
            }

            /**
             * Gets the value of the jtContinueOnError property.
             *
             * @return possible object is {@link Boolean }
             *
             */
            public Boolean isJTContinueOnError() {
                // Same null caveat as isRetryGeometryExport. The accessor names use "JT" in upper
                // case rather than the field's "jt".
                return jtContinueOnError;
            }

            /**
             * Sets the value of the jtContinueOnError property.
             *
             * @param value allowed object is {@link Boolean }
             *
             */
            public void setJTContinueOnError(Boolean value) {
                this.jtContinueOnError = value;
            }

            /**
             * Gets the value of the createJtForClass property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCreateJtForClass() {
                return createJtForClass;
            }

            /**
             * Sets the value of the createJtForClass property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCreateJtForClass(String value) {
                this.createJtForClass = value;
            }

            /**
             * Gets the value of the catFileFormatForJt property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCATFileFormatForJt() {
                return catFileFormatForJt;
            }

            /**
             * Sets the value of the catFileFormatForJt property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCATFileFormatForJt(String value) {
                this.catFileFormatForJt = value;
            }

        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class Export3DXML 
        {
            
            @XmlElement(name = "RepresentationExport")
            protected String representationExport;
            @XmlElement(name = "Mode")
            protected String mode;
            @XmlElement(name = "Format")
            protected String format;
            // Held as a string even though the name suggests a number. Conversion and handling of
            // a non-numeric value are up to the caller.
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

            /**
             * Gets the value of the representationExport property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getRepresentationExport() {
                return representationExport;
            }

            /**
             * Sets the value of the representationExport property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setRepresentationExport(String value) {
                this.representationExport = value;
            }

            /**
             * Gets the value of the mode property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMode() {
                return mode;
            }

            /**
             * Sets the value of the mode property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setMode(String value) {
                this.mode = value;
            }

            /**
             * Gets the value of the format property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getFormat() {
                return format;
            }

            /**
             * Sets the value of the format property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setFormat(String value) {
                this.format = value;
            }

            /**
             * Gets the value of the propagateDepth property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getPropagateDepth() {
                return propagateDepth;
            }

            /**
             * Sets the value of the propagateDepth property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setPropagateDepth(String value) {
                this.propagateDepth = value;
            }

            /**
             * Gets the value of the withoutWireFrame property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getWithoutWireFrame() {
                return withoutWireFrame;
            }

            /**
             * Sets the value of the withoutWireFrame property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setWithoutWireFrame(String value) {
                this.withoutWireFrame = value;
            }

            /**
             * Gets the value of the sendConfiguration property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getSendConfiguration() {
                return sendConfiguration;
            }

            /**
             * Sets the value of the sendConfiguration property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setSendConfiguration(String value) {
                this.sendConfiguration = value;
            }

            /**
             * Gets the value of the libraryContent property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLibraryContent() {
                return libraryContent;
            }

            /**
             * Sets the value of the libraryContent property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setLibraryContent(String value) {
                this.libraryContent = value;
            }

            /**
             * Gets the value of the exportSplit property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getExportSplit() {
                return exportSplit;
            }

            /**
             * Sets the value of the exportSplit property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setExportSplit(String value) {
                this.exportSplit = value;
            }

            /**
             * Gets the value of the compatibilityMode property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCompatibilityMode() {
                return compatibilityMode;
            }

            /**
             * Sets the value of the compatibilityMode property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCompatibilityMode(String value) {
                this.compatibilityMode = value;
            }

            /**
             * Gets the value of the compatibilityLevel property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCompatibilityLevel() {
                return compatibilityLevel;
            }

            /**
             * Sets the value of the compatibilityLevel property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCompatibilityLevel(String value) {
                this.compatibilityLevel = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "installation"
    })
    public static class InstallationList 
    {
        
        // Marked required, but the list is created lazily. A new InstallationList has no
        // Installation entries until items are added through getInstallation().
        @XmlElement(name = "Installation", required = true)
        protected List<TSI3DXBatch.InstallationList.Installation> installation;
        
        /**
         * Gets the value of the installation property.
         *
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot.
         * Therefore any modification you make to the returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the installation property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getInstallation().add(newItem);
         * </pre>
         * Objects of the following type(s) are allowed in the list {@link InstallationList.Installation }
         *
         */
        public List<TSI3DXBatch.InstallationList.Installation> getInstallation() {
            // Lazily creates the list, so this getter never returns null. An empty list marshals
            // no Installation elements.
            if (installation == null) {
                installation = new ArrayList<InstallationList.Installation>();
            }
            // Returns the live list. Adding, removing or reordering through it changes what is
            // marshalled, and duplicates are kept as separate elements.
            return this.installation;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "catStartPath", "catStartEnv", "catStartDirEnv", "username", "password",
                "securityContext", "loginTicket", "jtv5", "printTemplate"
        })
        public static class Installation extends BatchInstallation 
        {
            
            // CatStartPath, CatStartEnv and CatStartDirEnv are required by the schema but null on
            // a new instance. All three must be set before marshalling for the output to validate.
            @XmlElement(name = "CatStartPath", required = true)
            protected String catStartPath;
            @XmlElement(name = "CatStartEnv", required = true)
            protected String catStartEnv;
            @XmlElement(name = "CatStartDirEnv", required = true)
            protected String catStartDirEnv;
            @XmlElement(name = "Username")
            protected String username;
            // Password and LoginTicket both use the Password type, not a plain string. Whatever
            // encoding Password applies is handled there, not in this class.
            @XmlElement(name = "Password")
            protected Password password;
            @XmlElement(name = "SecurityContext")
            protected String securityContext;
            @XmlElement(name = "LoginTicket")
            protected Password loginTicket;
            // The accessors are named getJTV5 and setJTV5 while the field is jtv5. Only the
            // annotation ties it to the element JTV5.
            @XmlElement(name = "JTV5")
            protected String jtv5;
            @XmlElement(name = "PrintTemplate")
            protected String printTemplate;

            /**
             * Gets the value of the catStartPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCatStartPath() {
                return catStartPath;
            }

            /**
             * Sets the value of the catStartPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCatStartPath(String value) {
                this.catStartPath = value;
            }

            /**
             * Gets the value of the catStartEnv property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCatStartEnv() {
                return catStartEnv;
            }

            /**
             * Sets the value of the catStartEnv property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCatStartEnv(String value) {
                this.catStartEnv = value;
            }

            /**
             * Gets the value of the catStartDirEnv property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCatStartDirEnv() {
                return catStartDirEnv;
            }

            /**
             * Sets the value of the catStartDirEnv property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCatStartDirEnv(String value) {
                this.catStartDirEnv = value;
            }

            /**
             * Gets the value of the username property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getUsername() {
                return username;
            }

            /**
             * Sets the value of the username property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setUsername(String value) {
                this.username = value;
            }

            /**
             * Gets the value of the password property.
             *
             * @return possible object is {@link Password }
             *
             */
            public Password getPassword() {
                return password;
            }

            /**
             * Sets the value of the password property.
             *
             * @param value allowed object is {@link Password }
             *
             */
            public void setPassword(Password value) {
                this.password = value;
            }

            /**
             * Gets the value of the securityContext property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getSecurityContext() {
                return securityContext;
            }

            /**
             * Sets the value of the securityContext property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setSecurityContext(String value) {
                this.securityContext = value;
            }

            /**
             * Gets the value of the loginTicket property.
             *
             * @return possible object is {@link Password }
             *
             */
            public Password getLoginTicket() {
                return loginTicket;
            }

            /**
             * Sets the value of the loginTicket property.
             *
             * @param value allowed object is {@link Password }
             *
             */
            public void setLoginTicket(Password value) {
                this.loginTicket = value;
            }

            /**
             * Gets the value of the jtv5 property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getJTV5() {
                return jtv5;
            }

            /**
             * Sets the value of the jtv5 property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setJTV5(String value) {
                this.jtv5 = value;
            }

            /**
             * Gets the value of the printTemplate property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getPrintTemplate() {
                return printTemplate;
            }

            /**
             * Sets the value of the printTemplate property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setPrintTemplate(String value) {
                this.printTemplate = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "target", "mappingInfoResult", "mappingInfoExposed", "contextName", "timeout"
    })
    public static class MappingInfo extends BatchWithResource 
    {
        
        @XmlElement(name = "Target")
        protected BatchTargetDefinition target;
        // The XML default is the literal "All", mapped to MappingInfoResultType.ALL. The enum's
        // binding must keep mapping "All" to ALL, or the empty-element default and the initializer
        // will disagree.
        @XmlElement(name = "MappingInfoResult", defaultValue = "All")
        @XmlSchemaType(name = "string")
        protected MappingInfoResultType mappingInfoResult = MappingInfoResultType.ALL;
        // The XML default is the text "TRUE", bound to an enum rather than a Boolean. Only the
        // enum's own values are accepted, and a value outside them does not unmarshal to a
        // constant.
        @XmlElement(name = "MappingInfoExposed", defaultValue = "TRUE")
        @XmlSchemaType(name = "string")
        protected MappingInfoExposedType mappingInfoExposed = MappingInfoExposedType.TRUE;
        // Same default as Cloc.contextName. The two are separate fields and constants, so changing
        // one does not change the other.
        @XmlElement(name = "ContextName", defaultValue = "XPDM")
        protected String contextName = "XPDM";
        // An unsignedInt kept as Long (0 to 4294967295), with no range check in the setter.
        @XmlElement(name = "Timeout", defaultValue = "0")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout = 0L;
        
        // These four constants must match the initializers and annotation defaults above, field
        // for field.
        public static final MappingInfoResultType DEFAULT_MAPPINGINFORESULT = MappingInfoResultType.ALL;
        public static final MappingInfoExposedType DEFAULT_MAPPINGINFOEXPOSED = MappingInfoExposedType.TRUE;
        public static final String DEFAULT_CONTEXTNAME = "XPDM";
        public static final Long DEFAULT_TIMEOUT = 0L;

        /**
         * Gets the value of the target property.
         *
         * @return possible object is {@link BatchTargetDefinition }
         *
         */
        public BatchTargetDefinition getTarget() {
            return target;
        }

        /**
         * Sets the value of the target property.
         *
         * @param value allowed object is {@link BatchTargetDefinition }
         *
         */
        public void setTarget(BatchTargetDefinition value) {
            this.target = value;
        }

        /**
         * Gets the value of the mappingInfoResult property.
         *
         * @return possible object is {@link MappingInfoResultType }
         *
         */
        public MappingInfoResultType getMappingInfoResult() {
            return mappingInfoResult;
        }

        /**
         * Sets the value of the mappingInfoResult property.
         *
         * @param value allowed object is {@link MappingInfoResultType }
         *
         */
        public void setMappingInfoResult(MappingInfoResultType value) {
            this.mappingInfoResult = value;
        }

        /**
         * Gets the value of the mappingInfoExposed property.
         *
         * @return possible object is {@link MappingInfoExposedType }
         *
         */
        public MappingInfoExposedType getMappingInfoExposed() {
            // Can be null after setMappingInfoExposed(null), even though a new instance starts at
            // TRUE.
            return mappingInfoExposed;
        }

        /**
         * Sets the value of the mappingInfoExposed property.
         *
         * @param value allowed object is {@link MappingInfoExposedType }
         *
         */
        public void setMappingInfoExposed(MappingInfoExposedType value) {
            this.mappingInfoExposed = value;
        }

        /**
         * Gets the value of the contextName property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getContextName() {
            return contextName;
        }

        /**
         * Sets the value of the contextName property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setContextName(String value) {
            this.contextName = value;
        }

        /**
         * Gets the value of the timeout property.
         *
         * @return possible object is {@link Long }
         *
         */
        public Long getTimeout() {
            return timeout;
        }

        /**
         * Sets the value of the timeout property.
         *
         * @param value allowed object is {@link Long }
         *
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "target", "fileFormat3D", "geometryType3D", "fileFormat2D", "siteId", "withFiles",
            "withDocuments", "withPLMParams", "timeout"
    })
    public static class XPDMExport extends BatchWithResource 
    {
        
        @XmlElement(name = "Target")
        protected BatchTargetDefinition target;
        @XmlElement(name = "FileFormat3D")
        protected String fileFormat3D;
        @XmlElement(name = "GeometryType3D")
        protected String geometryType3D;
        @XmlElement(name = "FileFormat2D")
        protected String fileFormat2D;
        // Same default text as the ContextName fields elsewhere, but held in its own field and
        // constant (DEFAULT_SITEID).
        @XmlElement(name = "SiteId", defaultValue = "XPDM")
        protected String siteId = "XPDM";
        // WithFiles uses WithFilesEnum while the next two use YesNoEnum. Both map the XML text
        // "Yes" to YES, but they are different types and cannot be assigned to each other.
        @XmlElement(name = "WithFiles", defaultValue = "Yes")
        @XmlSchemaType(name = "string")
        protected WithFilesEnum withFiles = WithFilesEnum.YES;
        // The XML default is the text "Yes". Whatever the enum binds "Yes" to must stay YES to
        // agree with the initializer.
        @XmlElement(name = "WithDocuments", defaultValue = "Yes")
        @XmlSchemaType(name = "string")
        protected YesNoEnum withDocuments = YesNoEnum.YES;
        @XmlElement(name = "WithPLMParams", defaultValue = "Yes")
        @XmlSchemaType(name = "string")
        protected YesNoEnum withPLMParams = YesNoEnum.YES;
        // An unsignedInt kept as Long, which spans 0 to 4294967295. No range check is done in the
        // setter.
        @XmlElement(name = "Timeout", defaultValue = "0")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout = 0L;
        
        // Constants mirroring the five defaulted fields. Update them together with the
        // initializers and annotation defaults.
        public static final String DEFAULT_SITEID = "XPDM";
        public static final WithFilesEnum DEFAULT_WITHFILES = WithFilesEnum.YES;
        public static final YesNoEnum DEFAULT_WITHDOCUMENTS = YesNoEnum.YES;
        public static final YesNoEnum DEFAULT_WITHPLMPARAMS = YesNoEnum.YES;
        public static final Long DEFAULT_TIMEOUT = 0L;

        /**
         * Gets the value of the target property.
         *
         * @return possible object is {@link BatchTargetDefinition }
         *
         */
        public BatchTargetDefinition getTarget() {
            return target;
        }

        /**
         * Sets the value of the target property.
         *
         * @param value allowed object is {@link BatchTargetDefinition }
         *
         */
        public void setTarget(BatchTargetDefinition value) {
            this.target = value;
        }

        /**
         * Gets the value of the fileFormat3D property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getFileFormat3D() {
            return fileFormat3D;
        }

        /**
         * Sets the value of the fileFormat3D property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setFileFormat3D(String value) {
            this.fileFormat3D = value;
        }

        /**
         * Gets the value of the geometryType3D property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getGeometryType3D() {
            return geometryType3D;
        }

        /**
         * Sets the value of the geometryType3D property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setGeometryType3D(String value) {
            this.geometryType3D = value;
        }

        /**
         * Gets the value of the fileFormat2D property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getFileFormat2D() {
            return fileFormat2D;
        }

        /**
         * Sets the value of the fileFormat2D property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setFileFormat2D(String value) {
            this.fileFormat2D = value;
        }

        /**
         * Gets the value of the siteId property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getSiteId() {
            return siteId;
        }

        /**
         * Sets the value of the siteId property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setSiteId(String value) {
            this.siteId = value;
        }

        /**
         * Gets the value of the withFiles property.
         *
         * @return possible object is {@link WithFilesEnum }
         *
         */
        public WithFilesEnum getWithFiles() {
            return withFiles;
        }

        /**
         * Sets the value of the withFiles property.
         *
         * @param value allowed object is {@link WithFilesEnum }
         *
         */
        public void setWithFiles(WithFilesEnum value) {
            this.withFiles = value;
        }

        /**
         * Gets the value of the withDocuments property.
         *
         * @return possible object is {@link YesNoEnum }
         *
         */
        public YesNoEnum getWithDocuments() {
            return withDocuments;
        }

        /**
         * Sets the value of the withDocuments property.
         *
         * @param value allowed object is {@link YesNoEnum }
         *
         */
        public void setWithDocuments(YesNoEnum value) {
            this.withDocuments = value;
        }

        /**
         * Gets the value of the withPLMParams property.
         *
         * @return possible object is {@link YesNoEnum }
         *
         */
        public YesNoEnum getWithPLMParams() {
            return withPLMParams;
        }

        /**
         * Sets the value of the withPLMParams property.
         *
         * @param value allowed object is {@link YesNoEnum }
         *
         */
        public void setWithPLMParams(YesNoEnum value) {
            this.withPLMParams = value;
        }

        /**
         * Gets the value of the timeout property.
         *
         * @return possible object is {@link Long }
         *
         */
        public Long getTimeout() {
            return timeout;
        }

        /**
         * Sets the value of the timeout property.
         *
         * @param value allowed object is {@link Long }
         *
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "target", "siteId", "timeout"
    })
    public static class XPDMImport extends BatchWithResource 
    {
        
        @XmlElement(name = "Target")
        protected BatchTargetDefinition target;
        @XmlElement(name = "SiteId", defaultValue = "XPDM")
        protected String siteId = "XPDM";
        // An unsignedInt kept as Long (0 to 4294967295), with no range check in the setter.
        @XmlElement(name = "Timeout", defaultValue = "0")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout = 0L;
        
        // Must stay equal to the siteId and timeout initializers and their annotation defaults.
        public static final String DEFAULT_SITEID = "XPDM";
        public static final Long DEFAULT_TIMEOUT = 0L;

        /**
         * Gets the value of the target property.
         *
         * @return possible object is {@link BatchTargetDefinition }
         *
         */
        public BatchTargetDefinition getTarget() {
            return target;
        }

        /**
         * Sets the value of the target property.
         *
         * @param value allowed object is {@link BatchTargetDefinition }
         *
         */
        public void setTarget(BatchTargetDefinition value) {
            this.target = value;
        }

        /**
         * Gets the value of the siteId property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getSiteId() {
            return siteId;
        }

        /**
         * Sets the value of the siteId property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setSiteId(String value) {
            this.siteId = value;
        }

        /**
         * Gets the value of the timeout property.
         *
         * @return possible object is {@link Long }
         *
         */
        public Long getTimeout() {
            return timeout;
        }

        /**
         * Sets the value of the timeout property.
         *
         * @param value allowed object is {@link Long }
         *
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

    }

}
