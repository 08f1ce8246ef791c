/*
 * Holds the feature switches read from XML through JAXB. Each feature is its own nested type, and
 * all of them extend the abstract Feature, which holds the enabled attribute. Feature is
 * @XmlTransient, so that attribute is mapped on each subclass instead of in a type of its own. The
 * top-level fields start null and stay null when their element is absent, so callers first check
 * the getter for null and then call isEnabled. FileCacheInfoServlet is the only feature that adds
 * a setting of its own, maxReturn.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Switches for the functions of the XCI web application and the client commands. Each function has
 * its own element with an {@code enabled} attribute; an element without the attribute counts as
 * enabled. Whether an absent element means on or off is decided by the caller.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Features", propOrder = {})
public class Features {

    // Three cases for each field like this one: with no SendTo3DX element the getter returns null;
    // <SendTo3DX/> gives an object whose isEnabled is true; <SendTo3DX enabled="false"/> gives an
    // object whose isEnabled is false.
    @XmlElement(name = "SendTo3DX")
    protected Features.SendTo3DX sendTo3DX;
    @XmlElement(name = "SendToPDM")
    protected Features.SendToPDM sendToPDM;
    @XmlElement(name = "FolderSendTo3DX")
    protected Features.FolderSendTo3DX folderSendTo3DX;
    @XmlElement(name = "BookmarkSendToPDM")
    protected Features.BookmarkSendToPDM bookmarkSendToPDM;
    @XmlElement(name = "ListTo3DX")
    protected Features.ListTo3DX listTo3DX;
    @XmlElement(name = "ListToPDM")
    protected Features.ListToPDM listToPDM;
    @XmlElement(name = "ReviseIn3DX")
    protected Features.ReviseIn3DX reviseIn3DX;
    @XmlElement(name = "MetaUpdateIn3DX")
    protected Features.MetaUpdateIn3DX metaUpdateIn3DX;
    @XmlElement(name = "StructureCompare")
    protected Features.StructureCompare structureCompare;
    // The export switches follow the same null-or-element rule as the send switches above.
    @XmlElement(name = "ConfigurationExportFrom3DX")
    protected Features.ConfigurationExportFrom3DX configurationExportFrom3DX;
    @XmlElement(name = "ConfigurationExportFromPDM")
    protected Features.ConfigurationExportFromPDM configurationExportFromPDM;
    @XmlElement(name = "Query3DXPhysicalProduct")
    protected Features.Query3DXPhysicalProduct query3DXPhysicalProduct;
    @XmlElement(name = "Query3DXBookmark")
    protected Features.Query3DXBookmark query3DXBookmark;
    @XmlElement(name = "Query3DXConfiguration")
    protected Features.Query3DXConfiguration query3DXConfiguration;
    @XmlElement(name = "QueryPDMPartRevision")
    protected Features.QueryPDMPartRevision queryPDMPartRevision;
    @XmlElement(name = "QueryPDMPart")
    protected Features.QueryPDMPart queryPDMPart;
    @XmlElement(name = "QueryPDMFolder")
    protected Features.QueryPDMFolder queryPDMFolder;
    @XmlElement(name = "QueryPDMConfiguration")
    protected Features.QueryPDMConfiguration queryPDMConfiguration;
    // The servlet switches from here to the end follow the same rule. FileCacheInfoServlet also
    // carries maxReturn.
    @XmlElement(name = "DetailsServlet")
    protected Features.DetailsServlet detailsServlet;
    @XmlElement(name = "TableInfoServlet")
    protected Features.TableInfoServlet tableInfoServlet;
    @XmlElement(name = "JobServlet")
    protected Features.JobServlet jobServlet;
    @XmlElement(name = "FileCacheInfoServlet")
    protected Features.FileCacheInfoServlet fileCacheInfoServlet;

    // May return null. Calling isEnabled on the result without a null check throws
    // NullPointerException when the element is absent.
    public Features.SendTo3DX getSendTo3DX() {
        return sendTo3DX;
    }

    // A null argument removes the element when marshalled, which brings back the absent case that
    // the caller has to interpret.
    public void setSendTo3DX(Features.SendTo3DX value) {
        this.sendTo3DX = value;
    }

    public Features.SendToPDM getSendToPDM() {
        return sendToPDM;
    }

    public void setSendToPDM(Features.SendToPDM value) {
        this.sendToPDM = value;
    }

    public Features.FolderSendTo3DX getFolderSendTo3DX() {
        return folderSendTo3DX;
    }

    public void setFolderSendTo3DX(Features.FolderSendTo3DX value) {
        this.folderSendTo3DX = value;
    }

    public Features.BookmarkSendToPDM getBookmarkSendToPDM() {
        return bookmarkSendToPDM;
    }

    public void setBookmarkSendToPDM(Features.BookmarkSendToPDM value) {
        this.bookmarkSendToPDM = value;
    }

    public Features.ListTo3DX getListTo3DX() {
        return listTo3DX;
    }

    public void setListTo3DX(Features.ListTo3DX value) {
        this.listTo3DX = value;
    }

    public Features.ListToPDM getListToPDM() {
        return listToPDM;
    }

    public void setListToPDM(Features.ListToPDM value) {
        this.listToPDM = value;
    }

    public Features.ReviseIn3DX getReviseIn3DX() {
        return reviseIn3DX;
    }

    public void setReviseIn3DX(Features.ReviseIn3DX value) {
        this.reviseIn3DX = value;
    }

    public Features.MetaUpdateIn3DX getMetaUpdateIn3DX() {
        return metaUpdateIn3DX;
    }

    public void setMetaUpdateIn3DX(Features.MetaUpdateIn3DX value) {
        this.metaUpdateIn3DX = value;
    }

    public Features.StructureCompare getStructureCompare() {
        return structureCompare;
    }

    public void setStructureCompare(Features.StructureCompare value) {
        this.structureCompare = value;
    }

    public Features.ConfigurationExportFrom3DX getConfigurationExportFrom3DX() {
        return configurationExportFrom3DX;
    }

    public void setConfigurationExportFrom3DX(Features.ConfigurationExportFrom3DX value) {
        this.configurationExportFrom3DX = value;
    }

    public Features.ConfigurationExportFromPDM getConfigurationExportFromPDM() {
        return configurationExportFromPDM;
    }

    public void setConfigurationExportFromPDM(Features.ConfigurationExportFromPDM value) {
        this.configurationExportFromPDM = value;
    }

    public Features.Query3DXPhysicalProduct getQuery3DXPhysicalProduct() {
        return query3DXPhysicalProduct;
    }

    public void setQuery3DXPhysicalProduct(Features.Query3DXPhysicalProduct value) {
        this.query3DXPhysicalProduct = value;
    }

    public Features.Query3DXBookmark getQuery3DXBookmark() {
        return query3DXBookmark;
    }

    public void setQuery3DXBookmark(Features.Query3DXBookmark value) {
        this.query3DXBookmark = value;
    }

    public Features.Query3DXConfiguration getQuery3DXConfiguration() {
        return query3DXConfiguration;
    }

    public void setQuery3DXConfiguration(Features.Query3DXConfiguration value) {
        this.query3DXConfiguration = value;
    }

    public Features.QueryPDMPartRevision getQueryPDMPartRevision() {
        return queryPDMPartRevision;
    }

    public void setQueryPDMPartRevision(Features.QueryPDMPartRevision value) {
        this.queryPDMPartRevision = value;
    }

    public Features.QueryPDMPart getQueryPDMPart() {
        return queryPDMPart;
    }

    public void setQueryPDMPart(Features.QueryPDMPart value) {
        this.queryPDMPart = value;
    }

    public Features.QueryPDMFolder getQueryPDMFolder() {
        return queryPDMFolder;
    }

    public void setQueryPDMFolder(Features.QueryPDMFolder value) {
        this.queryPDMFolder = value;
    }

    public Features.QueryPDMConfiguration getQueryPDMConfiguration() {
        return queryPDMConfiguration;
    }

    public void setQueryPDMConfiguration(Features.QueryPDMConfiguration value) {
        this.queryPDMConfiguration = value;
    }

    public Features.DetailsServlet getDetailsServlet() {
        return detailsServlet;
    }

    public void setDetailsServlet(Features.DetailsServlet value) {
        this.detailsServlet = value;
    }

    public Features.TableInfoServlet getTableInfoServlet() {
        return tableInfoServlet;
    }

    public void setTableInfoServlet(Features.TableInfoServlet value) {
        this.tableInfoServlet = value;
    }

    public Features.JobServlet getJobServlet() {
        return jobServlet;
    }

    public void setJobServlet(Features.JobServlet value) {
        this.jobServlet = value;
    }

    public Features.FileCacheInfoServlet getFileCacheInfoServlet() {
        return fileCacheInfoServlet;
    }

    public void setFileCacheInfoServlet(Features.FileCacheInfoServlet value) {
        this.fileCacheInfoServlet = value;
    }

    /**
     * The {@code enabled} attribute shared by all feature elements.
     */
    @XmlTransient
    @XmlAccessorType(XmlAccessType.FIELD)
    public abstract static class Feature {

        // Null when the attribute is absent; isEnabled reads that as true.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Null is mapped to DEFAULT_ENABLED, which is true. An element therefore disables its
         * feature only through enabled="false".
         */
        public boolean isEnabled() {
            if (enabled == null) {
                return DEFAULT_ENABLED;
            } else {
                return enabled;
            }
        }

        /**
         * Passing null brings back the default of true rather than switching the feature off.
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * Static and shared by every subclass, so changing it changes the meaning of a missing
         * attribute for all features at once.
         */
        public static final Boolean DEFAULT_ENABLED = true;
    }

    // Adds nothing to Feature. It exists so that each element has a distinct Java type. The empty
    // @XmlType name makes it an anonymous schema type local to its element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SendTo3DX extends Feature {
    }

    // Same shape as SendTo3DX: only the inherited enabled attribute, true by default.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SendToPDM extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FolderSendTo3DX extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class BookmarkSendToPDM extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ListTo3DX extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ListToPDM extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ReviseIn3DX extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MetaUpdateIn3DX extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class StructureCompare extends Feature {
    }

    // Only the inherited switch; the export settings themselves are not held here.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ConfigurationExportFrom3DX extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ConfigurationExportFromPDM extends Feature {
    }

    // This type and the query types after it carry only the inherited enabled attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Query3DXPhysicalProduct extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Query3DXBookmark extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Query3DXConfiguration extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class QueryPDMPartRevision extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class QueryPDMPart extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class QueryPDMFolder extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class QueryPDMConfiguration extends Feature {
    }

    // Only the inherited enabled attribute; a null field or an enabled="false" element both leave
    // the servlet to the caller's rule.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DetailsServlet extends Feature {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TableInfoServlet extends Feature {
    }

    // Only the inherited switch, true when the attribute is missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class JobServlet extends Feature {
    }

    /**
     * The file cache info page; {@code maxReturn} limits the number of files a search lists.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FileCacheInfoServlet extends Feature {

        /**
         * Null when the attribute is absent; getMaxReturn supplies the default.
         */
        @XmlAttribute(name = "maxReturn")
        protected Integer maxReturn;

        /**
         * A null field gives 100. Example: <FileCacheInfoServlet maxReturn="20"/> gives 20, and
         * <FileCacheInfoServlet/> gives 100. There is no range check, so 0 or a negative value is
         * returned as it was set.
         */
        public int getMaxReturn() {
            if (maxReturn == null) {
                return DEFAULT_MAXRETURN;
            } else {
                return maxReturn;
            }
        }

        /**
         * Passing null makes getMaxReturn return 100 again.
         */
        public void setMaxReturn(Integer value) {
            this.maxReturn = value;
        }

        /**
         * A primitive constant, so getMaxReturn can autobox it and still return a plain int.
         */
        public static final int DEFAULT_MAXRETURN = 100;
    }

}
