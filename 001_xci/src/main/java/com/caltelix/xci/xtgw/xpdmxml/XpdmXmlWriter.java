/*
 * Serializes an in-memory XpdmXml model into an XPDMXML document by writing UTF-8 text directly,
 * one concatenated string per line or element. The public write opens the target file. The stream
 * overload adds the XML declaration and closes the writer. The Writer overload chooses between a
 * bare ListOfObjectBase and the full ProductStructure, MultiStructure and File sections. Each
 * section method loops over one object kind, escapes values through XmlUtil, routes IDs, names and
 * descriptions through the customization mapping hook, appends custom properties and records each
 * written object in the optional Report, while conversion settings read at each use gate the
 * TimeModified elements.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.customization.CustomAttributeMapping;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.enovia.EnoviaFeatureSupportTester;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.objmgr.PdmNameValueSet.PdmValue;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.ReconciliationModeType;
import com.caltelix.xci.xpdmxml.CADRelationship;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.ListOfObjectBase;
import com.caltelix.xci.xpdmxml.MultiStructure;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.ProductStructure;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.UniqueID;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.AndVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.NotVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.OrVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantConditionElement;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;
import com.caltelix.xci.xtgw.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a XPDMXML-file from XpdmXml-object
 */
public class XpdmXmlWriter {

    public static final Logger LOG = LogManager.getLogger(XpdmXmlWriter.class);

    /**
     * Names both the writer's charset and the encoding in every XML declaration, including the one
     * embedded in ADDITIONAL_INSTANCE_DATA, so the declared encoding always matches the bytes
     * written.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Customization hook asked, for each custom property, whether its type is a list type. That
     * answer decides in writeCustomProperties between a single Value element and one Value per
     * list entry.
     */
    private final CustomAttributeValue customAttributeHandler =
            Customization.get().getCustInstance(CustomAttributeValue.class);
    /**
     * Customization hook that can replace IDs, and for most object kinds also names and
     * descriptions, before they are escaped. Instance elements write their stored ID without going
     * through it.
     */
    private final CustomAttributeMapping customAttributeMappingHandler =
            Customization.get().getCustInstance(CustomAttributeMapping.class);

    /**
     * Custom attribute key under which writeProduct saves the computed TimeModified before
     * shifting or removing it. Its presence on a product also stops the save and the shift from
     * happening a second time.
     */
    public static final String CUSTOM_ATTR_XCI_ORIGINAL_TIME_MODIFIED = "XCI_OriginalTimeModified";
    public static final String CUSTOM_ATTR_XCI_ORIGINAL_INSTANCE_NAME = "XCI_OriginalInstanceName";

    /**
     * True only when the configured reconciliation mode is X_PDM_MASTER. It is fixed at
     * construction, so a settings change made later does not affect an existing writer. When set,
     * Product and ProductInst elements carry the extra component-name attribute.
     */
    private final boolean xPDMMasterMode;

    public XpdmXmlWriter() {
        final ReconciliationModeType reconciliationModeType = Settings.general().getConversion().getReconciliationMode();
        // A missing reconciliation mode counts as non-master mode.
        if (reconciliationModeType == null)
            xPDMMasterMode = false;
        else
            xPDMMasterMode = reconciliationModeType == ReconciliationModeType.X_PDM_MASTER;
    }

