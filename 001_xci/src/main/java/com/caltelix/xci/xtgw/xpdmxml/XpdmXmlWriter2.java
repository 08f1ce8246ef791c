/*
 * Serializes an in-memory XPDMXML model to UTF-8 XML text by streaming each element straight to a
 * Writer, without building a document tree. The public write overloads narrow from file to stream
 * to Writer, and only the stream overload emits the XML declaration and closes the writer. The
 * Writer overload emits the root element and an optional info header. It then writes either the
 * list of unique IDs alone, or the product structure, multi structure and file sections in that
 * fixed order. Each section method loops over one kind of model object and hands element output to
 * a chain of static tag helpers, all ending in one six-argument emitter. Two settings read once
 * per instance, the custom-attribute handler and the master-mode flag, shape the custom property
 * and product attribute output.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.enovia.EnoviaFeatureSupportTester;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.ReconciliationModeType;
import com.caltelix.xci.xpdmxml.CADRelationship;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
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
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.AndVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.NotVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.OrVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantConditionElement;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes an XPDMXML model on the fly directly to a {@link Writer}.
 */
public class XpdmXmlWriter2 {

    private static final Logger LOG = LogManager.getLogger(XpdmXmlWriter2.class);

    /**
     * Used both as the writer charset and as the encoding named in the XML declaration, so the two
     * always agree.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Looked up once per writer instance from the customization registry. writeCustomProperties
     * asks it whether a property type string is a list type, which decides between one Value child
     * and several.
     */
    private final CustomAttributeValue customAttributeHandler;

    /**
     * True only when the configured reconciliation mode is the master mode. When set, product and
     * product-instance start tags gain a component-name attribute holding the object ID, and
     * products also gain ReconciliationMode="xPDMMaster".
     */
    private final boolean xPDMMasterMode;

    {
        // Instance initializer that runs at each construction. Settings changed after a writer is
        // created do not reach that writer, so a new writer is needed to pick them up.
        customAttributeHandler = Customization.get().getCustInstance(CustomAttributeValue.class);

        final ReconciliationModeType reconciliationMode = Settings.general().getConversion().getReconciliationMode();
        // A missing reconciliation mode is treated like any non-master mode.
        if (reconciliationMode == null) {
            xPDMMasterMode = false;
        } else {
            xPDMMasterMode = reconciliationMode == ReconciliationModeType.X_PDM_MASTER;
        }

    }

    /**
     * Writes the given XPDM XML model to the given target file.
     * 
     * @param xpdmXml
     *            XPDM XML model
     * @param targetFile
     *            file to write the model to
     * @throws IOException
     *             in case the writing of the model failed
     */
    public void write(final XpdmXml xpdmXml, final File targetFile) throws IOException {
        // The debug guards avoid building message strings when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("start writing " + targetFile);
        }

        try {
            // The stream is not closed here. The stream overload closes it by closing the wrapping
            // OutputStreamWriter, which in the standard library also closes the underlying stream.
            final FileOutputStream os = new FileOutputStream(targetFile);
            write(xpdmXml, os);

            if (LOG.isDebugEnabled()) {
                LOG.debug(targetFile + " written");
            }
        } catch (final IOException e) {
            // Any IOException, including failure to open the file, is rethrown with the target
            // path in the message and the original as cause. The "written" debug line only appears
            // on success.
            throw new IOException("failed to write the XPDMXML [" + targetFile + "]", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("finished writing " + targetFile);
        }
    }

    /**
     * Writes the given XPDM XML model to the given output stream.
     * 
     * @param xpdmXml
     *            XPDM XML model
     * @param outputStream
     *            output stream to write the model to
     * @throws IOException
     *             in case the writing of the model failed
     */
    public void write(final XpdmXml xpdmXml, final OutputStream outputStream) throws IOException {

        // Paired with endFunction below. That call sits outside the finally block, so it is only
        // reached when writing completes without an exception.
        Tasklogger.startFunction("XpdmXml.write");

        // All text is encoded as UTF-8, matching the encoding named in the declaration written
        // next.
        final Writer writer = new OutputStreamWriter(outputStream, UTF_8);

        try {

            // The declaration is emitted only by this overload, so callers of the Writer overload
            // must write one themselves if they need it.
            writer.write("<?xml version=\"1.0\" encoding=\"" + UTF_8 + "\"?>\n");

            write(xpdmXml, writer);

        } finally {
            if (writer != null) {
                // Closing flushes the encoder's buffered characters before closing the caller's
                // stream; without it the tail of the document could be lost. The caller's
                // OutputStream is therefore unusable afterwards.
                writer.close();
            }
        }

        Tasklogger.endFunction("XpdmXml.write");
    }

    /**
     * Writes a complete XPDM XML model
     * 
     * @param xpdmXml
     *            instance of a XPDM XML model
     * @param writer
     *            writer to use (the header of the document is not written)
     * @throws IOException
     *             in case a writing error occurs
     */
    public void write(final XpdmXml xpdmXml, final Writer writer) throws IOException {

        // The root start tag carries the namespace and schema version attributes. It stays open
        // until writeEndTag at the end of this method, so every section written in between lands
        // inside it.
        writeStartTag(
            writer,
            "XPDMXML",
            new String[] { "xmlns", "schemaVersion" },
            new String[] { "http://www.3ds.com/xsd/XPDMXML", "2" });
        writeInfoHeader(xpdmXml, writer);

        // A non-empty list of unique IDs switches the output to a reference-only document. Only
        // that list is written, and the product structure, multi structure and files are skipped
        // entirely even if the model holds them.
        final ListOfObjectBase listOfBase = xpdmXml.getListOfObjectBase();
        if (!listOfBase.getUniqueIDs().isEmpty()) {
            write(listOfBase, writer);
        } else {
            // Section order is fixed: product structure, then multi structure, then files. Both
            // structure sections are always emitted, as a start and end tag pair even when they
            // have no content.
            writeProductStructure(xpdmXml, writer);
            writeMultiStructure(xpdmXml, writer);
            writeFiles(xpdmXml, writer);
        }

        writeEndTag(writer, "XPDMXML");

    }