    /**
     * FileOutputStream creates or truncates the target file. Any IOException, including a failure
     * to open the file, is rethrown with the file path in its message and the original exception
     * kept as the cause.
     */
    public void write(XpdmXml xml, Report report, File xpdmxmlFile) throws IOException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("writing " + xpdmxmlFile);
        }

        OutputStream os;
        try {
            os = new FileOutputStream(xpdmxmlFile);
            // The stream overload closes its OutputStreamWriter, which also closes this stream, so
            // no separate close is made here.
            write(xml, report, os);
            if (LOG.isDebugEnabled()) {
                LOG.debug(xpdmxmlFile + " written");
            }
        } catch (IOException e) {
            throw new IOException("failed to write the XPDMXML [" + xpdmxmlFile + "]", e);
        }
    }


    /**
     * Wraps the stream in a UTF-8 writer, emits the declaration line, then writes the body. The
     * finally block closes the writer even when the body throws, and the matching
     * Tasklogger.endFunction call runs only when no exception escapes.
     */
    private void write(XpdmXml xml, Report report, OutputStream os) throws IOException {

        Tasklogger.startFunction("XpdmXml.write");

        Writer writer = null;
        try {
            writer = new OutputStreamWriter(os, UTF_8);
            writer.write("<?xml version=\"1.0\" encoding=\"" + UTF_8 + "\"?>\n");

            write(xml, report, writer);

        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        Tasklogger.endFunction("XpdmXml.write");
    }

    private void write(XpdmXml xml, Report report, Writer writer) throws IOException {

        // Root element with a fixed namespace and schemaVersion 2; every section below is written
        // inside it.
        writer.write("<XPDMXML xmlns=\"http://www.3ds.com/xsd/XPDMXML\" schemaVersion=\"2\">\n");

        //
        // InfoHeader
        //
        writeInfoHeader(xml, writer);

        //
        // ListOfObjectBase, or ProductStructure + MultiStructure + Files
        //
        ListOfObjectBase listOfObjectBase = xml.getListOfObjectBase();
        // The two layouts are mutually exclusive. A non-empty ListOfObjectBase is written alone
        // and all structure sections are skipped; for example, a model holding two UniqueIDs and
        // ten products emits only the two UniqueID lines. Otherwise ProductStructure,
        // MultiStructure and the File list follow in that order. The InfoHeader comes first in
        // both cases.
        if (!(listOfObjectBase.getUniqueIDs().isEmpty())) {
            write(listOfObjectBase, writer);
        } else {
            writeProductStructure(xml, writer, report);
            writeMultiStructure(xml, writer, report);
            writeFiles(xml, writer, report);
        }

        writer.write("</XPDMXML>\n\n");
    }

    /**
     * Emits one UniqueID element per entry, with its external id escaped, in the set's iteration
     * order. An empty set writes nothing at all, not even the wrapper element.
     */
    private void write(ListOfObjectBase listOfObjectBase, Writer writer) throws IOException {

        Set<UniqueID> uniqueIDs = listOfObjectBase.getUniqueIDs();
        if (!(uniqueIDs.isEmpty())) {
            writer.write("<ListOfObjectBase>\n");
            for (UniqueID uniqueID : uniqueIDs) {
                writer.write("<UniqueID External=\"" + XmlUtil.escape(uniqueID.getExternalId()) + "\"/>\n");
            }
            writer.write("</ListOfObjectBase>\n\n");
        }
    }

    /**
     * Writes the InfoHeader only when it has content: a non-negative max level, a non-empty
     * structure name, or at least one header entry. A max level of 3 becomes the Info value
     * "Expand=3", and a negative level means no CompletionType entry.
     */
    private void writeInfoHeader(XpdmXml xml, Writer writer) throws IOException {

        final ProductStructure productStructure = xml.getProductStructure();
        final int maxLevel = productStructure.getMaxLevel();
        final String structureName = productStructure.getStructureName();

        if (maxLevel >= 0 || !StringUtil.isNullOrEmpty(structureName) || !xml.getInfoHeader().isEmpty()) {
            writer.write("<InfoHeader>\n");
            if (maxLevel >= 0) {
                writer.write("<Info name=\"CompletionType\" value=\"Expand=" + maxLevel + "\"/>\n");
            }
            if (!StringUtil.isNullOrEmpty(structureName)) {
                writer.write("<Info name=\"XCIStructureName\" value=\"" + XmlUtil.escape(structureName) + "\"/>\n");
            }

            Map<String, String> infoHeader = xml.getInfoHeader();
            if (infoHeader != null) {
                // Header map entries follow the two fixed entries in the map's key order, with
                // both names and values escaped.
                for (String key : infoHeader.keySet()) {
                    writer.write("<Info name=\"" + XmlUtil.escape(key) + "\" value=\"" + XmlUtil.escape(infoHeader.get(key)) + "\"/>\n");
                }
            }

            writer.write("</InfoHeader>\n");
        }
    }

    /**
     * Joins the internal ids of the root products with single spaces. For example, roots p1 and p2
     * give "p1 p2", and no roots give an empty string.
     */
    private String getRootRefsString(ProductStructure productStructure) {

        StringBuilder sb = new StringBuilder();
        for (Product rootProduct : productStructure.getRoots()) {
            // The separator is added before every id except the first, so the result has no
            // leading or trailing space.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(rootProduct.getInternalId());
        }

        return sb.toString();
    }

    /**
     * Opens ProductStructure, writes each object kind as one flat run of elements, and closes the
     * element. The rootRefs attribute is left out when there are no roots, while updateChildMode
     * is always present.
     */
    private void writeProductStructure(XpdmXml xml, Writer writer, Report report) throws IOException {

        final ProductStructure productStructure = xml.getProductStructure();
        final String rootRefs = getRootRefsString(productStructure);
        final String updateChildMode = productStructure.getUpdateChildMode();
        writer.write("<ProductStructure" +
                (StringUtil.isNullOrEmpty(rootRefs) ? "" : " rootRefs=\"" + XmlUtil.escape(rootRefs) + "\"") +
                " updateChildMode=\"" + XmlUtil.escape(updateChildMode) +
                "\">\n");

        // just write the elements in this order
        try {
            // Products
            writeProducts(productStructure, writer, report);

            // ProductInstances
            writeProductInstances(productStructure, writer, report);

            // Rep3Ds
            writeRep3Ds(productStructure, writer, report);

            // Rep3DInstances
            writeRep3DInstances(productStructure, writer, report);

            // Rep3DAggregations
            writeRep3DAggregations(productStructure, writer, report);

            // Drawings
            writeDrawings(productStructure, writer, report);

            // Drawing instances
            writeDrawingInstances(productStructure, writer, report);

            // CADRelationships
            writeCADRelationships(productStructure, writer, report);

            // DrawingAggregations
            writeDrawingAggregations(productStructure, writer, report);

        } catch (Exception e) {
            // Any exception from a section, including a runtime one such as a null CADOrigin, is
            // logged and rethrown as IOException. In that case the closing tag is never written,
            // and report calls already made for earlier objects are not undone.
            LOG.warn("writeProductStructure failed [" + e.getMessage() + "]", e);
            throw new IOException("writeProductStructure failed [" + e.getMessage() + "]", e);
        }

        writer.write("</ProductStructure>\n");
    }

    /**
     * Writes Documents, GenericDocuments and DocumentReferenceRelationships inside MultiStructure.
     * The element is emitted even when all three lists are empty.
     */
    private void writeMultiStructure(XpdmXml xml, Writer writer, Report report) throws IOException {

        writer.write("<MultiStructure>\n");

        try {
            MultiStructure multiStructure = xml.getMultiStructure();

            // Documents
            writeDocuments(multiStructure, writer, report);

            // GenericDocuments
            writeGenericDocuments(multiStructure, writer, report);

            // DocumentReferenceRelationships
            writeDocumentReferenceRelationships(multiStructure, writer, report);

        } catch (Exception e) {
            // Same failure handling as for the ProductStructure: the exception is logged and
            // rethrown as IOException, and the closing tag is not written.
            LOG.warn("writeMultiStructure failed [" + e.getMessage() + "]", e);
            throw new IOException("writeMultiStructure failed [" + e.getMessage() + "]", e);
        }

        writer.write("</MultiStructure>\n");
    }

    /**
     * Writes one Document element for each entry of getAllDocuments. ID and Description pass
     * through the mapping hook, while Name is written as stored. UniqueID, TimeModified and file
     * references appear only when present.
     */
    private void writeDocuments(MultiStructure multiStructure, Writer writer, Report report) throws IOException {

        List<Document> documents = multiStructure.getAllDocuments();
        for (Document doc : documents) {
            writer.write("<Document " +
                    "" +
                    "mappingType=\"" + XmlUtil.escape(doc.getMappingType()) + "\" " +
                    "id=\"" + XmlUtil.escape(doc.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(doc, doc.getId())) + "</ID>\n");
            writer.write("    <Name>" + XmlUtil.escape(doc.getName()) + "</Name>\n");
            // An empty or null external id leaves out the whole UniqueID element rather than
            // writing an empty attribute.
            if (!StringUtil.isNullOrEmpty(doc.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(doc.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <RevisionIndex>" + XmlUtil.escape(doc.getRevisionIndex()) + "</RevisionIndex>\n");
            writer.write("    <RevisionFamily>" + XmlUtil.escape(doc.getRevisionFamilyId()) + "</RevisionFamily>\n");
            writer.write("    <Lifecycle>" + XmlUtil.escape(doc.getLifecycle()) + "</Lifecycle>\n");
            writer.write("    <Maturity>" + XmlUtil.escape(doc.getMaturity()) + "</Maturity>\n");
            writer.write("    <TimeCreated>" + XmlUtil.escape(doc.getTimeCreated()) + "</TimeCreated>\n");
            Conversion conversion = Settings.general().getConversion();
            // TimeModified is written only when three conditions hold. The global TimeModified
            // setting must be absent or enabled, the document must have a non-empty value, and the
            // per-Document switch must not be disabled. A missing conversion section or a missing
            // sub-setting counts as enabled.
            if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                String timeModifiedDocument = doc.getTimeModified();
                if (!StringUtil.isNullOrEmpty(timeModifiedDocument)) {
                    if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getDocument() != null && conversion.getSetTimeModified().getDocument().isDisabled()) {
                        LOG.debug("<TimeModified> for Document disabled");
                    } else {
                        writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedDocument) + "</TimeModified>\n");
                    }
                }
            }
            writer.write("    <Owner>" + XmlUtil.escape(doc.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(doc.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(doc.getProject()) + "</Project>\n");
            writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(doc, doc.getDescription())) + "</Description>\n");
            writeCustomProperties(doc, writer);
            // The primary FileRef comes first, then each non-null extra reference in array order,
            // so one Document can reference several files.
            FileRef fileRef = doc.getFileRef();
            if (fileRef != null) {
                writer.write("    <FileRef>" + XmlUtil.escape(fileRef.getInternalId()) + "</FileRef>\n");
            }
            // getExtraFileRefs is dereferenced without a null check, so it has to return an array,
            // which may be empty.
            FileRef[] fileRefs = doc.getExtraFileRefs();
            if (fileRefs.length > 0) {
                for (int idx = 0; idx < fileRefs.length; idx++) {
                    if (fileRefs[idx] != null) {
                        writer.write("    <FileRef>" + XmlUtil.escape(fileRefs[idx].getInternalId()) + "</FileRef>\n");
                    }
                }
            }
            // Title depends on the target's capabilities; the feature-support tester's
            // documentHasTitleTag decides whether the element is written.
            if (EnoviaFeatureSupportTester.documentHasTitleTag()) {
                writer.write("    <Title>" + XmlUtil.escape(doc.getTitle()) + "</Title>\n");
            }
            writer.write("    <Language>" + XmlUtil.escape(doc.getLanguage()) + "</Language>\n");
            writer.write("    <Originator>" + XmlUtil.escape(doc.getOriginator()) + "</Originator>\n");
            writer.write("</Document>\n");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Document [" + doc.getInternalId() + "] written");
            }

            // The report is optional; when it is null, only the XML is produced.
            if (report != null) {
                report.exportDocument(doc);
            }
        }
    }

    /**
     * Same layout as writeDocuments except for three differences: there is no TimeCreated, the
     * GenericDocument TimeModified switch is used, and Approver and CreatedOn are appended after
     * Originator.
     */
    private void writeGenericDocuments(MultiStructure multiStructure, Writer writer, Report report) throws IOException {

        List<GenericDocument> genericDocuments = multiStructure.getAllGenericDocuments();
        for (GenericDocument gDoc : genericDocuments) {
            writer.write("<GenericDocument" +
                    "" +
                    " mappingType=\"" + XmlUtil.escape(gDoc.getMappingType()) + "\"" +
                    " id=\"" + XmlUtil.escape(gDoc.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(gDoc, gDoc.getId())) + "</ID>\n");
            writer.write("    <Name>" + XmlUtil.escape(gDoc.getName()) + "</Name>\n");
            if (!StringUtil.isNullOrEmpty(gDoc.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(gDoc.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <RevisionIndex>" + XmlUtil.escape(gDoc.getRevisionIndex()) + "</RevisionIndex>\n");
            writer.write("    <RevisionFamily>" + XmlUtil.escape(gDoc.getRevisionFamilyId()) + "</RevisionFamily>\n");
            writer.write("    <Lifecycle>" + XmlUtil.escape(gDoc.getLifecycle()) + "</Lifecycle>\n");
            writer.write("    <Maturity>" + XmlUtil.escape(gDoc.getMaturity()) + "</Maturity>\n");
            Conversion conversion = Settings.general().getConversion();
            // The gate mirrors writeDocuments but reads getGenericDocument() for the per-type
            // switch.
            if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                String timeModifiedGenericDocument = gDoc.getTimeModified();
                if (!StringUtil.isNullOrEmpty(timeModifiedGenericDocument)) {
                    if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getGenericDocument() != null && conversion.getSetTimeModified().getGenericDocument().isDisabled()) {
                        LOG.debug("<TimeModified> for GenericDocument disabled");
                    } else {
                        writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedGenericDocument) + "</TimeModified>\n");
                    }
                }
            }
            writer.write("    <Owner>" + XmlUtil.escape(gDoc.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(gDoc.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(gDoc.getProject()) + "</Project>\n");
            writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(gDoc, gDoc.getDescription())) + "</Description>\n");
            writeCustomProperties(gDoc, writer);
            FileRef fileRef = gDoc.getFileRef();
            if (fileRef != null) {
                writer.write("    <FileRef>" + XmlUtil.escape(fileRef.getInternalId()) + "</FileRef>\n");
            }
            FileRef[] fileRefs = gDoc.getExtraFileRefs();
            if (fileRefs.length > 0) {
                for (int idx = 0; idx < fileRefs.length; idx++) {
                    if (fileRefs[idx] != null) {
                        writer.write("    <FileRef>" + XmlUtil.escape(fileRefs[idx].getInternalId()) + "</FileRef>\n");
                    }
                }
            }
            if (EnoviaFeatureSupportTester.documentHasTitleTag()) {
                writer.write("    <Title>" + XmlUtil.escape(gDoc.getTitle()) + "</Title>\n");
            }
            writer.write("    <Language>" + XmlUtil.escape(gDoc.getLanguage()) + "</Language>\n");
            writer.write("    <Originator>" + XmlUtil.escape(gDoc.getOriginator()) + "</Originator>\n");
            writer.write("    <Approver>" + XmlUtil.escape(gDoc.getApprover()) + "</Approver>\n");
            writer.write("    <CreatedOn>" + XmlUtil.escape(gDoc.getCreatedOn()) + "</CreatedOn>\n");
            writer.write("</GenericDocument>\n");
            if (LOG.isDebugEnabled()) {
                LOG.debug("GenericDocument [" + gDoc.getInternalId() + "] written");
            }

            if (report != null) {
                report.exportGenericDocument(gDoc);
            }
        }
    }

    /**
     * Each relationship links an owning Product (Owned) to an instanced document (Instancing),
     * both written as internal ids. For the report, Owned is resolved as a Product and Instancing
     * as any XpdmDocumentObject through the model's id lookup.
     */
    private void writeDocumentReferenceRelationships(MultiStructure multiStructure, Writer writer, Report report) throws IOException {

        List<DocumentReferenceRelationship> docRelationships = multiStructure.getAllDocumentReferenceRelationships();

        for (DocumentReferenceRelationship docRelation : docRelationships) {
            writer.write("<DocumentReferenceRelationship id=\"" + XmlUtil.escape(docRelation.getInternalId()) + "\">\n");
            // As for other kinds, the UniqueID element is omitted when the external id is empty.
            if (!StringUtil.isNullOrEmpty(docRelation.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(docRelation.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <Owned>" + XmlUtil.escape(docRelation.getOwned()) + "</Owned>\n");
            writer.write("    <Instancing>" + XmlUtil.escape(docRelation.getInstancing()) + "</Instancing>\n");
            writer.write("</DocumentReferenceRelationship>\n");
            if (report != null) {
                report.exportDocumentInst(multiStructure.getXpdmXml().get(Product.class, docRelation.getOwned()), docRelation, multiStructure.getXpdmXml().get(XpdmDocumentObject.class, docRelation.getInstancing()));
            }
        }
    }

    /**
     * Writes a File element for every FileRef registered in the model, whether or not a structure
     * element refers to it. Name and Location both carry the file name.
     */
    private void writeFiles(XpdmXml xpdmXml, Writer writer, Report report) throws IOException {

        List<FileRef> files = xpdmXml.getAll(FileRef.class);
        for (FileRef fileRef : files) {
            writer.write("<File id=\"" + XmlUtil.escape(fileRef.getInternalId()) + "\">\n");
            writer.write("    <Name>" + XmlUtil.escape(fileRef.getFileName()) + "</Name>\n");
            writer.write("    <Location>" + XmlUtil.escape(fileRef.getFileName()) + "</Location>\n");
            // The geometryType attribute is added only when the format declares a geometry type;
            // otherwise the Format tag has no attributes.
            String geometrytype = fileRef.getFormat().getGeometryType() == null ? "" : " geometryType=" + "\"" + fileRef.getFormat().getGeometryType() + "\"";
            String format = fileRef.getFormat().getContent();
            // Any casing of JT is normalized to upper case, so "jt" or "Jt" is written as "JT".
            // Every other format passes through unchanged apart from escaping.
            if ("JT".equalsIgnoreCase(format)) {
                format = "JT";
            }
            writer.write("    <Format" + geometrytype + ">" + XmlUtil.escape(format) + "</Format>\n");
            writer.write("</File>\n");

            if (report != null) {
                report.exportFile(fileRef);
            }
        }
    }

    /**
     * Writes the Rep3DAggr objects of the ProductStructure
     */
    private void writeRep3DAggregations(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Walks the same Rep3D list as writeRep3Ds but keeps only aggregations, so each Rep3D is
        // written exactly once, under the element kind that matches its class.
        List<Rep3D> rep3Ds = productStructure.getAllRep3Ds();
        for (Rep3D rep3D : rep3Ds) {
            if (rep3D instanceof Rep3DAggr) {
                Rep3DAggr rep3DAggregation = (Rep3DAggr) rep3D;
                String optional_attrs = "";

                // CADOrigin is optional. Each optional attribute ends with a space, so mappingType
                // can follow directly whether or not it was added.
                if (rep3DAggregation.getCADOrigin() != null) {
                    optional_attrs += "CADOrigin=\"" + rep3DAggregation.getCADOrigin().value() + "\" ";
                }
                writer.write("<Rep3DAggr " +
                        optional_attrs +
                        "mappingType=\"" + XmlUtil.escape(rep3DAggregation.getMappingType()) + "\" " +
                        "id=\"" + XmlUtil.escape(rep3DAggregation.getInternalId()) + "\">\n");
                writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(rep3DAggregation, rep3DAggregation.getId())) + "</ID>\n");
                writer.write("    <Name>" + XmlUtil.escape(customAttributeMappingHandler.getNameForV6(rep3DAggregation, rep3DAggregation.getName())) + "</Name>\n");
                writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(rep3DAggregation, rep3DAggregation.getDescription())) + "</Description>\n");
                if (!StringUtil.isNullOrEmpty(rep3DAggregation.getUniqueId().getExternalId())) {
                    writer.write("    <UniqueID External=\"" + XmlUtil.escape(rep3DAggregation.getUniqueId().getExternalId()) + "\"/>\n");
                }
                writer.write("    <RevisionIndex>" + XmlUtil.escape(rep3DAggregation.getRevisionIndex()) + "</RevisionIndex>\n");
                writer.write("    <RevisionFamily>" + XmlUtil.escape(rep3DAggregation.getRevisionFamilyId()) + "</RevisionFamily>\n");
                writer.write("    <Lifecycle>" + XmlUtil.escape(rep3DAggregation.getLifecycle()) + "</Lifecycle>\n");
                writer.write("    <Maturity>" + XmlUtil.escape(rep3DAggregation.getMaturity()) + "</Maturity>\n");
                writer.write("    <TimeCreated>" + XmlUtil.escape(rep3DAggregation.getTimeCreated()) + "</TimeCreated>\n");
                Conversion conversion = Settings.general().getConversion();
                // Aggregations use the Rep3D TimeModified switch; there is no separate setting for
                // them.
                if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                    String timeModifiedRep3d = rep3DAggregation.getTimeModified();
                    if (!StringUtil.isNullOrEmpty(timeModifiedRep3d)) {
                        if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getRep3D() != null && conversion.getSetTimeModified().getRep3D().isDisabled()) {
                            LOG.debug("<TimeModified> for Rep3D disabled");
                        } else {
                            writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedRep3d) + "</TimeModified>\n");
                        }
                    }
                }
                writer.write("    <Owner>" + XmlUtil.escape(rep3DAggregation.getOwner()) + "</Owner>\n");
                writer.write("    <Organization>" + XmlUtil.escape(rep3DAggregation.getOrganization()) + "</Organization>\n");
                writer.write("    <Project>" + XmlUtil.escape(rep3DAggregation.getProject()) + "</Project>\n");
                // xCADID is written only when it is non-empty.
                if (!StringUtil.isNullOrEmpty(rep3DAggregation.getXCadId())) {
                    writer.write("    <xCADID>" + XmlUtil.escape(rep3DAggregation.getXCadId()) + "</xCADID>\n");
                }
                writeCustomProperties(rep3DAggregation, writer);
                // Owned holds the internal id of the owning Product; the report call below
                // resolves it back to that Product.
                writer.write("    <Owned>" + XmlUtil.escape(rep3DAggregation.getOwned()) + "</Owned>\n");

                FileRef fileRef = rep3DAggregation.getFileRef();
                if (fileRef != null) {
                    writer.write("    <FileRef>" + XmlUtil.escape(fileRef.getInternalId()) + "</FileRef>\n");
                }
                writer.write("</Rep3DAggr>\n");
                if (report != null) {
                    report.exportRep3DAggr(productStructure.getXpdmXml().get(Product.class, rep3DAggregation.getOwned()), rep3DAggregation);
                }
            }
        }
    }

    /**
     * Writes the DrawingAggr objects of the ProductStructure
     */
    private void writeDrawingAggregations(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Filters the shared drawing list down to DrawingAggr entries, which writeDrawings skips,
        // so each drawing is written once.
        List<Drawing> drawings = productStructure.getAllDrawings();
        for (Drawing drawing : drawings) {
            if (drawing instanceof DrawingAggr) {
                DrawingAggr drawingAggregation = (DrawingAggr) drawing;
                // Unlike Rep3DAggr and Drawing, this element gets no CADOrigin attribute, no
                // TimeCreated and no xCADID.
                writer.write("<DrawingAggr " +
                        "mappingType=\"" + XmlUtil.escape(drawingAggregation.getMappingType()) + "\" " +
                        "id=\"" + XmlUtil.escape(drawingAggregation.getInternalId()) + "\">\n");
                writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(drawingAggregation, drawingAggregation.getId())) + "</ID>\n");
                writer.write("    <Name>" + XmlUtil.escape(customAttributeMappingHandler.getNameForV6(drawingAggregation, drawingAggregation.getName())) + "</Name>\n");
                writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(drawingAggregation, drawingAggregation.getDescription())) + "</Description>\n");
                if (!StringUtil.isNullOrEmpty(drawingAggregation.getUniqueId().getExternalId())) {
                    writer.write("    <UniqueID External=\"" + XmlUtil.escape(drawingAggregation.getUniqueId().getExternalId()) + "\"/>\n");
                }
                writer.write("    <RevisionIndex>" + XmlUtil.escape(drawingAggregation.getRevisionIndex()) + "</RevisionIndex>\n");
                writer.write("    <RevisionFamily>" + XmlUtil.escape(drawingAggregation.getRevisionFamilyId()) + "</RevisionFamily>\n");
                writer.write("    <Lifecycle>" + XmlUtil.escape(drawingAggregation.getLifecycle()) + "</Lifecycle>\n");
                writer.write("    <Maturity>" + XmlUtil.escape(drawingAggregation.getMaturity()) + "</Maturity>\n");
                Conversion conversion = Settings.general().getConversion();
                // Uses the Drawing switch, so disabling Drawing TimeModified also removes it from
                // drawing aggregations.
                if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                    String timeModifiedDrawing = drawingAggregation.getTimeModified();
                    if (!StringUtil.isNullOrEmpty(timeModifiedDrawing)) {
                        if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getDrawing() != null && conversion.getSetTimeModified().getDrawing().isDisabled()) {
                            LOG.debug("<TimeModified> for Drawing disabled");
                        } else {
                            writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedDrawing) + "</TimeModified>\n");
                        }
                    }
                }
                writer.write("    <Owner>" + XmlUtil.escape(drawingAggregation.getOwner()) + "</Owner>\n");
                writer.write("    <Organization>" + XmlUtil.escape(drawingAggregation.getOrganization()) + "</Organization>\n");
                writer.write("    <Project>" + XmlUtil.escape(drawingAggregation.getProject()) + "</Project>\n");
                writeCustomProperties(drawingAggregation, writer);
                writer.write("    <Owned>" + XmlUtil.escape(drawingAggregation.getOwned()) + "</Owned>\n");
                FileRef fileRef = drawingAggregation.getFileRef();
                if (fileRef != null) {
                    writer.write("    <FileRef>" + XmlUtil.escape(fileRef.getInternalId()) + "</FileRef>\n");
                }
                writer.write("</DrawingAggr>\n");
                if (report != null) {
                    report.exportDrawingAggr(productStructure.getXpdmXml().get(Product.class, drawingAggregation.getOwned()), drawingAggregation);
                }
            }
        }
    }

    /**
     * Writes the Rep3DInst objects of the ProductStructure
     */
    private void writeRep3DInstances(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Instance elements write their stored ID without the mapping hook and carry no revision
        // or time fields. Owned is the owning Product and Instancing is the Rep3D placed, both
        // given as internal ids.
        List<Rep3DInst> rep3DInsts = productStructure.getAllRep3DInsts();
        for (Rep3DInst rep3DInst : rep3DInsts) {
            writer.write("<Rep3DInst mappingType=\"" + XmlUtil.escape(rep3DInst.getMappingType()) + "\" id=\"" + XmlUtil.escape(rep3DInst.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(rep3DInst.getId()) + "</ID>\n");
            if (!StringUtil.isNullOrEmpty(rep3DInst.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(rep3DInst.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <Owner>" + XmlUtil.escape(rep3DInst.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(rep3DInst.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(rep3DInst.getProject()) + "</Project>\n");
            writeCustomProperties(rep3DInst, writer);
            writer.write("    <Owned>" + XmlUtil.escape(rep3DInst.getOwned()) + "</Owned>\n");
            writer.write("    <Instancing>" + XmlUtil.escape(rep3DInst.getInstancing()) + "</Instancing>\n");
            writer.write("</Rep3DInst>\n");
            if (report != null) {
                // The report receives the owner Product, the instance and the instanced Rep3D,
                // each looked up by internal id in the model.
                report.exportRep3DInst(productStructure.getXpdmXml().get(Product.class, rep3DInst.getOwned()), rep3DInst, productStructure.getXpdmXml().get(Rep3D.class, rep3DInst.getInstancing()));
            }
        }
    }

    /**
     * Writes the DrawingInst objects of the ProductStructure
     */
    private void writeDrawingInstances(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Same shape as the Rep3D instances, except that Instancing refers to a Drawing, and the
        // report looks it up as one.
        List<DrawingInst> drawingInsts = productStructure.getAllDrawingInsts();
        for (DrawingInst drawingInst : drawingInsts) {
            writer.write("<DrawingInst mappingType=\"" + XmlUtil.escape(drawingInst.getMappingType()) + "\" id=\"" + XmlUtil.escape(drawingInst.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(drawingInst.getId()) + "</ID>\n");
            if (!StringUtil.isNullOrEmpty(drawingInst.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(drawingInst.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <Owner>" + XmlUtil.escape(drawingInst.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(drawingInst.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(drawingInst.getProject()) + "</Project>\n");
            writeCustomProperties(drawingInst, writer);
            writer.write("    <Owned>" + XmlUtil.escape(drawingInst.getOwned()) + "</Owned>\n");
            writer.write("    <Instancing>" + XmlUtil.escape(drawingInst.getInstancing()) + "</Instancing>\n");
            writer.write("</DrawingInst>\n");
            if (report != null) {
                report.exportDrawingInst(productStructure.getXpdmXml().get(Product.class, drawingInst.getOwned()), drawingInst, productStructure.getXpdmXml().get(Drawing.class, drawingInst.getInstancing()));
            }
        }
    }

    /**
     * Writes the Rep3D objects of the ProductStructure
     */
    private void writeRep3Ds(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Plain Rep3Ds only. Aggregations are written by writeRep3DAggregations, which runs after
        // the Rep3D instances.
        List<Rep3D> rep3Ds = productStructure.getAllRep3Ds();
        for (Rep3D rep3D : rep3Ds) {
            if (rep3D instanceof Rep3DAggr) {
                continue;
            }
            writer.write("<Rep3D mappingType=\"" + XmlUtil.escape(rep3D.getMappingType()) + "\" id=\"" + XmlUtil.escape(rep3D.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(rep3D, rep3D.getId())) + "</ID>\n");
            writer.write("    <Name>" + XmlUtil.escape(customAttributeMappingHandler.getNameForV6(rep3D, rep3D.getName())) + "</Name>\n");
            writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(rep3D, rep3D.getDescription())) + "</Description>\n");
            if (!StringUtil.isNullOrEmpty(rep3D.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(rep3D.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <RevisionIndex>" + XmlUtil.escape(rep3D.getRevisionIndex()) + "</RevisionIndex>\n");
            writer.write("    <RevisionFamily>" + XmlUtil.escape(rep3D.getRevisionFamilyId()) + "</RevisionFamily>\n");
            writer.write("    <Lifecycle>" + XmlUtil.escape(rep3D.getLifecycle()) + "</Lifecycle>\n");
            writer.write("    <Maturity>" + XmlUtil.escape(rep3D.getMaturity()) + "</Maturity>\n");
            writer.write("    <TimeCreated>" + XmlUtil.escape(rep3D.getTimeCreated()) + "</TimeCreated>\n");
            Conversion conversion = Settings.general().getConversion();
            if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                String timeModifiedRep3d = rep3D.getTimeModified();
                if (!StringUtil.isNullOrEmpty(timeModifiedRep3d)) {
                    if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getRep3D() != null && conversion.getSetTimeModified().getRep3D().isDisabled()) {
                        LOG.debug("<TimeModified> for Rep3D disabled");
                    } else {
                        writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedRep3d) + "</TimeModified>\n");
                    }
                }
            }
            writer.write("    <Owner>" + XmlUtil.escape(rep3D.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(rep3D.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(rep3D.getProject()) + "</Project>\n");
            writeCustomProperties(rep3D, writer);
            // A Rep3D without a FileRef is written with no file reference element.
            FileRef fileRef = rep3D.getFileRef();
            if (fileRef != null) {
                writer.write("    <FileRef>" + XmlUtil.escape(fileRef.getInternalId()) + "</FileRef>\n");
            }
            writer.write("</Rep3D>\n");
            if (report != null) {
                report.exportRep3D(rep3D);
            }
        }
    }

    /**
     * Writes the Drawing objects of the ProductStructure
     */
    private void writeDrawings(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Plain drawings only. DrawingAggr entries are written later by writeDrawingAggregations,
        // after the CADRelationships.
        List<Drawing> drawings = productStructure.getAllDrawings();
        for (Drawing drawing : drawings) {
            if (drawing instanceof DrawingAggr) {
                continue;
            }
            String optional_attrs = "";
            // The optional CADOrigin uses the enum's value() text as the attribute value.
            if (drawing.getCADOrigin() != null) {
                optional_attrs += "CADOrigin=\"" + drawing.getCADOrigin().value() + "\" ";
            }
            writer.write("<Drawing " +
                    optional_attrs +
                    "mappingType=\"" + XmlUtil.escape(drawing.getMappingType()) + "\" " +
                    "id=\"" + XmlUtil.escape(drawing.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(drawing, drawing.getId())) + "</ID>\n");
            writer.write("    <Name>" + XmlUtil.escape(customAttributeMappingHandler.getNameForV6(drawing, drawing.getName())) + "</Name>\n");
            writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(drawing, drawing.getDescription())) + "</Description>\n");
            if (!StringUtil.isNullOrEmpty(drawing.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(drawing.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <RevisionIndex>" + XmlUtil.escape(drawing.getRevisionIndex()) + "</RevisionIndex>\n");
            writer.write("    <RevisionFamily>" + XmlUtil.escape(drawing.getRevisionFamilyId()) + "</RevisionFamily>\n");
            writer.write("    <Lifecycle>" + XmlUtil.escape(drawing.getLifecycle()) + "</Lifecycle>\n");
            writer.write("    <Maturity>" + XmlUtil.escape(drawing.getMaturity()) + "</Maturity>\n");
            writer.write("    <TimeCreated>" + XmlUtil.escape(drawing.getTimeCreated()) + "</TimeCreated>\n");
            Conversion conversion = Settings.general().getConversion();
            if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                String timeModifiedDrawing = drawing.getTimeModified();
                if (!StringUtil.isNullOrEmpty(timeModifiedDrawing)) {
                    if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getDrawing() != null && conversion.getSetTimeModified().getDrawing().isDisabled()) {
                        LOG.debug("<TimeModified> for Drawing disabled");
                    } else {
                        writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedDrawing) + "</TimeModified>\n");
                    }
                }
            }
            writer.write("    <Owner>" + XmlUtil.escape(drawing.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(drawing.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(drawing.getProject()) + "</Project>\n");
            if (!StringUtil.isNullOrEmpty(drawing.getXCadId())) {
                writer.write("    <xCADID>" + XmlUtil.escape(drawing.getXCadId()) + "</xCADID>\n");
            }
            writeCustomProperties(drawing, writer);
            FileRef fileRef = drawing.getFileRef();
            if (fileRef != null) {
                writer.write("    <FileRef>" + XmlUtil.escape(fileRef.getInternalId()) + "</FileRef>\n");
            }
            writer.write("</Drawing>\n");
            if (report != null) {
                report.exportDrawing(drawing);
            }
        }
    }

    /**
     * Writes the CADRelationships of the ProductStructure
     */
    private void writeCADRelationships(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Each relationship runs From a Drawing To a Product, which is how the report call
        // resolves the two ids.
        List<CADRelationship> cadRelationships = productStructure.getAllCADRelationships();
        for (CADRelationship cadRelationship : cadRelationships) {
            // Each line ends with its newline plus the next line's indentation, so the following
            // tag starts indented.
            writer.write("<CADRelationship id=\"" + XmlUtil.escape(cadRelationship.getInternalId()) + "\">\n    ");
            // UniqueID and TimeModified are written unconditionally here, with no emptiness check
            // and no SetTimeModified gate.
            writer.write("<UniqueID External=\"" + XmlUtil.escape(cadRelationship.getUniqueId().getExternalId()) + "\"/>\n    ");
            writer.write("<From>" + XmlUtil.escape(cadRelationship.getFrom()) + "</From>\n    ");
            writer.write("<To>" + XmlUtil.escape(cadRelationship.getTo()) + "</To>\n    ");
            writer.write("<TimeModified>" + XmlUtil.escape(cadRelationship.getTimeModified()) + "</TimeModified>\n    ");
            // CADOrigin and LinkType must be non-null here or writing the whole
            // ProductStructure fails.
            writer.write("<CADOrigin>" + XmlUtil.escape(cadRelationship.getCadOrigin().value()) + "</CADOrigin>\n    ");
            writer.write("<LinkType>" + XmlUtil.escape(cadRelationship.getLinkType().value()) + "</LinkType>\n");
            writer.write("</CADRelationship>");
            if (report != null) {
                report.exportCADRelationship(productStructure.getXpdmXml().get(Drawing.class, cadRelationship.getFrom()), cadRelationship, productStructure.getXpdmXml().get(Product.class, cadRelationship.getTo()));
            }
        }
    }

    /**
     * Writes all Product objects of the ProductStructure
     */
    private void writeProducts(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Products are written in getAllProducts order, each one completely, including its
        // computed TimeModified, before the next starts.
        List<Product> products = productStructure.getAllProducts();
        for (Product product : products) {
            writeProduct(productStructure, product, writer, report);
        }
    }

    /**
     * Writes a single Product object of the ProductStructure
     */
    private void writeProduct(ProductStructure productStructure, Product product, Writer writer, Report report) throws IOException {

        // Optional attributes accumulate as text in which each attribute ends with a space. The
        // initial single space is replaced, not extended, when the product is a 3D part. In master
        // mode the mapped ID is repeated as the component-name attribute together with
        // ReconciliationMode. For example, a master-mode 3D part with no other flags gets
        // productType, the component name and ReconciliationMode before mappingType.
        String optional_attrs = " ";
        if (product.is3DPart()) {
            optional_attrs = "productType=\"3DPart\" ";
        }
        if (xPDMMasterMode) {
            optional_attrs += "CatiaV5ComponentName=\"" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(product, product.getId())) + "\" ";
            optional_attrs += "ReconciliationMode=\"xPDMMaster\" ";
        }

        // Puts updateChildMode on the product itself when the product is flagged to ignore
        // existing children that are not provided. This is separate from the updateChildMode on
        // the ProductStructure element.
        if (product.isIgnoreExistingNotProvided()) {
            optional_attrs += "updateChildMode=\"IgnoreExistingNotProvided\" ";
        }
        if (product.getCADOrigin() != null) {
            optional_attrs += "CADOrigin=\"" + product.getCADOrigin().value() + "\" ";
        }

        writer.write("<Product " +
                optional_attrs +
                "mappingType=\"" + XmlUtil.escape(product.getMappingType()) + "\" " +
                "id=\"" + XmlUtil.escape(product.getInternalId()) + "\">\n");
        writer.write("    <ID>" + XmlUtil.escape(customAttributeMappingHandler.getIDForV6(product, product.getId())) + "</ID>\n");
        writer.write("    <Name>" + XmlUtil.escape(customAttributeMappingHandler.getNameForV6(product, product.getName())) + "</Name>\n");
        if (!StringUtil.isNullOrEmpty(product.getUniqueId().getExternalId())) {
            writer.write("    <UniqueID External=\"" + XmlUtil.escape(product.getUniqueId().getExternalId()) + "\"/>\n");
        }
        writer.write("    <RevisionIndex>" + XmlUtil.escape(product.getRevisionIndex()) + "</RevisionIndex>\n");
        writer.write("    <RevisionFamily>" + XmlUtil.escape(product.getRevisionFamilyId()) + "</RevisionFamily>\n");
        writer.write("    <Lifecycle>" + XmlUtil.escape(product.getLifecycle()) + "</Lifecycle>\n");
        writer.write("    <Maturity>" + XmlUtil.escape(product.getMaturity()) + "</Maturity>\n");
        writer.write("    <TimeCreated>" + XmlUtil.escape(product.getTimeCreated()) + "</TimeCreated>\n");

        // Read once and used twice: as a TimeModified candidate, and for the FileRef element near
        // the end.
        final FileRef fileRef = product.getFileRef();

        /*
         * check if user wants no TimeModified at all
         */
        final Conversion conversion = Settings.general().getConversion();
        // When the global switch is off, the whole TimeModified computation is skipped, but Owner
        // and the fields after it are still written.
        if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {

            String fileLastModDate = null;

            // The file's own last-modified date is a candidate unless the ProductFile switch is
            // disabled; an empty value counts as absent.
            if (fileRef != null) {
                String val = fileRef.getLastModDate();
                if (!StringUtil.isNullOrEmpty(val)) {
                    if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getProductFile() != null && conversion.getSetTimeModified().getProductFile().isDisabled()) {
                        LOG.debug("<TimeModified> for ProductFile disabled");
                    } else {
                        fileLastModDate = val;
                    }
                }
            }

            // A disabled Product switch drops TimeModified for the product entirely, whatever the
            // file date is.
            if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getProduct() != null && conversion.getSetTimeModified().getProduct().isDisabled()) {
                LOG.debug("<TimeModified> for Product disabled");
            } else {
                String lastModDateItemRev = null;
                String timeModifiedItemRevProduct = product.getTimeModified();
                // If the product has a time but the file does not, the product time fills both
                // candidates so the comparison below still runs. If the product has no time,
                // lastModDateItemRev stays null and no TimeModified is written, even when the file
                // has a date.
                if (!StringUtil.isNullOrEmpty(timeModifiedItemRevProduct)) {

                    lastModDateItemRev = timeModifiedItemRevProduct;

                    if (StringUtil.isNullOrEmpty(fileLastModDate)) {
                        LOG.debug("no file TimeModified provided, using lastModDateItemRev for " + product.getInternalId());
                        fileLastModDate = lastModDateItemRev;
                    }
                }

                List<String> timeModifiedList = new ArrayList<String>();

                // Collects the non-empty TimeModified of every ProductInst whose Owned id is this
                // product. This happens regardless of the ProductInst switch, which only controls
                // the instance's own element.
                for (ProductInst pi : productStructure.getAllProductInsts()) {

                    String owned = pi.getOwned();
                    if (!(StringUtil.isNullOrEmpty(owned)) && (owned.equals(product.getInternalId()))) {
                        String itemRevInst = pi.getTimeModified();
                        if (!(StringUtil.isNullOrEmpty(itemRevInst))) {
                            timeModifiedList.add(itemRevInst);
                            LOG.debug("Time modified for " + pi.getInternalId() + ": " + pi.getTimeModified());
                        }
                    }
                }
                String timeModified = null;
                try {
                    DateUtil d = new DateUtil();
                    // Picks the latest of the file date, the product date and the dates of the
                    // instances this product owns. For example, a file at 10:00:05, a product at
                    // 10:00:03 and instances at 10:00:07 and 10:00:01 give 10:00:07. When the file
                    // and product times are equal, the product string is kept, because only a
                    // strictly later file date wins.
                    if ((fileLastModDate != null) && (lastModDateItemRev != null)) {

                        Date l = d.parseDate(fileLastModDate);
                        Date r = d.parseDate(lastModDateItemRev);

                        if (l.after(r)) {
                            timeModified = fileLastModDate;
                        } else {
                            timeModified = lastModDateItemRev;
                        }

                        for (String s : timeModifiedList) {

                            if (s == null) {
                                timeModified = null;
                                break;
                            }

                            // Each comparison re-parses the current winner, so every candidate
                            // string has to be accepted by DateUtil.parseDate.
                            Date p = d.parseDate(s);
                            Date t = d.parseDate(timeModified);

                            if (p.after(t)) {
                                timeModified = s;
                            }
                        }

                        // A product flagged by isCATProductExcluded is moved back one second, for
                        // example 10:00:07 becomes 10:00:06, and is reformatted through
                        // getUTCDateString.
                        if (product.isCATProductExcluded()) {
                            final Calendar calendar = Calendar.getInstance();

                            long t = d.parseDate(timeModified).getTime();
                            t -= 1000;
                            calendar.setTimeInMillis(t);

                            timeModified = d.getUTCDateString(calendar);
                            LOG.debug("Setting new Time (-1 second) [" + timeModified + "] for ID [" + product.getInternalId() + "]");
                        }

                        // For products on the TimeModified exclusion list, the computed value is
                        // saved as a custom attribute. If the previous step applied, the saved
                        // value already includes its one-second reduction. Then the time is either
                        // removed, when the exclusion-list setting asks to remove the timestamp,
                        // or moved back two seconds, for example from 10:00:06 to 10:00:04.
                        if (product.isTimeModifiedExcluded()) {
                            final Calendar calendar = Calendar.getInstance();

                            PdmNameValueSet customAttrs = product.getCustomAttrs();
                            if (!customAttrs.containsKey(CUSTOM_ATTR_XCI_ORIGINAL_TIME_MODIFIED)) {
                                // The saved attribute is emitted by writeCustomProperties further
                                // down in this same Product element, because that call comes after
                                // this computation.
                                customAttrs.set(CUSTOM_ATTR_XCI_ORIGINAL_TIME_MODIFIED, timeModified);

                                if (conversion != null && conversion.getTimeModifiedExclusionListFile() != null && conversion.getTimeModifiedExclusionListFile().isRemoveTimeStamp()) {
                                    timeModified = null;
                                    LOG.debug("Removing TimeModified for ID [" + product.getInternalId() + "]");
                                } else {
                                    long t = d.parseDate(timeModified).getTime();
                                    t -= 2000;
                                    calendar.setTimeInMillis(t);

                                    timeModified = d.getUTCDateString(calendar);
                                    LOG.debug("Setting new Time (-2 second) [" + timeModified + "] for ID [" + product.getInternalId() + "]");
                                }
                            } else {
                                LOG.debug("Skipping TimeModified change for ID [" + product.getInternalId() + "], change exists");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse or format failure is only logged and writing continues. timeModified
                    // keeps whatever it held at that point: null if the first parse failed,
                    // otherwise the latest value chosen before the failure.
                    LOG.warn("cannot get Time modified for " + product.getInternalId() + ": " + e.getMessage());
                }

                // A null or empty result, whether from a missing candidate, a removal or a
                // failure, means no TimeModified element.
                if (!StringUtil.isNullOrEmpty(timeModified)) {
                    writer.write("    <TimeModified>" + XmlUtil.escape(timeModified) + "</TimeModified>\n");
                }
            }
        }

        writer.write("    <Owner>" + XmlUtil.escape(product.getOwner()) + "</Owner>\n");
        writer.write("    <Organization>" + XmlUtil.escape(product.getOrganization()) + "</Organization>\n");
        writer.write("    <Project>" + XmlUtil.escape(product.getProject()) + "</Project>\n");
        writer.write("    <Description>" + XmlUtil.escape(customAttributeMappingHandler.getDescriptionForV6(product, product.getDescription())) + "</Description>\n");
        if (!StringUtil.isNullOrEmpty(product.getXCadId())) {
            writer.write("    <xCADID>" + XmlUtil.escape(product.getXCadId()) + "</xCADID>\n");
        }
        if (!StringUtil.isNullOrEmpty(product.getEnterpriseItemNumber())) {
            writer.write("    <EnterpriseItemNumber>" + XmlUtil.escape(product.getEnterpriseItemNumber()) + "</EnterpriseItemNumber>\n");
        }
        writeCustomProperties(product, writer);

        // Additional instance data is packed into one string property. The value is a small XML
        // document with an Instances root and one Instance per name-value set, wrapped in CDATA so
        // the enclosing XPDMXML does not parse it. For two sets {a=1} and {a=2}, the value is the
        // declaration followed by
        // <Instances><Instance><a>1</a></Instance><Instance><a>2</a></Instance></Instances>.
        final List<PdmNameValueSet> additionalInstanceData = product.getAdditionalInstanceData();
        if (additionalInstanceData != null && !additionalInstanceData.isEmpty()) {
            StringBuilder adiSb = new StringBuilder();
            adiSb.append("<?xml version=\"1.0\" encoding=\"" + UTF_8 + "\"?>");
            adiSb.append("<Instances>");

            for (PdmNameValueSet adi : additionalInstanceData) {
                adiSb.append("<Instance>");

                final List<String> keys = adi.getNames();
                for (String k : keys) {
                    // Names become element names exactly as stored and only the values are
                    // escaped, so each name has to be a valid XML element name already.
                    adiSb.append("<" + k + ">" + XmlUtil.escape(adi.getValue(k)) + "</" + k + ">");
                }

                adiSb.append("</Instance>");
            }

            adiSb.append("</Instances>");

            if (LOG.isDebugEnabled()) {
                LOG.debug("added ADDITIONAL_INSTANCE_DATA [" + adiSb.toString() + "]");
            }

            writer.write("    <Property name=\"ADDITIONAL_INSTANCE_DATA\" type=\"string\">\n");
            writer.write("        <Value><![CDATA[" + adiSb.toString() + "]]></Value>\n");
            writer.write("    </Property>\n");
        }

        if (fileRef != null) {
            String fileRefId = fileRef.getInternalId();
            // The FileRef element is written only when the referenced file has a non-empty
            // internal id.
            if (!StringUtil.isNullOrEmpty(fileRefId)) {
                writer.write("    <FileRef>" + XmlUtil.escape(fileRefId) + "</FileRef>\n");
            }
        }
        writer.write("</Product>\n");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Product [" + product.getInternalId() + "] written");
        }

        if (report != null) {
            report.exportProduct(product);
        }
    }

    /**
     * Writes the ProductInst objects of the ProductStructure
     */
    private void writeProductInstances(ProductStructure productStructure, Writer writer, Report report) throws IOException {

        // Writes every ProductInst in getAllProductInsts order. A single EffID counter runs across
        // both effectivity blocks of one instance and restarts at zero for the next instance.
        List<ProductInst> productInsts = productStructure.getAllProductInsts();
        for (ProductInst pi : productInsts) {

            String optionalAttrs = "";
            // In master mode the instance ID is repeated as the component-name attribute. The
            // leading space keeps the attribute apart from the element name.
            if (xPDMMasterMode) {
                optionalAttrs += " CatiaV5ComponentName=\"" + XmlUtil.escape(pi.getId()) + "\" ";
            }

            writer.write("<ProductInst " + optionalAttrs + "mappingType=\"" + XmlUtil.escape(pi.getMappingType()) + "\" id=\"" + XmlUtil.escape(pi.getInternalId()) + "\">\n");
            writer.write("    <ID>" + XmlUtil.escape(pi.getId()) + "</ID>\n");
            if (!StringUtil.isNullOrEmpty(pi.getUniqueId().getExternalId())) {
                writer.write("    <UniqueID External=\"" + XmlUtil.escape(pi.getUniqueId().getExternalId()) + "\"/>\n");
            }
            writer.write("    <Owner>" + XmlUtil.escape(pi.getOwner()) + "</Owner>\n");
            writer.write("    <Organization>" + XmlUtil.escape(pi.getOrganization()) + "</Organization>\n");
            writer.write("    <Project>" + XmlUtil.escape(pi.getProject()) + "</Project>\n");
            if (!StringUtil.isNullOrEmpty(pi.getXCadId())) {
                writer.write("    <xCADID>" + XmlUtil.escape(pi.getXCadId()) + "</xCADID>\n");
            }
            writeCustomProperties(pi, writer);
            // Unlike the other kinds, TimeCreated is optional here and comes after the custom
            // properties.
            if (!(StringUtil.isNullOrEmpty(pi.getTimeCreated()))) {
                writer.write("    <TimeCreated>" + XmlUtil.escape(pi.getTimeCreated()) + "</TimeCreated>\n");
            }
            Conversion conversion = Settings.general().getConversion();
            // The instance's own TimeModified is written as stored, under the ProductInst switch,
            // with no shifting.
            if (conversion == null || conversion.getSetTimeModified() == null || conversion.getSetTimeModified().isEnabled()) {
                String timeModifiedProductInst = pi.getTimeModified();
                if (!StringUtil.isNullOrEmpty(timeModifiedProductInst)) {
                    if (conversion != null && conversion.getSetTimeModified() != null && conversion.getSetTimeModified().getProductInst() != null && conversion.getSetTimeModified().getProductInst().isDisabled()) {
                        LOG.debug("<TimeModified> for ProductInst disabled");
                    } else {
                        writer.write("    <TimeModified>" + XmlUtil.escape(timeModifiedProductInst) + "</TimeModified>\n");
                    }
                }
            }
            writer.write("    <Owned>" + XmlUtil.escape(pi.getOwned()) + "</Owned>\n");
            writer.write("    <Instancing>" + XmlUtil.escape(pi.getInstancing()) + "</Instancing>\n");

            // ChildOrder is written only when the feature tester's instanceHasChildOrder allows it
            // and the value is non-empty.
            if (EnoviaFeatureSupportTester.instanceHasChildOrder()) {
                String childOrder = pi.getChildOrder();
                if (!StringUtil.isNullOrEmpty(childOrder)) {
                    writer.write("    <ChildOrder>" + XmlUtil.escape(childOrder) + "</ChildOrder>\n");
                }
            }

            // Numbering for the EffID_n ids. For example, one variant with model M and a feature F
            // with options A and B yields ModelRef EffID_0, FeatureRef EffID_1 and OptionRefs
            // EffID_2 and EffID_3; the next condition starts at EffID_4.
            int effIdCounter = 0;
            XpdmXmlVariant[] variants = pi.getEffectivityVariants();
            if (variants != null && variants.length > 0) {
                writer.write("    <EffectivityVariant>");
                for (XpdmXmlVariant item : variants) {
                    writer.write("      <Condition>");
                    // The model name is escaped into the N attribute, and the generated id is
                    // repeated as the element text.
                    writer.write("        <ModelRef id=\"EffID_" + effIdCounter + "\" N=\"" + XmlUtil.escape(item.modelName) + "\">EffID_" + effIdCounter + "</ModelRef>");
                    effIdCounter++;
                    VariantConditionElement [] conditionElements =  item.variantConditionElements;
                    // The recursion returns the next free number. Storing it back keeps later
                    // conditions from reusing ids.
                    effIdCounter = writeConditionsRecursive(conditionElements, writer, effIdCounter);
                    writer.write("      </Condition>");
                }
                writer.write("    </EffectivityVariant>");
            }

            // Evolution conditions continue the numbering after the variants. Null entries and
            // entries with no intervals are skipped, but the EffectivityEvolution wrapper is
            // written whenever the array is non-empty.
            EvolutionDateCondition[] evolutionDateConditions = pi.getEvolutionDateConditions();
            if (evolutionDateConditions != null && evolutionDateConditions.length > 0) {
                writer.write("    <EffectivityEvolution>");
                for (EvolutionDateCondition item : evolutionDateConditions) {
                    if (item != null && item.intervalElements != null && item.intervalElements.length > 0) {
                        writer.write("      <Condition>");
                        writer.write("        <ModelRef id=\"EffID_" + effIdCounter + "\" N=\"" + XmlUtil.escape(item.modelName) + "\">EffID_" + effIdCounter + "</ModelRef>");
                        effIdCounter++;

                        writer.write("        <EvolutionDateCondition>");
                        for (EvolutionDateCondition.EvolutionDateConditionInterval interval : item.intervalElements) {
                            writer.write("          <Interval>");
                            // Start and end dates go out unescaped, unlike most other values in
                            // this writer.
                            writer.write("            <StartDate>" + interval.startDate + "</StartDate>");
                            writer.write("            <EndDate>" + interval.endDate + "</EndDate>");
                            writer.write("          </Interval>");
                        }
                        writer.write("        </EvolutionDateCondition>");

                        writer.write("      </Condition>");
                    }
                }
                writer.write("    </EffectivityEvolution>");
            }

            // Every instance carries its relative transformation, written from the stored rotation
            // and translation strings.
            writer.write("    <RelativeTransformation3D>\n");
            writer.write("        <Rotation3D>" + XmlUtil.escape(pi.getRotation3D()) + "</Rotation3D>\n");
            writer.write("        <Translation3D>" + XmlUtil.escape(pi.getTranslation3D()) + "</Translation3D>\n");
            writer.write("    </RelativeTransformation3D>\n");
            writer.write("</ProductInst>\n");

            if (LOG.isDebugEnabled()) {
                LOG.debug("ProductInst [" + pi.getInternalId() + "] written");
            }

            if (report != null) {
                // For the report, Owned and Instancing are both resolved as Products: the parent
                // and the instanced child.
                report.exportProductInst(productStructure.getXpdmXml().get(Product.class, pi.getOwned()), pi, productStructure.getXpdmXml().get(Product.class, pi.getInstancing()));
            }
        }
    }

    /**
     * Writes each condition element and returns the next free EffID number, so every ModelRef,
     * FeatureRef and OptionRef in one ProductInst gets a distinct id; feature names and option
     * names are escaped.
     */
    private int writeConditionsRecursive(VariantConditionElement[] conditionElements, Writer writer, int counter) throws IOException {
        // Handles four element kinds; an element of any other kind writes nothing and uses no id.
        for(VariantConditionElement element : conditionElements)
        {
            if(element instanceof VariantFeatureCondition)
            {
                writer.write("<VariantFeatureCondition>");
                writer.write("  <FeatureRef id=\"EffID_" + counter + "\" N=\"" + XmlUtil.escape(((VariantFeatureCondition)element).featureName) + "\">EffID_" + counter + "</FeatureRef>");
                counter++;

                // Each option gets its own id after the feature's id, so a feature with n options
                // uses n+1 numbers.
                for(String optionName : ((VariantFeatureCondition)element).optionNames)
                {
                    writer.write("  <OptionRef id=\"EffID_" + counter + "\" N=\"" + XmlUtil.escape(optionName) + "\">EffID_" + counter + "</OptionRef>");
                    counter++;
                }
                writer.write("</VariantFeatureCondition>");
            }
            else if (element instanceof AndVariant)
            {
                writer.write("<AND_Variant>");
                // AND, OR and NOT wrappers recurse into their children and pass the counter
                // through, so numbering follows document order at every nesting depth.
                counter = writeConditionsRecursive(element.variantConditionElements, writer, counter);
                writer.write("</AND_Variant>");
            }
            else if (element instanceof OrVariant)
            {
                writer.write("<OR_Variant>");
                counter = writeConditionsRecursive(element.variantConditionElements, writer, counter);
                writer.write("</OR_Variant>");
            }
            else if (element instanceof NotVariant)
            {
                writer.write("<NOT_Variant>");
                counter = writeConditionsRecursive(element.variantConditionElements, writer, counter);
                writer.write("</NOT_Variant>");
            }
        }
        return counter;
   }

    /**
     * Write out the customer specific attributes
     */
    private void writeCustomProperties(XpdmBaseObject object, Writer writer) throws IOException {

        // A null or empty attribute set writes nothing. Otherwise each entry becomes a Property
        // with its name and type escaped, in the set's iteration order.
        final PdmNameValueSet customAttrs = object.getCustomAttrs();
        if (customAttrs != null && !customAttrs.isEmpty()) {

            final Set<Entry<String, PdmValue>> entrySet = customAttrs.entrySet();
            for (Entry<String, PdmValue> entry : entrySet) {

                final String key = entry.getKey();
                final PdmValue value = entry.getValue();

                // The type string serves two purposes: it is written as the Property type
                // attribute, and the list-type check uses it.
                final String customAttrType = value.type;
                final String customAttrValue = value.value;

                if (customAttributeHandler.isListType(customAttrType)) {

                    // List-typed values are stored as one string and split by
                    // PdmNameValueSet.getStringArrayFromValue. Each element becomes its own Value,
                    // and a list with no elements is skipped rather than written as an empty
                    // property.
                    final String[] listValues = PdmNameValueSet.getStringArrayFromValue(customAttrValue);
                    if (listValues != null && listValues.length > 0) {
                        writer.write("    <Property name=\"" + XmlUtil.escape(key) + "\" type=\"" + XmlUtil.escape(customAttrType) + "\">\n");
                        for (String v : listValues) {
                            writer.write("        <Value>" + XmlUtil.escape(v) + "</Value>\n");
                        }
                        writer.write("    </Property>\n");
                    } else {
                        LOG.debug("skipping empty '" + customAttrType + "' Property '" + key + "' on " + object.getInternalId());
                    }
                } else if (customAttrValue != null) {
                    writer.write("    <Property name=\"" + XmlUtil.escape(key) + "\" type=\"" + XmlUtil.escape(customAttrType) + "\">\n");
                    writer.write("        <Value>" + XmlUtil.escape(customAttrValue) + "</Value>\n");
                    writer.write("    </Property>\n");
                } else {
                    LOG.debug("skipping empty '" + customAttrType + "' Property '" + key + "' on " + object.getInternalId());
                }
            }
        }
    }
}