    /**
     * Writes the list of object base unique IDs.
     * 
     * @param listOfBase
     *            the list of objects by id
     * @param writer
     *            the writer to write to
     * @throws IOException
     *             in case the writing fails
     */
    private void write(final ListOfObjectBase listOfBase, final Writer writer) throws IOException {

        // Writes one self-closing UniqueID per ID, in the set's iteration order, wrapped in
        // ListOfObjectBase. An empty set writes nothing at all.
        final Set<UniqueID> refs = listOfBase.getUniqueIDs();

        if (!refs.isEmpty()) {
            writeStartTag(writer, "ListOfObjectBase");

            // Attribute values that are null or empty are dropped by the emitter. An ID with only
            // an external value therefore yields a UniqueID carrying just the External attribute.
            for (final UniqueID uniqueID : refs) {

                // Note: This is this specific order!
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { uniqueID.getExternalId(), uniqueID.getXid(), uniqueID.getLocationOfControl(),
                            uniqueID.getPhysicalId() }, true);
            }
            writeEndTag(writer, "ListOfObjectBase");
        }
    }

    /**
     * Write the info header
     * 
     * @param xpdmXml
     *            source
     * @param writer
     *            write to
     * @throws IOException
     *             in case the writing fails
     */
    private void writeInfoHeader(final XpdmXml xpdmXml, final Writer writer) throws IOException {
        // Reads the three possible sources of header content: the expansion depth, the structure
        // name and the free-form header map.
        final ProductStructure prdStr = xpdmXml.getProductStructure();
        final int maxLevel = prdStr.getMaxLevel();
        final String name = prdStr.getStructureName();
        final Map<String, String> infoHeader = xpdmXml.getInfoHeader();

        // If none of them has content, no InfoHeader element is written. A negative maxLevel means
        // no depth is recorded. The map must not be null at this point because isEmpty is called
        // on it.
        if (maxLevel < 0 && StringUtil.isNullOrEmpty(name) && infoHeader.isEmpty()) {
            return;
        }

        writeStartTag(writer, "InfoHeader");
        // The derived CompletionType is written only when a depth is known and the map does not
        // already carry that key, so an explicit map entry wins. Example: maxLevel 3 with no such
        // key gives name="CompletionType" value="Expand=3"; maxLevel 0 gives "Expand=0".
        if (maxLevel >= 0 && !infoHeader.containsKey("CompletionType")) {
            writeTag(
                writer,
                "Info",
                new String[] { "name", "value" },
                new String[] { "CompletionType", "Expand=" + maxLevel },
                true);
        }
        // The structure name is written under the fixed info name XCIStructureName, before the map
        // entries.
        if (!StringUtil.isNullOrEmpty(name)) {
            writeTag(writer, "Info", new String[] { "name", "value" }, new String[] { "XCIStructureName", name }, true);
        }

        if (infoHeader != null) {
            // Each map entry becomes a self-closing Info element, in the map's iteration order. An
            // entry whose value is null or empty keeps only its name attribute, because the
            // emitter drops empty attribute values.
            for (final String key : infoHeader.keySet()) {
                writeTag(writer, "Info", new String[] { "name", "value" },
                    new String[] { key, infoHeader.get(key) }, true);
            }
        }

        writeEndTag(writer, "InfoHeader");
    }

    /**
     * Gets the space-separated list of internal IDs for root references.
     * 
     * @param prdStr
     *            product structure container of root references
     * @return the space-separated list of internal IDs for root references
     */
    private String getRootRefsString(final ProductStructure prdStr) {
        // Joins the internal IDs of the root products with single spaces, adding the separator
        // before every entry except the first. Example: roots with IDs P1 and P2 give "P1 P2". No
        // roots give "", which makes the emitter omit the rootRefs attribute.
        final StringBuilder rootRefs = new StringBuilder();
        for (final Product product : prdStr.getRoots()) {
            if (rootRefs.length() > 0) {
                rootRefs.append(' ');
            }
            rootRefs.append(product.getInternalId());
        }
        return rootRefs.toString();
    }

    /**
     * Writes {@link XpdmXml} product structure related objects to a writer.
     * 
     * @param xpdmXml
     *            source object where to pull data from
     * @param writer
     *            writer to write
     * @throws IOException
     *             in case a writing error occurs
     */
    private void writeProductStructure(final XpdmXml xpdmXml, final Writer writer) throws IOException {

        final ProductStructure prdStr = xpdmXml.getProductStructure();
        final String rootRefs = getRootRefsString(prdStr);
        // A null or empty update child mode likewise leaves out its attribute.
        final String updateChildMode = prdStr.getUpdateChildMode();
        writeStartTag(writer, "ProductStructure",
                new String[] { "rootRefs", "updateChildMode" },
                new String[] { rootRefs, updateChildMode });

        // Any failure after the start tag is logged and passed on to the caller as an IOException,
        // so an incomplete section is never reported as written.
        try {
            // The call order fixes the element order inside ProductStructure: products and
            // instances, then fasteners, representations, drawings and CAD relationships, with
            // drawing aggregations last. The aggregation writers and the plain writers read the
            // same lists and split them by type, so each Rep3D and each Drawing is written exactly
            // once.
            writeProducts(prdStr, writer);
            writeProductInstances(prdStr, writer);
            writeFasteners(prdStr, writer);
            writeFastenerInstances(prdStr, writer);
            writeRep3Ds(prdStr, writer);
            writeRep3DInstances(prdStr, writer);
            writeRep3DAggregations(prdStr, writer);
            writeDrawings(prdStr, writer);
            writeDrawingInstances(prdStr, writer);
            writeCADRelationships(prdStr, writer);
            writeDrawingAggregations(prdStr, writer);
        } catch (final Exception ex) {
            LOG.warn("writeProductStructure failed [" + ex.getMessage() + "]", ex);
            throw new IOException("writeProductStructure failed [" + ex.getMessage() + "]", ex);
        }

        writeEndTag(writer, "ProductStructure");
    }

    /**
     * Writes {@link XpdmXml} multi structure related objects to a writer.
     * 
     * @param xpdmXml
     *            source object
     * @param writer
     *            target writer
     * @throws IOException
     *             in case a writing error occurs
     */
    @SuppressWarnings("boxing")
    private void writeMultiStructure(final XpdmXml xpdmXml, final Writer writer) throws IOException {

        // Unlike ListOfObjectBase, this section is opened unconditionally, so a model without
        // documents still produces an empty MultiStructure element.
        writeStartTag(writer, "MultiStructure");

        // Same contract as the product structure: exceptions are logged and passed on to the
        // caller as an IOException.
        try {
            // Documents come first, then generic documents, then reference relationships. The
            // model is fetched inside the try, so a failure there is wrapped like any other.
            final MultiStructure multiStructure = xpdmXml.getMultiStructure();
            writeDocuments(multiStructure, writer);
            writeGenericDocuments(multiStructure, writer);
            writeDocumentReferenceRelationships(multiStructure, writer);
        } catch (final Exception ex) {
            LOG.warn("writeMultiStructure failed [" + ex.getMessage() + "]", ex);
            throw new IOException("writeMultiStructure failed [" + ex.getMessage() + "]", ex);
        }

        writeEndTag(writer, "MultiStructure");
    }

    /**
     * Writes the documents to the multi structure related objects.
     * 
     * @param multiStructure
     *            multi structure related objects
     * @param writer
     *            writer to write
     * @throws IOException
     *             in case a writing error occurs
     */
    @SuppressWarnings("boxing")
    private void writeDocuments(final MultiStructure multiStructure, final Writer writer) throws IOException {
        // Each document becomes one Document element with a fixed child sequence. Fields written
        // with writeTag always appear, self-closed when null or blank, while fields written with
        // writeNonEmptyTag disappear when empty. Example: a null Name produces nothing, but a null
        // Maturity produces <Maturity/>.
        for (final Document xpdmDocument : multiStructure.getAllDocuments()) {
            writeStartTag(writer,
                "Document",
                new String[] { "mappingType", "id" },
                new String[] { xpdmDocument.getMappingType(), xpdmDocument.getInternalId() });
            writeTag(writer, "ID", xpdmDocument.getId());
            writeNonEmptyTag(writer, "Name", xpdmDocument.getName());
            writeNonEmptyTag(writer, "Description", xpdmDocument.getDescription());
            // The UniqueID child is written only when the external ID is non-empty, and the other
            // three attributes are each dropped if empty. getUniqueId must not return null here.
            if (!StringUtil.isNullOrEmpty(xpdmDocument.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmDocument.getUniqueId().getExternalId(),
                            xpdmDocument.getUniqueId().getXid(),
                            xpdmDocument.getUniqueId().getLocationOfControl(),
                            xpdmDocument.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", xpdmDocument.getRevisionName());
            writeTag(writer, "RevisionIndex", xpdmDocument.getRevisionIndex());
            writeTag(writer, "RevisionFamily", xpdmDocument.getRevisionFamilyId());
            writeTag(writer, "Maturity", xpdmDocument.getMaturity());
            writeTag(writer, "Lifecycle", xpdmDocument.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", xpdmDocument.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmDocument.getTimeModified());
            writeTag(writer, "Owner", xpdmDocument.getOwner());
            writeTag(writer, "Organization", xpdmDocument.getOrganization());
            writeTag(writer, "Project", xpdmDocument.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmDocument.getSecurityLevel());
            writeCustomProperties(xpdmDocument, writer);

            // The primary file reference comes first, followed by the extra ones in array order.
            // Null entries in the extra array are skipped, but the array itself must be non-null
            // because its length is read.
            final FileRef fileRef = xpdmDocument.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }
            final FileRef[] extraFileRefs = xpdmDocument.getExtraFileRefs();
            if (extraFileRefs.length > 0) {
                for (int i = 0; i < extraFileRefs.length; i++) {
                    if (extraFileRefs[i] != null) {
                        writeTag(writer, "FileRef", extraFileRefs[i].getInternalId());
                    }
                }
            }

            // The Title child depends on the capability reported by the feature-support tester,
            // which is queried once per document.
            if (EnoviaFeatureSupportTester.documentHasTitleTag()) {
                writeNonEmptyTag(writer, "Title", xpdmDocument.getTitle());
            }

            // Language and Originator close the element and always appear, self-closed when empty.
            writeTag(writer, "Language", xpdmDocument.getLanguage());
            writeTag(writer, "Originator", xpdmDocument.getOriginator());

            writeEndTag(writer, "Document");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Document [" + xpdmDocument.getInternalId() + "] written");
            }

        }
    }

    /**
     * Writes the generic documents to the multi structure related objects.
     * 
     * @param multiStructure
     *            multi structure related objects
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    @SuppressWarnings("boxing")
    private void writeGenericDocuments(final MultiStructure multiStructure, final Writer writer) throws IOException {
        // Mirrors writeDocuments field for field under the GenericDocument element name. It adds
        // two always-present children, Approver and CreatedOn, after Originator.
        for (final GenericDocument xpdmGenericDocument : multiStructure.getAllGenericDocuments()) {
            writeStartTag(writer,
                "GenericDocument",
                new String[] { "mappingType", "id" },
                new String[] { xpdmGenericDocument.getMappingType(), xpdmGenericDocument.getInternalId() });
            writeTag(writer, "ID", xpdmGenericDocument.getId());
            writeNonEmptyTag(writer, "Name", xpdmGenericDocument.getName());
            writeNonEmptyTag(writer, "Description", xpdmGenericDocument.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmGenericDocument.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmGenericDocument.getUniqueId().getExternalId(),
                            xpdmGenericDocument.getUniqueId().getXid(),
                            xpdmGenericDocument.getUniqueId().getLocationOfControl(),
                            xpdmGenericDocument.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", xpdmGenericDocument.getRevisionName());
            writeTag(writer, "RevisionIndex", xpdmGenericDocument.getRevisionIndex());
            writeTag(writer, "RevisionFamily", xpdmGenericDocument.getRevisionFamilyId());
            writeTag(writer, "Maturity", xpdmGenericDocument.getMaturity());
            writeTag(writer, "Lifecycle", xpdmGenericDocument.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", xpdmGenericDocument.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmGenericDocument.getTimeModified());
            writeTag(writer, "Owner", xpdmGenericDocument.getOwner());

            writeTag(writer, "Organization", xpdmGenericDocument.getOrganization());
            writeTag(writer, "Project", xpdmGenericDocument.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmGenericDocument.getSecurityLevel());
            writeCustomProperties(xpdmGenericDocument, writer);

            final FileRef fileRef = xpdmGenericDocument.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }

            final FileRef[] extraFileRefs = xpdmGenericDocument.getExtraFileRefs();
            if (extraFileRefs.length > 0) {
                for (int i = 0; i < extraFileRefs.length; i++) {
                    if (extraFileRefs[i] != null) {
                        writeTag(writer, "FileRef", extraFileRefs[i].getInternalId());
                    }
                }
            }

            if (EnoviaFeatureSupportTester.documentHasTitleTag()) {
                writeNonEmptyTag(writer, "Title", xpdmGenericDocument.getTitle());
            }

            writeTag(writer, "Language", xpdmGenericDocument.getLanguage());
            writeTag(writer, "Originator", xpdmGenericDocument.getOriginator());
            writeTag(writer, "Approver", xpdmGenericDocument.getApprover());
            writeTag(writer, "CreatedOn", xpdmGenericDocument.getCreatedOn());

            writeEndTag(writer, "GenericDocument");
            if (LOG.isDebugEnabled()) {
                LOG.debug("GenericDocument [" + xpdmGenericDocument.getInternalId() + "] written");
            }

        }
    }

    /**
     * Writes the document reference relationships to the multi structure related objects.
     * 
     * @param multiStructure
     *            multi structure related objects
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    private void writeDocumentReferenceRelationships(final MultiStructure multiStructure, final Writer writer)
            throws IOException {
        // Reference relationships carry only an id attribute and no revision or maturity data.
        // Unlike the other object kinds, the ID child is optional here and omitted when empty, and
        // most descriptive fields use writeNonEmptyTag; only Owned and Instancing are always
        // present.
        for (final DocumentReferenceRelationship xpdmRefRel : multiStructure.getAllDocumentReferenceRelationships()) {
            writeStartTag(writer,
                "DocumentReferenceRelationship",
                new String[] { "id" },
                new String[] { xpdmRefRel.getInternalId() });
            writeNonEmptyTag(writer, "ID", xpdmRefRel.getId());
            writeNonEmptyTag(writer, "Name", xpdmRefRel.getName());
            writeNonEmptyTag(writer, "Description", xpdmRefRel.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmRefRel.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmRefRel.getUniqueId().getExternalId(),
                            xpdmRefRel.getUniqueId().getXid(),
                            xpdmRefRel.getUniqueId().getLocationOfControl(),
                            xpdmRefRel.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "Lifecycle", xpdmRefRel.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", xpdmRefRel.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmRefRel.getTimeModified());
            writeNonEmptyTag(writer, "Owner", xpdmRefRel.getOwner());
            writeNonEmptyTag(writer, "Organization", xpdmRefRel.getOrganization());
            writeNonEmptyTag(writer, "Project", xpdmRefRel.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmRefRel.getSecurityLevel());

            writeTag(writer, "Owned", xpdmRefRel.getOwned());
            writeTag(writer, "Instancing", xpdmRefRel.getInstancing());

            writeEndTag(writer, "DocumentReferenceRelationship");
            if (LOG.isDebugEnabled()) {
                LOG.debug("DocumentReferenceRelationship [" + xpdmRefRel.getInternalId() + "] written");
            }

        }
    }

    /**
     * Writes the files to complete XPDM XML model.
     * 
     * @param xpdmXml
     *            XPDM XML model
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    private void writeFiles(final XpdmXml xpdmXml, final Writer writer) throws IOException {
        // Every FileRef known to the model becomes one File element. Documents and representations
        // point to it by writing the same internal ID in their FileRef children, so this id
        // attribute is what those references resolve to.
        for (final FileRef xpdmFileRef : xpdmXml.getAll(FileRef.class)) {
            writeStartTag(writer, "File", new String[] { "id" }, new String[] { xpdmFileRef.getInternalId() });

            writeTag(writer, "Name", xpdmFileRef.getName());
            writeTag(writer, "Location", xpdmFileRef.getFileName());
            // Format uses the value-plus-attributes emitter: the content becomes element text and
            // the geometry type an attribute. getFormat must return non-null. With blank content
            // the element self-closes but keeps the attribute, as in <Format geometryType="G"/>;
            // an empty geometry type drops the attribute.
            writeTag(writer,
                "Format",
                xpdmFileRef.getFormat().getContent(),
                new String[] { "geometryType" },
                new String[] { xpdmFileRef.getFormat().getGeometryType() });

            writeEndTag(writer, "File");
            if (LOG.isDebugEnabled()) {
                LOG.debug("File [" + xpdmFileRef.getInternalId() + "] written");
            }

        }
    }

    /**
     * Handles only the Rep3DAggr members of the shared Rep3D list, which writeRep3Ds skips, so the
     * two passes split the list between them. Aggregations are therefore emitted after the Rep3D
     * instances rather than next to the plain Rep3Ds.
     */
    private void writeRep3DAggregations(final ProductStructure prdStr, final Writer writer) throws IOException {
        for (final Rep3D rep3d : prdStr.getAllRep3Ds()) {

            if (!(rep3d instanceof Rep3DAggr)) {
                continue;
            }

            final Rep3DAggr xpdmReps3DAggr = (Rep3DAggr) rep3d;

            // A null CAD origin is mapped to an empty string, so the CADOrigin attribute is left
            // out instead of null being dereferenced.
            writeStartTag(
                writer,
                "Rep3DAggr",
                new String[] { "mappingType", "id", "updateFileMode", "CADOrigin" },
                new String[] { xpdmReps3DAggr.getMappingType(), xpdmReps3DAggr.getInternalId(),
                        xpdmReps3DAggr.getUpdateFileMode(),
                        xpdmReps3DAggr.getCADOrigin() != null ? xpdmReps3DAggr.getCADOrigin().value() : "" });

            writeTag(writer, "ID", xpdmReps3DAggr.getId());
            writeNonEmptyTag(writer, "Name", xpdmReps3DAggr.getName());
            writeTag(writer, "Description", xpdmReps3DAggr.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmReps3DAggr.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmReps3DAggr.getUniqueId().getExternalId(),
                            xpdmReps3DAggr.getUniqueId().getXid(),
                            xpdmReps3DAggr.getUniqueId().getLocationOfControl(),
                            xpdmReps3DAggr.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", xpdmReps3DAggr.getRevisionName());
            writeTag(writer, "RevisionIndex", xpdmReps3DAggr.getRevisionIndex());
            writeTag(writer, "RevisionFamily", xpdmReps3DAggr.getRevisionFamilyId());
            writeTag(writer, "Maturity", xpdmReps3DAggr.getMaturity());
            writeTag(writer, "Lifecycle", xpdmReps3DAggr.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", xpdmReps3DAggr.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmReps3DAggr.getTimeModified());
            writeTag(writer, "Owner", xpdmReps3DAggr.getOwner());
            writeTag(writer, "Organization", xpdmReps3DAggr.getOrganization());
            writeTag(writer, "Project", xpdmReps3DAggr.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmReps3DAggr.getSecurityLevel());
            writeNonEmptyTag(writer, "xCADID", xpdmReps3DAggr.getXCadId());
            writeCustomProperties(xpdmReps3DAggr, writer);

            // Owned is written for aggregations but not for plain Rep3D elements.
            writeTag(writer, "Owned", xpdmReps3DAggr.getOwned());

            final FileRef fileRef = xpdmReps3DAggr.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }

            writeEndTag(writer, "Rep3DAggr");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Rep3DAggr [" + xpdmReps3DAggr.getInternalId() + "] written");
            }
        }
    }

    /**
     * Counterpart of writeRep3DAggregations for drawings: it keeps only the DrawingAggr members of
     * the shared drawing list, which writeDrawings skips. Its start tag has no CADOrigin attribute
     * and its body has no xCADID child, unlike plain drawings.
     */
    private void writeDrawingAggregations(final ProductStructure prdStr, final Writer writer) throws IOException {
        for (final Drawing drawing : prdStr.getAllDrawings()) {

            if (!(drawing instanceof DrawingAggr)) {
                continue;
            }

            final DrawingAggr xpdmDrawingAggr = (DrawingAggr) drawing;

            writeStartTag(
                writer,
                "DrawingAggr",
                new String[] { "mappingType", "id", "updateFileMode" },
                new String[] { xpdmDrawingAggr.getMappingType(), xpdmDrawingAggr.getInternalId(),
                        xpdmDrawingAggr.getUpdateFileMode() });

            writeTag(writer, "ID", xpdmDrawingAggr.getId());
            writeNonEmptyTag(writer, "Name", xpdmDrawingAggr.getName());
            writeTag(writer, "Description", xpdmDrawingAggr.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmDrawingAggr.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmDrawingAggr.getUniqueId().getExternalId(),
                            xpdmDrawingAggr.getUniqueId().getXid(),
                            xpdmDrawingAggr.getUniqueId().getLocationOfControl(),
                            xpdmDrawingAggr.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", xpdmDrawingAggr.getRevisionName());
            writeTag(writer, "RevisionIndex", xpdmDrawingAggr.getRevisionIndex());
            writeTag(writer, "RevisionFamily", xpdmDrawingAggr.getRevisionFamilyId());
            writeTag(writer, "Maturity", xpdmDrawingAggr.getMaturity());
            writeTag(writer, "Lifecycle", xpdmDrawingAggr.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", xpdmDrawingAggr.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmDrawingAggr.getTimeModified());
            writeTag(writer, "Owner", xpdmDrawingAggr.getOwner());
            writeTag(writer, "Organization", xpdmDrawingAggr.getOrganization());
            writeTag(writer, "Project", xpdmDrawingAggr.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmDrawingAggr.getSecurityLevel());
            writeCustomProperties(xpdmDrawingAggr, writer);

            writeTag(writer, "Owned", xpdmDrawingAggr.getOwned());

            final FileRef fileRef = xpdmDrawingAggr.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }

            writeEndTag(writer, "DrawingAggr");
            if (LOG.isDebugEnabled()) {
                LOG.debug("DrawingAggr [" + xpdmDrawingAggr.getInternalId() + "] written");
            }
        }
    }

    /**
     * Instances carry no revision, maturity, lifecycle or file data. ID, Name and Description are
     * always present, self-closed when empty, and Owned and Instancing close the element.
     */
    private void writeRep3DInstances(final ProductStructure prdStr, final Writer writer) throws IOException {
        for (final Rep3DInst xpdmReps3DInst : prdStr.getAllRep3DInsts()) {
            writeStartTag(
                writer,
                "Rep3DInst",
                new String[] { "mappingType", "id" },
                new String[] { xpdmReps3DInst.getMappingType(), xpdmReps3DInst.getInternalId() });

            writeTag(writer, "ID", xpdmReps3DInst.getId());
            writeTag(writer, "Name", xpdmReps3DInst.getName());
            writeTag(writer, "Description", xpdmReps3DInst.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmReps3DInst.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmReps3DInst.getUniqueId().getExternalId(),
                            xpdmReps3DInst.getUniqueId().getXid(),
                            xpdmReps3DInst.getUniqueId().getLocationOfControl(),
                            xpdmReps3DInst.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "TimeCreated", xpdmReps3DInst.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmReps3DInst.getTimeModified());
            writeTag(writer, "Owner", xpdmReps3DInst.getOwner());
            writeTag(writer, "Organization", xpdmReps3DInst.getOrganization());
            writeTag(writer, "Project", xpdmReps3DInst.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmReps3DInst.getSecurityLevel());
            writeCustomProperties(xpdmReps3DInst, writer);

            writeTag(writer, "Owned", xpdmReps3DInst.getOwned());
            writeTag(writer, "Instancing", xpdmReps3DInst.getInstancing());

            writeEndTag(writer, "Rep3DInst");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Rep3DInst [" + xpdmReps3DInst.getInternalId() + "] written");
            }

        }
    }

    /**
     * Same shape as Rep3DInst, except that Name is optional and omitted when empty.
     */
    private void writeDrawingInstances(final ProductStructure prdStr, final Writer writer) throws IOException {
        for (final DrawingInst xpdmDrawingInst : prdStr.getAllDrawingInsts()) {
            writeStartTag(
                writer,
                "DrawingInst",
                new String[] { "mappingType", "id" },
                new String[] { xpdmDrawingInst.getMappingType(), xpdmDrawingInst.getInternalId() });

            writeTag(writer, "ID", xpdmDrawingInst.getId());
            writeNonEmptyTag(writer, "Name", xpdmDrawingInst.getName());
            writeTag(writer, "Description", xpdmDrawingInst.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmDrawingInst.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmDrawingInst.getUniqueId().getExternalId(),
                            xpdmDrawingInst.getUniqueId().getXid(),
                            xpdmDrawingInst.getUniqueId().getLocationOfControl(),
                            xpdmDrawingInst.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "TimeCreated", xpdmDrawingInst.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmDrawingInst.getTimeModified());
            writeTag(writer, "Owner", xpdmDrawingInst.getOwner());
            writeTag(writer, "Organization", xpdmDrawingInst.getOrganization());
            writeTag(writer, "Project", xpdmDrawingInst.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmDrawingInst.getSecurityLevel());
            writeCustomProperties(xpdmDrawingInst, writer);

            writeTag(writer, "Owned", xpdmDrawingInst.getOwned());
            writeTag(writer, "Instancing", xpdmDrawingInst.getInstancing());

            writeEndTag(writer, "DrawingInst");
            if (LOG.isDebugEnabled()) {
                LOG.debug("DrawingInst [" + xpdmDrawingInst.getInternalId() + "] written");
            }

        }
    }

    /**
     * Writes only the plain representations from the shared list and leaves aggregations to
     * writeRep3DAggregations, which runs later. Plain Rep3D start tags have no CADOrigin
     * attribute, and the body has no Owned child.
     */
    private void writeRep3Ds(final ProductStructure prdStr, final Writer writer) throws IOException {
        List<Rep3D> allRep3Ds = prdStr.getAllRep3Ds();
        for (final Rep3D xpdmReps3D : allRep3Ds) {

            if (xpdmReps3D instanceof Rep3DAggr) {
                continue;
            }

            writeStartTag(
                writer,
                "Rep3D",
                new String[] { "mappingType", "id", "updateFileMode" },
                new String[] { xpdmReps3D.getMappingType(), xpdmReps3D.getInternalId(),
                        xpdmReps3D.getUpdateFileMode() });

            writeTag(writer, "ID", xpdmReps3D.getId());
            writeNonEmptyTag(writer, "Name", xpdmReps3D.getName());
            writeTag(writer, "Description", xpdmReps3D.getDescription());
            if (!StringUtil.isNullOrEmpty(xpdmReps3D.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { xpdmReps3D.getUniqueId().getExternalId(),
                            xpdmReps3D.getUniqueId().getXid(),
                            xpdmReps3D.getUniqueId().getLocationOfControl(),
                            xpdmReps3D.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", xpdmReps3D.getRevisionName());
            writeTag(writer, "RevisionIndex", xpdmReps3D.getRevisionIndex());
            writeTag(writer, "RevisionFamily", xpdmReps3D.getRevisionFamilyId());
            writeTag(writer, "Maturity", xpdmReps3D.getMaturity());
            writeTag(writer, "Lifecycle", xpdmReps3D.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", xpdmReps3D.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmReps3D.getTimeModified());
            writeTag(writer, "Owner", xpdmReps3D.getOwner());
            writeTag(writer, "Organization", xpdmReps3D.getOrganization());
            writeTag(writer, "Project", xpdmReps3D.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", xpdmReps3D.getSecurityLevel());
            writeCustomProperties(xpdmReps3D, writer);

            final FileRef fileRef = xpdmReps3D.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }

            writeEndTag(writer, "Rep3D");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Rep3D [" + xpdmReps3D.getInternalId() + "] written");
            }
        }
    }

    /**
     * Writes plain drawings and skips aggregations. Description is written before Name here, while
     * the other object kinds write Name first, so moving these calls changes the child order
     * consumers receive.
     */
    private void writeDrawings(final ProductStructure prdStr, final Writer writer) throws IOException {
        for (final Drawing drawing : prdStr.getAllDrawings()) {

            if (drawing instanceof DrawingAggr) {
                continue;
            }
            // A null CAD origin becomes an empty string, which drops the attribute.
            writeStartTag(
                writer,
                "Drawing",
                new String[] { "mappingType", "id", "updateFileMode", "CADOrigin" },
                new String[] { drawing.getMappingType(), drawing.getInternalId(), drawing.getUpdateFileMode(),
                        drawing.getCADOrigin() != null ? drawing.getCADOrigin().value() : "" });

            writeTag(writer, "ID", drawing.getId());
            writeTag(writer, "Description", drawing.getDescription());
            writeNonEmptyTag(writer, "Name", drawing.getName());
            if (!StringUtil.isNullOrEmpty(drawing.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { drawing.getUniqueId().getExternalId(),
                            drawing.getUniqueId().getXid(),
                            drawing.getUniqueId().getLocationOfControl(),
                            drawing.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", drawing.getRevisionName());
            writeTag(writer, "RevisionIndex", drawing.getRevisionIndex());
            writeTag(writer, "RevisionFamily", drawing.getRevisionFamilyId());
            writeTag(writer, "Maturity", drawing.getMaturity());
            writeTag(writer, "Lifecycle", drawing.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", drawing.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", drawing.getTimeModified());
            writeTag(writer, "Owner", drawing.getOwner());
            writeTag(writer, "Organization", drawing.getOrganization());
            writeTag(writer, "Project", drawing.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", drawing.getSecurityLevel());
            writeNonEmptyTag(writer, "xCADID", drawing.getXCadId());
            writeCustomProperties(drawing, writer);

            final FileRef fileRef = drawing.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }

            writeEndTag(writer, "Drawing");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Drawing [" + drawing.getInternalId() + "] written");
            }
        }

    }

    /**
     * Each relationship element holds its identity, its two endpoints From and To, optional
     * timestamps, and the CADOrigin and LinkType values.
     */
    private void writeCADRelationships(final ProductStructure prdStr, final Writer writer) throws IOException {
        for (final CADRelationship xpdmCADRelationship : prdStr.getAllCADRelationships()) {
            writeStartTag(writer,
                "CADRelationship",
                new String[] { "id" },
                new String[] { xpdmCADRelationship.getInternalId() });

            // UniqueID is always written with only the External attribute, so an empty external ID
            // yields a bare <UniqueID/>.
            writeTag(
                writer,
                "UniqueID",
                new String[] { "External" },
                new String[] { xpdmCADRelationship.getUniqueId().getExternalId() }, true);

            writeTag(writer, "From", xpdmCADRelationship.getFrom());
            writeTag(writer, "To", xpdmCADRelationship.getTo());
            writeNonEmptyTag(writer, "TimeCreated", xpdmCADRelationship.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", xpdmCADRelationship.getTimeModified());
            // CADOrigin and LinkType are dereferenced without a null check. A null there throws a
            // NullPointerException, which writeProductStructure wraps into an IOException.
            writeTag(writer, "CADOrigin", xpdmCADRelationship.getCadOrigin().value());
            writeTag(writer, "LinkType", xpdmCADRelationship.getLinkType().value());

            writeEndTag(writer, "CADRelationship");
            if (LOG.isDebugEnabled()) {
                // Uses the logger's placeholder form, so the guard only saves the call itself.
                LOG.debug("CADRelationship [{}] written", xpdmCADRelationship.getInternalId());
            }
        }
    }

    /**
     * Writes the products to the product structure related objects.
     * 
     * @param prdStr
     *            product structure related objects
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    @SuppressWarnings("boxing")
    private void writeProducts(final ProductStructure prdStr, final Writer writer) throws IOException {
        // Products carry the richest start tag. Each optional attribute is either a fixed marker
        // or empty, and empty ones are dropped by the emitter. Example: master mode off, not a 3D
        // part, no ignore flag and no CAD origin give a start tag with only mappingType and id.
        for (final Product product : prdStr.getAllProducts()) {

            // The updateChildMode attribute here comes from the product's own ignore flag,
            // independent of the structure-level updateChildMode written on ProductStructure.
            writeStartTag(
                writer,
                "Product",
                new String[] { "mappingType", "id", "productType", "CatiaV5ComponentName", "ReconciliationMode",
                        "updateChildMode", "CADOrigin" },
                new String[] { product.getMappingType(),
                        product.getInternalId(),
                        product.is3DPart() ? "3DPart" : "",
                        xPDMMasterMode ? product.getId() : "",
                        xPDMMasterMode ? "xPDMMaster" : "",
                        product.isIgnoreExistingNotProvided() ? "IgnoreExistingNotProvided" : "",
                        product.getCADOrigin() != null ? product.getCADOrigin().value() : "" });

            // ID, Name and Description are always written for products, self-closed when empty.
            // EnterpriseItemNumber, further down, is the only child that only products have.
            writeTag(writer, "ID", product.getId());
            writeTag(writer, "Name", product.getName());
            writeTag(writer, "Description", product.getDescription());
            if (!StringUtil.isNullOrEmpty(product.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { product.getUniqueId().getExternalId(),
                            product.getUniqueId().getXid(),
                            product.getUniqueId().getLocationOfControl(),
                            product.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", product.getRevisionName());
            writeTag(writer, "RevisionIndex", product.getRevisionIndex());
            writeTag(writer, "RevisionFamily", product.getRevisionFamilyId());
            writeTag(writer, "Maturity", product.getMaturity());
            writeTag(writer, "Lifecycle", product.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", product.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", product.getTimeModified());
            writeTag(writer, "Owner", product.getOwner());
            writeTag(writer, "Organization", product.getOrganization());
            writeTag(writer, "Project", product.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", product.getSecurityLevel());
            writeNonEmptyTag(writer, "xCADID", product.getXCadId());
            writeNonEmptyTag(writer, "EnterpriseItemNumber", product.getEnterpriseItemNumber());
            writeCustomProperties(product, writer);

            final FileRef fileRef = product.getFileRef();
            if (fileRef != null) {
                writeTag(writer, "FileRef", fileRef.getInternalId());
            }

            writeEndTag(writer, "Product");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Product [" + product.getInternalId() + "] written");
            }
        }
    }

    /**
     * Writes the product instances to the product structure related objects.
     * 
     * @param prdStr
     *            product structure related objects
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    private void writeProductInstances(final ProductStructure prdStr, final Writer writer) throws IOException {
        // Writes each product instance with its identity fields, then optional effectivity blocks,
        // then a mandatory relative transformation, in that order.
        for (final ProductInst productInst : prdStr.getAllProductInsts()) {

            // The component-name attribute holds the instance ID only in master mode, matching the
            // product start tag.
            writeStartTag(writer,
                "ProductInst",
                new String[] { "mappingType", "id", "CatiaV5ComponentName" },
                new String[] { productInst.getMappingType(),
                        productInst.getInternalId(),
                        xPDMMasterMode ? productInst.getId() : "" });
            writeTag(writer, "ID", productInst.getId());
            writeTag(writer, "Name", productInst.getName());
            writeTag(writer, "Description", productInst.getDescription());
            if (!StringUtil.isNullOrEmpty(productInst.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { productInst.getUniqueId().getExternalId(),
                            productInst.getUniqueId().getXid(),
                            productInst.getUniqueId().getLocationOfControl(),
                            productInst.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "TimeCreated", productInst.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", productInst.getTimeModified());
            writeTag(writer, "Owner", productInst.getOwner());
            writeTag(writer, "Organization", productInst.getOrganization());
            writeTag(writer, "Project", productInst.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", productInst.getSecurityLevel());
            writeNonEmptyTag(writer, "xCADID", productInst.getXCadId());
            writeCustomProperties(productInst, writer);

            writeTag(writer, "Owned", productInst.getOwned());
            writeTag(writer, "Instancing", productInst.getInstancing());
            // ChildOrder is always written, self-closed when empty.
            writeTag(writer, "ChildOrder", productInst.getChildOrder());

            final XpdmXmlVariant[] variantConditions = productInst.getEffectivityVariants();
            // Effectivity id counter, reset to 0 for each instance and shared by the variant and
            // evolution blocks. EffID_ numbers are therefore unique within one ProductInst but
            // repeat across instances.
            int ec = 0;

            // The EffectivityVariant block is written only when at least one variant exists. Each
            // entry must be non-null, since its model name is read.
            if (variantConditions != null && variantConditions.length > 0) {

                writeStartTag(writer, "EffectivityVariant");
                for (final XpdmXmlVariant variant : variantConditions) {
                    writeStartTag(writer, "Condition");
                    // ModelRef takes the current id both as element text and as its id attribute.
                    // Because a value is given, the self-closing flag has no effect and the
                    // element closes with text, as in <ModelRef id="EffID_0"
                    // N="M">EffID_0</ModelRef>.
                    writeTag(writer,
                        "ModelRef",
                        "EffID_" + ec,
                        new String[] { "id", "N" },
                        new String[] { "EffID_" + ec, variant.modelName },
                        true);

                    // The pre-increment reserves the ModelRef id, and the returned next free id is
                    // stored back. Trace: ModelRef is EffID_0 and the call starts at 1. A feature
                    // with two options takes EffID_1 to EffID_3, the call returns 4, and the next
                    // ModelRef is EffID_4.
                    ec = writeConditionsRecursive(variant.variantConditionElements, writer, ++ec);
                    writeEndTag(writer, "Condition");
                }
                writeEndTag(writer, "EffectivityVariant");
            }

            final EvolutionDateCondition[] evolutionConditions = productInst.getEvolutionDateConditions();
            // Evolution conditions continue the same counter after the variants. The wrapper is
            // opened as soon as the array is non-empty, so if every entry is null or has no
            // intervals, an empty EffectivityEvolution element still appears.
            if (evolutionConditions != null && evolutionConditions.length > 0) {
                writeStartTag(writer, "EffectivityEvolution");
                for (final EvolutionDateCondition econd : evolutionConditions) {

                    // Entries without intervals are skipped and consume no id.
                    if (econd == null || econd.intervalElements == null || econd.intervalElements.length <= 0) {
                        continue;
                    }
                    writeStartTag(writer, "Condition");
                    writeTag(writer,
                        "ModelRef",
                        "EffID_" + ec,
                        new String[] { "id", "N" },
                        new String[] { "EffID_" + ec, econd.modelName },
                        true);
                    // Only the ModelRef consumes an id; intervals are not numbered. Example: if
                    // the variants ended at 4, this condition's ModelRef is EffID_4 and the next
                    // one is EffID_5.
                    ec++;

                    // create Condition for EvolutionDateCondition
                    writeStartTag(writer, "EvolutionDateCondition");

                    // Each interval's dates are written in array order. A null or blank date gives
                    // a self-closing StartDate or EndDate.
                    for (final EvolutionDateCondition.EvolutionDateConditionInterval interval : econd.intervalElements) {
                        writeStartTag(writer, "Interval");
                        writeTag(writer, "StartDate", interval.startDate);
                        writeTag(writer, "EndDate", interval.endDate);

                        writeEndTag(writer, "Interval");
                    }
                    writeEndTag(writer, "EvolutionDateCondition");
                    writeEndTag(writer, "Condition");
                }
                writeEndTag(writer, "EffectivityEvolution");
            }

            // The transformation block is always present. When both parts are empty it holds two
            // self-closing children.
            writeStartTag(writer, "RelativeTransformation3D");
            writeTag(writer, "Rotation3D", productInst.getRotation3D());
            writeTag(writer, "Translation3D", productInst.getTranslation3D());
            writeEndTag(writer, "RelativeTransformation3D");

            writeEndTag(writer, "ProductInst");
            if (LOG.isDebugEnabled()) {
                LOG.debug("ProductInst [" + productInst.getInternalId() + "] written");
            }

        }
    }

    /**
     * Write condition recursive
     * 
     * @param conditions
     *            all the conditions
     * @param writer
     *            the writer to write with
     * @param ecs
     *            first free id
     * @return next free id
     * @throws IOException
     *             in case the writing fails
     */
    private int writeConditionsRecursive(final VariantConditionElement[] conditions, final Writer writer,
            final int ecs) throws IOException {
        // Walks the condition tree depth-first in array order and returns the next unused id. Each
        // FeatureRef and each OptionRef consumes one id, while the AND, OR and NOT wrappers
        // consume none and only nest their children. Elements of any other subtype produce no
        // output and leave the counter unchanged. Recursion depth equals the nesting depth of the
        // tree.
        int ec = ecs;
        for (final VariantConditionElement varC : conditions) {
            if (varC instanceof VariantFeatureCondition) {
                writeStartTag(writer, "VariantFeatureCondition");
                // FeatureRef uses the same text-plus-attributes form as ModelRef, and its id is
                // taken before the options. Example starting at 5 with options X and Y: FeatureRef
                // EffID_5, OptionRef EffID_6 and EffID_7, result 8.
                writeTag(writer,
                    "FeatureRef",
                    "EffID_" + ec,
                    new String[] { "id", "N" },
                    new String[] { "EffID_" + ec, ((VariantFeatureCondition) varC).featureName },
                    true);
                ec++;
                for (final String option : ((VariantFeatureCondition) varC).optionNames) {
                    writeTag(writer,
                        "OptionRef",
                        "EffID_" + ec,
                        new String[] { "id", "N" },
                        new String[] { "EffID_" + ec, option },
                        true);
                    ec++;
                }
                writeEndTag(writer, "VariantFeatureCondition");
            } else if (varC instanceof AndVariant) {
                writeStartTag(writer, "AND_Variant");
                // The child call's returned counter must replace ec. Otherwise siblings after a
                // nested group would reuse ids already written inside it.
                ec = writeConditionsRecursive(varC.variantConditionElements, writer, ec);
                writeEndTag(writer, "AND_Variant");
            } else if (varC instanceof OrVariant) {
                writeStartTag(writer, "OR_Variant");
                ec = writeConditionsRecursive(varC.variantConditionElements, writer, ec);
                writeEndTag(writer, "OR_Variant");
            } else if (varC instanceof NotVariant) {
                writeStartTag(writer, "NOT_Variant");
                ec = writeConditionsRecursive(varC.variantConditionElements, writer, ec);
                writeEndTag(writer, "NOT_Variant");
            }

        }
        return ec;
    }

    /**
     * Writes the fasteners to the product structure related objects.
     * 
     * @param prdStr
     *            product structure related objects
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    private void writeFasteners(final ProductStructure prdStr, final Writer writer) throws IOException {
        // Fasteners put their dimensions and type into start-tag attributes, each dropped when
        // empty. They have no FileRef or xCADID child.
        for (final Fastener fastener : prdStr.getAllFasteners()) {

            writeStartTag(writer, "Fastener",
                new String[] { "diameter", "thickness", "height", "id", "type", "mappingType" },
                new String[] { fastener.getDiameter(),
                        fastener.getThickness(),
                        fastener.getHeight(),
                        fastener.getInternalId(),
                        fastener.getType(),
                        fastener.getMappingType() });

            writeTag(writer, "ID", fastener.getId());
            writeTag(writer, "Name", fastener.getName());
            writeTag(writer, "Description", fastener.getDescription());
            if (!StringUtil.isNullOrEmpty(fastener.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { fastener.getUniqueId().getExternalId(),
                            fastener.getUniqueId().getXid(),
                            fastener.getUniqueId().getLocationOfControl(),
                            fastener.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "RevisionName", fastener.getRevisionName());
            writeTag(writer, "RevisionIndex", fastener.getRevisionIndex());
            writeTag(writer, "RevisionFamily", fastener.getRevisionFamilyId());
            writeTag(writer, "Maturity", fastener.getMaturity());
            writeTag(writer, "Lifecycle", fastener.getLifecycle());
            writeNonEmptyTag(writer, "TimeCreated", fastener.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", fastener.getTimeModified());
            writeTag(writer, "Owner", fastener.getOwner());
            writeTag(writer, "Organization", fastener.getOrganization());
            writeTag(writer, "Project", fastener.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", fastener.getSecurityLevel());
            writeCustomProperties(fastener, writer);

            writeEndTag(writer, "Fastener");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Fastener [" + fastener.getInternalId() + "] written");
            }
        }
    }

    /**
     * Writes the fastener instances to the product structure related objects.
     * 
     * @param prdStr
     *            product structure related objects
     * @param writer
     *            writer to write to
     * @throws IOException
     *             in case a writing error occurs
     */
    private void writeFastenerInstances(final ProductStructure prdStr, final Writer writer) throws IOException {
        // Fastener instances use a RelativePosition wrapper for their transformation, not the
        // RelativeTransformation3D that product instances use.
        for (final FastenerInst fastenerInst : prdStr.getAllFastenerInsts()) {

            writeStartTag(writer, "FastenerInst", new String[] { "mappingType", "id" },
                new String[] { fastenerInst.getMappingType(), fastenerInst.getInternalId() });
            writeTag(writer, "ID", fastenerInst.getId());
            writeTag(writer, "Name", fastenerInst.getName());
            writeTag(writer, "Description", fastenerInst.getDescription());
            if (!StringUtil.isNullOrEmpty(fastenerInst.getUniqueId().getExternalId())) {
                writeTag(
                    writer,
                    "UniqueID",
                    new String[] { "External", "XID", "locationOfControl", "PID" },
                    new String[] { fastenerInst.getUniqueId().getExternalId(),
                            fastenerInst.getUniqueId().getXid(),
                            fastenerInst.getUniqueId().getLocationOfControl(),
                            fastenerInst.getUniqueId().getPhysicalId() }, true);
            }
            writeNonEmptyTag(writer, "TimeCreated", fastenerInst.getTimeCreated());
            writeNonEmptyTag(writer, "TimeModified", fastenerInst.getTimeModified());
            writeTag(writer, "Owner", fastenerInst.getOwner());
            writeTag(writer, "Organization", fastenerInst.getOrganization());
            writeTag(writer, "Project", fastenerInst.getProject());
            writeNonEmptyTag(writer, "SecurityLevel", fastenerInst.getSecurityLevel());
            writeCustomProperties(fastenerInst, writer);

            writeTag(writer, "Owned", fastenerInst.getOwned());
            writeTag(writer, "Instancing", fastenerInst.getInstancing());
            writeTag(writer, "ChildOrder", fastenerInst.getChildOrder());

            writeStartTag(writer, "RelativePosition");
            writeTag(writer, "Rotation3D", fastenerInst.getRotation3D());
            writeTag(writer, "Translation3D", fastenerInst.getTranslation3D());
            writeEndTag(writer, "RelativePosition");

            // Stacking is always written. The FastenPartRef path is nested only when the list is
            // non-empty, with one PathItem per entry in list order, so a null or empty list gives
            // an empty Stacking element.
            writeStartTag(writer, "Stacking");
            final List<String> stacks = fastenerInst.getStacking();

            if (stacks != null && stacks.size() > 0) {
                writeStartTag(writer, "FastenPartRef");
                for (final String stack : stacks) {
                    writeTag(writer, "PathItem", stack);
                }
                writeEndTag(writer, "FastenPartRef");
            }
            writeEndTag(writer, "Stacking");

            writeEndTag(writer, "FastenerInst");
            if (LOG.isDebugEnabled()) {
                LOG.debug("FastenerInst [" + fastenerInst.getInternalId() + "] written");
            }
        }
    }

    /**
     * Write the XPDM custom properties
     * 
     * @param xpdmObj
     *            xpdmobject
     * @param writer
     *            to append the Custom Properties
     * @throws IOException
     *             In case of the writing in {@link java.io.Writer} fails.
     */
    private void writeCustomProperties(final XpdmBaseObject xpdmObj, final Writer writer) throws IOException {

        // Writes one Property element per custom attribute, in the set's iteration order. A null
        // or empty set writes nothing.
        final PdmNameValueSet customAttrs = xpdmObj.getCustomAttrs();
        if (customAttrs == null || customAttrs.isEmpty()) {
            return;
        }

        final Set<Entry<String, PdmNameValueSet.PdmValue>> entrySet = customAttrs.entrySet();
        for (final Entry<String, PdmNameValueSet.PdmValue> entry : entrySet) {
            final String key = entry.getKey();

            final PdmNameValueSet.PdmValue value = entry.getValue();
            // Fields of the value are read directly, so each map value must be non-null.
            final String typeFromValue = value.type;
            final String stringFromValue = value.value;

            // The handler decides by type string alone. A list value is split and each element
            // becomes its own Value child. A null or empty split result skips the property with a
            // debug message instead of writing an empty Property.
            if (customAttributeHandler.isListType(typeFromValue)) {
                final String[] values = PdmNameValueSet.getStringArrayFromValue(stringFromValue);
                if (values != null && values.length > 0) {

                    // An empty type string drops the type attribute, but the Property is still
                    // written.
                    writeStartTag(writer, "Property", new String[] { "name", "type" },
                        new String[] { key, typeFromValue });

                    for (final String v : values) {
                        writeTag(writer, "Value", v);
                    }
                    writeEndTag(writer, "Property");
                } else {
                    LOG.debug("skipping empty '" + typeFromValue + "' Property '" + key + "' on "
                            + xpdmObj.getInternalId());
                }
            } else {
                // For single values only null is skipped. Example: value "" still writes the
                // Property, whose Value then self-closes, while value null writes nothing.
                if (stringFromValue != null) {

                    writeStartTag(writer,
                        "Property",
                        new String[] { "name", "type" },
                        new String[] { key, typeFromValue });
                    writeTag(writer, "Value", stringFromValue);
                    writeEndTag(writer, "Property");
                } else {
                    LOG.debug("skipping empty '" + typeFromValue + "' Property '" + key + "' on "
                            + xpdmObj.getInternalId());
                }
            }
        }
    }

    /**
     * writes the start tag
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            the tag to write
     * @throws IOException
     *             in case the writing fails
     */
    private static void writeStartTag(final Writer writer, final String tag) throws IOException {
        // Opens an element with no attributes. A null value and a false self-closing flag make the
        // emitter end with ">", so every call needs a matching writeEndTag.
        writeTag(writer, tag, null, null, null);
    }

    /**
     * Writes the tag and its value to the writer.
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            tag name to write
     * @param value
     *            value to be written
     * @throws IOException
     *             when the writing fails
     */
    private static void writeTag(final Writer writer, final String tag, final String value) throws IOException {
        // Null becomes "" so that the element is always closed; passing null through would leave
        // an open start tag. Example: tag ID with a null value gives <ID/>.
        writeTag(writer, tag, value != null ? value : "", null, null);
    }

    /**
     * Writes the tag and its value to the writer file if and only if the value is not empty.
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            tag name to write
     * @param value
     *            value to be written
     * @throws IOException
     *             when the writing fails
     */
    private static void writeNonEmptyTag(final Writer writer, final String tag, final String value) throws IOException {
        // Values the helper treats as empty produce no element at all. Anything else is passed to
        // the core emitter unchanged.
        if (!StringUtil.isNullOrEmpty(value)) {
            writeTag(writer, tag, value, null, null);
        }
    }

    /**
     * Writes the start tag with attributes to the writer.
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            name of the tag
     * @param attributeNames
     *            names of the attributes
     * @param attributeValues
     *            values of the attributes
     * @throws IOException
     *             when the writing fails
     */
    private static void writeStartTag(final Writer writer, final String tag, final String[] attributeNames,
            final String[] attributeValues) throws IOException {
        // Opens an element with attributes, with the same pairing rule as the attribute-free
        // overload.
        writeTag(writer, tag, null, attributeNames, attributeValues);
    }

    /**
     * Writes a start tag with attributes and the tag value and an end tag to the writer.
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            name of the tag
     * @param value
     *            value of the tag
     * @param attributeNames
     *            names of the attributes
     * @param attributeValues
     *            values of the attributes
     * @throws IOException
     *             when the writing fails
     */
    private static void writeTag(final Writer writer, final String tag, final String value,
            final String[] attributeNames, final String[] attributeValues) throws IOException {
        // With a null value this leaves the element open; with a non-null value it behaves like
        // the three-argument writeTag plus attributes.
        writeTag(writer, tag, value, attributeNames, attributeValues, false);
    }

    /**
     * Writes a tag with attributes and a flag regarding a self-closing.
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            name of the tag
     * @param attributeNames
     *            names of the attributes
     * @param attributeValues
     *            values of the attributes
     * @param selfClosingTag
     *            true for a self-closing tag and false otherwise
     * @throws IOException
     *             when the writing fails
     */
    private static void writeTag(final Writer writer, final String tag, final String[] attributeNames,
            final String[] attributeValues, final boolean selfClosingTag) throws IOException {
        // A null value plus a true flag is the form used for attribute-only elements such as
        // UniqueID and Info, giving <tag attr="v"/>. With the flag false the tag would be left
        // open.
        writeTag(writer, tag, null, attributeNames, attributeValues, selfClosingTag);
    }

    /**
     * Writes a tag with attributes and a flag regarding a self-closing.
     * 
     * @param writer
     *            writer to write to
     * @param tag
     *            name of the tag
     * @param attributeNames
     *            names of the attributes
     * @param attributeValues
     *            values of the attributes
     * @param selfClosingTag
     *            true for a self-closing tag and false otherwise
     * @param value
     *            tag value
     * @throws IOException
     *             when the writing fails
     */
    private static void writeTag(final Writer writer, final String tag, final String value,
            final String[] attributeNames, final String[] attributeValues, final boolean selfClosingTag)
            throws IOException {
        // Core emitter. With a non-null value the element is closed on the same line; a blank or
        // whitespace-only value gives a self-closing tag instead of an empty element. With a null
        // value the tag is left open (">") unless selfClosingTag is set, so the caller must later
        // call writeEndTag. Example: value "A&B" gives <Name>A&amp;B</Name>, and value "  " gives
        // <Name/>.
        writer.write("<" + tag);
        // Attributes are written only when both arrays are non-null, non-empty and equal in
        // length. A length mismatch drops every attribute; for example, four names with three
        // values produce the bare tag.
        if (attributeNames != null && attributeValues != null && attributeNames.length > 0
                && attributeValues.length > 0 && attributeNames.length == attributeValues.length) {
            for (int i = 0; i < attributeNames.length; i++) {
                final String attributeName = attributeNames[i];
                final String attributeValue = attributeValues[i];
                // Pairs with an empty name or value are skipped one by one, which is how optional
                // attributes are left out throughout this class. Only attribute values go through
                // escaping; tag and attribute names are written raw and must already be valid XML
                // names.
                if (!StringUtil.isNullOrEmpty(attributeName) && !StringUtil.isNullOrEmpty(attributeValue)) {
                    writer.write(" " + attributeName + "=\"" + XmlUtil.escape(attributeValue) + "\"");
                }
            }
        }
        if (value != null) {
            if (value.trim().length() == 0) {
                writer.write("/>\n");
            } else {
                writer.write(">" + XmlUtil.escape(value) + "</" + tag + ">\n");
            }
        } else {
            if (selfClosingTag) {
                writer.write("/>\n");
            } else {
                writer.write(">\n");
            }
        }
    }

    /**
     * Writes the end Tag
     * 
     * @param writer
     *            write to
     * @param tag
     *            tag to write
     * @throws IOException
     *             in case the writing fails
     */
    private static void writeEndTag(final Writer writer, final String tag) throws IOException {
        // Writes the closing tag without checking which element is open, so callers must close
        // elements in reverse order of their start tags.
        writer.write("</" + tag + ">\n");
    }

}
