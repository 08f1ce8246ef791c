/*
 * Collects a readable log of import, export, transaction and project actions on PDM, XPDM and REST
 * objects, and builds a graph of the objects touched and the links between them alongside it. Each
 * recording method appends lines to messages, and most also write them to the debug log; many also
 * register an object by id in reportObjectList or add a parent-child edge through addLink.
 * writeReportToFile dumps the text lines between a header and the start and end times. writeXml
 * walks the graph from objects that are no one's child and nests each object's children inside its
 * element. Failure lines also go to failMessages, and a static map lets other code fetch the live
 * report for a structure id; only that map is accessed under a lock.
 */
package com.caltelix.xci.xtgw;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveInput;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.xpdmxml.CADRelationship;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Class to gather log information and hold the final report.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Report")
@XmlType(name = "Report", propOrder = {})
@SuppressWarnings("PMD.ExcessivePublicCount")
public class Report {

    private static final Logger LOG = LogManager.getLogger(Report.class);

    // Charset name passed to every OutputStreamWriter here, so the text file and the XML file are
    // both UTF-8 whatever the platform default is.
    private static final String UTF_8 = "UTF-8";
    // Read once at class load and used between lines of the text report; messages that embed their
    // own "\n" keep it unchanged.
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    // Marker lines bracketing the message block, both in logReport's debug output and in the text
    // file.
    private static final String REPORT_BEGIN = "REPORT BEGIN";
    private static final String REPORT_END = "REPORT END";
    // UTC timestamp taken in the constructor; being final, it marks when the report object was
    // created, not when the first action was recorded.
    protected final String startDateString;

    // Stays null until endReport or setEndDate runs; writeReportToFile fills it on the first write
    // if still null, so later writes reuse that same end time.
    protected String endDateString = null;

    // Written as the first line of the text file and passed as the title to sendEnvelope.
    @XmlElement(name = "Title", required = true)
    protected String title;

    @XmlElement(name = "Description", defaultValue = "")
    protected String description;

    // Ordered log lines in insertion order; almost every recording method appends here, and
    // exportStructureFilter empties it. A line may hold embedded newlines or be null, because
    // addTransactionFailMessages stores getMessage() as returned.
    @XmlElementWrapper(name = "Messages")
    @XmlElements(
        @XmlElement(name = "Message"))
    protected final List<String> messages = new ArrayList<>();

    // Starts false and is only changed through setSuccess; sendEnvelope passes the current value
    // at the moment it runs.
    @XmlElement(name = "Success", required = true)
    protected boolean success = false;

    // Failure-only subset of the lines, filled by addTransactionFailMessages and
    // exportOccurrenceError; exportStructureFilter leaves it untouched.
    @XmlElementWrapper(name = "FailMessages")
    @XmlElements(
        @XmlElement(name = "FailMessage"))
    protected final List<String> failMessages = new ArrayList<>();

    // Fields for Independent Report

    @XmlTransient
    private final Map<String, ReportObject> reportObjectList = new HashMap<>();
    // Index from a parent id to the links leaving it, used by writeStructure to find children; the
    // recorded objects sit in the map above, keyed by the same ids, where a later put for an id
    // replaces the earlier entry.
    @XmlTransient
    private final MultiHashMap<String, ReportLink> reportParentLinkList = new MultiHashMap<>();
    // Index from a child id to the links entering it; writeXml only asks whether an id is present
    // here to decide that an object is not a root.
    @XmlTransient
    private final MultiHashMap<String, ReportLink> reportChildLinkList = new MultiHashMap<>();
    // Flat list of every distinct link in the order added; addLink checks it before filling both
    // indexes, so the list and the two indexes always hold the same links.
    private final List<ReportLink> reportLinkList = new ArrayList<>();

    // Immutable directed edge from one id to another with a label; when the label is non-empty it
    // becomes the instName attribute on the child's XML element.
    private static class ReportLink {

        private final String internalIdParent;
        private final String internalIdChild;
        private final String linkName;


        ReportLink(String internalIdParent, String internalIdChild, String linkName) {
            this.internalIdParent = internalIdParent;
            this.internalIdChild = internalIdChild;
            this.linkName = linkName;
        }

        public String getInternalIdParent() {
            return internalIdParent;
        }

        public String getInternalIdChild() {
            return internalIdChild;

        }

        public String getLinkName() {
            return linkName;
        }

        @Override
        public boolean equals(Object o) {
            // Two links match only when parent, child and name are all non-null and equal; a link
            // with any null field matches no other link, so addLink stores such a link again on
            // each call. Any argument that is not a ReportLink falls back to Object identity.
            if (o instanceof ReportLink) {
                return (internalIdParent != null && internalIdParent.equals(((ReportLink) o).internalIdParent)) && (internalIdChild
                                != null && internalIdChild.equals(((ReportLink) o).internalIdChild)) && (linkName != null
                                && linkName.equals(((ReportLink) o).linkName));
            }
            return super.equals(o);
        }

    }

    // Immutable record of one touched object: the id serves lookups and link matching, the name is
    // written as the title attribute and the type as the type attribute. Subclasses add no state;
    // only their runtime class selects the XML element name in writeStructure.
    private static class ReportObject {

        final String internalId;
        final String name;
        final String type;

        ReportObject(String internalId, String name, String type) {
            this.internalId = internalId;
            this.name = name;
            this.type = type;
        }

        public String getInternalId() {
            return internalId;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    // Tag for created, reused, updated, revised and exported product revisions; written as an
    // ItemRevision element with a newline after its opening tag.
    private static class ReportItemRevision extends ReportObject {

        ReportItemRevision(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for a revision whose update was skipped; written as a SkippedItemRevision element.
    private static class ReportItemRevisionSkipped extends ReportObject {

        ReportItemRevisionSkipped(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for a revision that was only used; written as a UsedItemRevision element.
    private static class ReportItemRevisionUsed extends ReportObject {

        ReportItemRevisionUsed(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for datasets, 3D and 2D representations, aggregates and REST documents; written as a
    // Document element with a newline after its opening tag.
    private static class ReportRepresentation extends ReportObject {

        ReportRepresentation(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for a skipped document update; written as a SkippedDocument element.
    private static class ReportRepresentationSkipped extends ReportObject {

        ReportRepresentationSkipped(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for exported XPDM documents; also written as a Document element, but with no newline
    // after the opening tag, which is the only visible difference from ReportRepresentation.
    private static class ReportDocument extends ReportObject {

        ReportDocument(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for exported generic documents; written as a GenericDocument element.
    private static class ReportGenericDocument extends ReportObject {

        ReportGenericDocument(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for files; the id is either an upload file path or a file ref internal id, and the type
    // holds the file extension or the format content.
    private static class ReportFile extends ReportObject {

        ReportFile(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    // Tag for item and dataset forms; written as a Form element nested under its owner.
    private static class ReportForm extends ReportObject {

        ReportForm(String internalId, String name, String type) {
            super(internalId, name, type);
        }
    }

    /************************ reports *********************************************/

    public Report() {
        // DateUtil formats the current time as a UTC string; this runs once per report, before any
        // recording call can happen.
        final DateUtil du = new DateUtil();
        startDateString = du.getUTCDateString(Calendar.getInstance());
    }

    public Report(String title, String description) {
        // Delegating to the no-argument constructor first guarantees the start time is set before
        // title and description are assigned.
        this();
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    // Only stamps the end time; it writes nothing, and each further call moves the end time
    // forward again.
    public void endReport() {
        setEndDate();
    }


    /******************************************************************************/


    public void setEndDate() {
        // Overwrites any earlier end time; writeReportToFile calls this only when no end time
        // exists yet.
        final DateUtil du = new DateUtil();
        endDateString = du.getUTCDateString(Calendar.getInstance());
    }

    public void accessError(IPdmSession session, String userName) {
        // As in the other PDM recording methods, the session is only null-checked and never used;
        // a null argument makes the call a silent no-op.
        if (session == null || userName == null) {
            return;
        }
        final String message = "No access to [" + userName + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Appends "Created <object>" and registers the object under its uid as an ItemRevision.
    // Because the map put replaces, recording the same uid later through another method, for
    // example importSkipItemUpdate, changes its XML element to the later kind.
    public void importCreatedItem(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Created " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportItemRevision(object.getUid(), objStr, object.getType()));
    }

    // Registered as an ItemRevision just like a created item, so created and reused revisions look
    // the same in the XML and differ only in the text line.
    public void importReusedItem(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Reused " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportItemRevision(object.getUid(), objStr, object.getType()));
    }

    // Same registration as created and reused items; only the text prefix differs.
    public void importUpdatedItem(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Updated " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportItemRevision(object.getUid(), objStr, object.getType()));
    }

    // Registered with the skipped tag, so the revision appears as SkippedItemRevision unless a
    // later call for the same uid replaces it.
    public void importSkipItemUpdate(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Skipped " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportItemRevisionSkipped(object.getUid(), objStr, object.getType()));
    }

    // Registered with the used tag and written as UsedItemRevision.
    public void importUseItem(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Used " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportItemRevisionUsed(object.getUid(), objStr, object.getType()));
    }

    // Registered as a plain ItemRevision; a revision made earlier in the run under the same uid is
    // overwritten with this entry.
    public void importRevisedItem(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Revised " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportItemRevision(object.getUid(), objStr, object.getType()));
    }

    // Adds an edge from the first object to the second with body as its label, so the child
    // element carries instName equal to body. Neither end is registered here: a child never
    // registered makes writeStructure log an error and skip it, and a parent never registered
    // keeps the edge out of the XML.
    public void importCreateRelation(IPdmSession session, IPdmModelObject from, IPdmModelObject to, String body) {
        if (session == null || from == null || to == null) {
            return;
        }
        final String objStr = "Created occurrence " + from.toString() + " -(" + body + ")-> " + to.toString();
        LOG.debug(objStr);
        messages.add(objStr);

        // store in report list
        addLink(from.getUid(), to.getUid(), body);
    }

    // Removal is only logged with "*" as target; no link is taken out of the structure, so earlier
    // edges from this object stay in the XML.
    public void importRemoveRelation(IPdmSession session, IPdmModelObject from, String body) {
        if (session == null || from == null) {
            return;
        }
        final String objStr = "Removed occurrence " + from.toString() + " -(" + body + ")-> " + "*";
        LOG.debug(objStr);
        messages.add(objStr);
    }

    // Adds the same edge a create would; a create followed by an update with identical parent,
    // child and body leaves one link because addLink drops the duplicate.
    public void importUpdateRelation(IPdmSession session, IPdmModelObject from, IPdmModelObject to, String body) {
        if (session == null || from == null || to == null) {
            return;
        }
        final String objStr = "Updated occurrence " + from.toString() + " -(" + body + ")-> " + to.toString();
        LOG.debug(objStr);
        messages.add(objStr);

        // store in report list
        addLink(from.getUid(), to.getUid(), body);
    }

    // Skipped occurrences are still linked so the XML shows the child under its parent even though
    // nothing changed.
    public void importSkipUpdateRelation(IPdmSession session, IPdmModelObject from, IPdmModelObject to,
                    String body) {
        if (session == null || from == null || to == null) {
            return;
        }
        final String objStr = "Skipped occurrence " + from.toString() + " -(" + body + ")-> " + to.toString();
        LOG.debug(objStr);
        messages.add(objStr);


        // store in report list
        addLink(from.getUid(), to.getUid(), body);
    }

    // Registers the form as a ReportForm and links it under the dataset with the form's own string
    // as label, so the Form element nests in the dataset's element with instName equal to its
    // title.
    public void importCreateDatsetForm(IPdmSession session, IPdmModelObject dataset, IPdmModelObject form) {
        if (session == null || dataset == null || form == null) {
            return;
        }
        final String objStr = form.toString();
        final String message = "Created document form " + form + " on " + dataset.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(form.getUid(),
                        new ReportForm(form.getUid(), objStr, form.getType()));
        addLink(dataset.getUid(), form.getUid(), objStr);
    }

    // Same registration as creating a dataset form; repeating it replaces the form record, and an
    // identical link is dropped by addLink.
    public void importUpdateDatsetForm(IPdmSession session, IPdmModelObject dataset, IPdmModelObject form) {
        if (session == null || dataset == null || form == null) {
            return;
        }
        final String objStr = form.toString();
        final String message = "Updated document form " + objStr + " on " + dataset.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(form.getUid(),
                        new ReportForm(form.getUid(), objStr, form.getType()));
        addLink(dataset.getUid(), form.getUid(), objStr);
    }

    // Links the form under the item rather than a dataset; otherwise identical to the dataset form
    // methods.
    public void importCreateItemForm(IPdmSession session, IPdmModelObject item, IPdmModelObject form) {
        if (session == null || item == null || form == null) {
            return;
        }
        final String objStr = form.toString();
        final String message = "Created item form " + objStr + " on " + item.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(form.getUid(),
                        new ReportForm(form.getUid(), objStr, form.getType()));
        addLink(item.getUid(), form.getUid(), objStr);
    }

    // Same as creating an item form except for the text; the record is replaced and the identical
    // link is not duplicated.
    public void importUpdateItemForm(IPdmSession session, IPdmModelObject item, IPdmModelObject form) {
        if (session == null || item == null || form == null) {
            return;
        }
        final String objStr = form.toString();
        final String message = "Updated item form " + objStr + " on " + item.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(form.getUid(),
                        new ReportForm(form.getUid(), objStr, form.getType()));
        addLink(item.getUid(), form.getUid(), objStr);
    }

    // Registers the object as a ReportRepresentation, not a ReportDocument, so it is written as a
    // Document element followed by a newline.
    public void importCreateDocument(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Created " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportRepresentation(object.getUid(), objStr, object.getType()));
    }

    // Same registration as importCreateDocument; only the message prefix differs.
    public void importUpdateDatset(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Updated " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportRepresentation(object.getUid(), objStr, object.getType()));
    }

    // A used dataset is registered with the same representation tag as a created one, so the XML
    // does not distinguish the two.
    public void importUseDatset(IPdmSession session, IPdmModelObject object) {
        if (session == null || object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Useed " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getUid(),
                        new ReportRepresentation(object.getUid(), objStr, object.getType()));
    }

    // Edge from parent to related, labelled with the related object's string; relationType appears
    // only in the text line, not in the XML structure.
    public void importCreatedGrmRelation(IPdmSession session, IPdmModelObject parent,
                    IPdmModelObject related, String relationType) {
        if (session == null || parent == null || related == null) {
            return;
        }
        final String objStr = related.toString();
        final String message =
                        "Linked " + objStr + " with [" + relationType + "] to " + parent.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(parent.getUid(), related.getUid(), objStr);
    }

    // Same edge as importCreatedGrmRelation for the same pair, so calling both adds just one link.
    public void importUpdatedGrmRelation(IPdmSession session, IPdmModelObject parent,
                    IPdmModelObject related, String relationType) {
        if (session == null || parent == null || related == null) {
            return;
        }
        final String objStr = related.toString();
        final String message = "Used " + objStr + " link [" + relationType + "] to " + parent;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(parent.getUid(), related.getUid(), objStr);
    }

    // Registers the child as a skipped representation and links it under the parent. When
    // identifier is non-null it is appended after a space, e.g. identifier "X1" gives "... under
    // <parent> X1".
    public void importSkipDocumentUpdate(IPdmSession session, IPdmModelObject parent, IPdmModelObject child,
                    String identifier) {
        if (session == null || parent == null || child == null) {
            return;
        }

        final String objStr = child.toString();
        String message = "Skipped " + objStr + " under " + parent.toString();
        if (identifier != null) {
            message += " " + identifier;
        }
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(child.getUid(),
                        new ReportRepresentationSkipped(child.getUid(), objStr, child.getType()));
        addLink(parent.getUid(), child.getUid(), objStr);

    }

    // Writes a header, one line per upload and a dashed trailer. Each file is registered under its
    // full path, with the file name from the path as title and its extension as type, and linked
    // under its document with an empty label, so no instName is written. A null list records
    // nothing; an empty list records only header and trailer.
    public void importUploadFiles(IPdmSession session, List<UploadInfo> uploadList) {
        if (session == null || uploadList == null) {
            return;
        }

        final String startMessage = "Upload file list:";
        LOG.debug(startMessage);
        messages.add(startMessage);

        for (UploadInfo uploadInfo : uploadList) {
            final String file = uploadInfo.getFilePath();
            final IPdmModelObject doc = uploadInfo.getDocument();
            final String message = "File [" + file + "] to " + doc.toString();
            LOG.debug(message);
            messages.add(message);

            // store in report list
            final String extension = FileUtil.getExtensionFromFileName(file);
            // Using the path as key means uploading the same path twice replaces its record, while
            // the same path under two documents gives one File object linked, and so written,
            // under both.
            reportObjectList.put(file,
                            new ReportFile(file, FileUtil.getFileNameFromPath(file), extension));
            addLink(doc.getUid(), file, "");
        }

        final String endMessage = "---------";
        LOG.debug(endMessage);
        messages.add(endMessage);
    }

    // Single-file form of the upload record with the same registration but no header or trailer;
    // only session and doc are null-checked.
    public void importUploadFiles(IPdmSession session, IPdmModelObject doc, String file) {
        if (session == null || doc == null) {
            return;
        }

        final String message = "Upload File [" + file + "] to " + doc.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        final String extension = FileUtil.getExtensionFromFileName(file);
        reportObjectList.put(file,
                        new ReportFile(file, FileUtil.getFileNameFromPath(file), extension));
        addLink(doc.getUid(), file, "");
    }

    // Records a text line only; nothing is added to the object structure.
    public void importSkipFastenerInstance(IPdmSession session, IPdmModelObject parent,
                    String ident, String fastenerIdent) {
        if (session == null || parent == null) {
            return;
        }
        final String message = "Skipped Fastener " + fastenerIdent + " under " + parent.toString();
        LOG.debug(message);
        messages.add(message);
    }

    public void createDispatcherRequests(IPdmSession session, IPdmModelObject[] itemRevisions,
                    IPdmModelObject[] requests) {
        if (session == null || itemRevisions == null || requests == null) {
            return;
        }
        // Pairs the arrays by index and stops at the shorter one; e.g. three revisions and two
        // requests give two lines, for indexes 0 and 1, and the third revision is not reported.
        for (int i = 0; i < itemRevisions.length && i < requests.length; i++) {
            final String message = "Created dispatcher request [" + requests[i].toString() + "].["
                            + itemRevisions[i].toString() + "]";
            LOG.debug(message);
            messages.add(message);
        }
    }

    // A null status, like a null object, means nothing is recorded; the line shows the object's
    // type before its string.
    public void importSetStatus(IPdmSession session, IPdmModelObject object, String status) {
        if (session == null || object == null || status == null) {
            return;
        }
        final String message =
                        "Set Status [" + object.getType() + "][" + object.toString() + "] - [" + status
                                        + "]";
        LOG.debug(message);
        messages.add(message);
    }

    public void addValidationResults(boolean validationOk, String[] substError) {
        // A null array records nothing at all, not even the verdict line; an empty array records
        // the header, the verdict and the end marker.
        if (substError == null) {
            return;
        }

        messages.add("Validation results:");
        if (validationOk) {
            messages.add("Validation succeeded");
        } else {
            messages.add("Validation failed");
        }
        // Each string from the array becomes its own line, in array order, between the verdict and
        // the end marker.
        messages.addAll(Arrays.asList(substError));
        messages.add("Validation results END\n---------");
    }

    // Transaction markers are text only and skip the debug log; the end lines carry the
    // "\n---------" separator inside the same message.
    public void startTransaction(String context) {
        messages.add("Starting Transaction [" + context + "] ...");
    }

    public void endTransactionSuccess(String context) {
        messages.add("Transaction [" + context + "] ended successfully.\n---------");
    }

    public void endTransactionFailed(String context) {
        messages.add("Transaction [" + context + "] failed.\n---------");
    }

    public void addTransactionFailMessages(Throwable e) {
        // A null throwable records nothing. Otherwise the exception message goes to both lists,
        // then the PDM system is asked for further messages derived from the same exception, each
        // also added to both lists.
        if (e != null) {
            messages.add("Transaction failed:");
            // getMessage() may return null and is stored as such; writeReportToFile skips null
            // lines when writing.
            messages.add(e.getMessage());
            failMessages.add(e.getMessage());

            try {
                // A PdmException from the lookup or the extraction is itself recorded in both
                // lists instead of propagating, so reporting one failure does not throw a second
                // exception out to the caller.
                final IPdmSystem pdmSystem = PdmSystem.getInstance();
                final String[] additionalExceptionMessages = pdmSystem.getAdditionalExceptionMessages(e);
                if (additionalExceptionMessages != null && additionalExceptionMessages.length > 0) {
                    for (String addMsg: additionalExceptionMessages) {
                        messages.add(addMsg);
                        failMessages.add(addMsg);
                    }
                }
            } catch (PdmException e1) {
                messages.add("Failed to get AdditionalExceptionMessages: " + e1.getMessage());
                failMessages.add("Failed to get AdditionalExceptionMessages: " + e1.getMessage());
            }
        }
    }

    // Replays every line between the begin and end markers at debug level; the whole loop is
    // skipped when debug is off. Most lines were already logged once when recorded.
    public void logReport() {
        if (LOG.isDebugEnabled()) {
            LOG.debug(REPORT_BEGIN);
            for (String messageLine : messages) {
                LOG.debug(messageLine);
            }
            LOG.debug(REPORT_END);
        }
    }

    /**
     * Write the collected messages to a file in the temporary directory.
     * Has to be deleted externally.
     * 
     * @return return the temporary file
     */
    public File writeReportToFile() {
        // With a null directory and name this creates a uniquely named report*.log in the default
        // temporary directory, as File.createTempFile does; the caller must delete it.
        return writeReportToFile(null, null);
    }

    /**
     * Write the collected messages to a report file named after the given job id in a sub directory of the
     * report storage dir.
     * 
     * @param jobId to store the file in the job report file dir
     * @param name not used, the file name is derived from the job id
     * @return the report file, or null on failure
     */
    public File storeReport(Long jobId, String name) {
        // The path is <home>/reports/<jobId>/report<jobId>.log, e.g. job 42 gives
        // reports/42/report42.log; jobReportFile and jobReportExists compute the same path, so all
        // three must change together. jobId must not be null since toString is called on it.
        final File reportsDir = new File(Settings.getHomeDirectory(), "reports");
        final File dir = new File(reportsDir, jobId.toString());
        // mkdirs returns false when the directory already exists, so isDirectory accepts an
        // existing folder; null is returned only when neither holds, such as a failed creation or
        // a plain file at that path. An existing report for the job is overwritten.
        if (dir.mkdirs() || dir.isDirectory()) {
            return writeReportToFile(dir, "report" + jobId + ".log");
        }

        LOG.error("Failed to create Report diretory structure.");
        return null;
    }

    // Computes the path only; it neither checks for the file nor creates directories.
    public static File jobReportFile(Long jobId) {
        final File reportsDir = new File(Settings.getHomeDirectory(), "reports");
        final File dir = new File(reportsDir, jobId.toString());
        return new File(dir, "report" + jobId + ".log");
    }

    // True only when a file exists at the path storeReport writes to.
    public static boolean jobReportExists(Long jobId) {
        final File reportsDir = new File(Settings.getHomeDirectory(), "reports");
        final File dir = new File(reportsDir, jobId.toString());
        return new File(dir, "report" + jobId + ".log").exists();
    }

    /**
     * Write the collected messages to a file in the given directory with the given name.
     * If the name is null, a temporary name will be used.
     * The file has to be deleted externally.
     * 
     * @param dir directory to store file, might be null
     * @param ident file name, might be null
     * @return returns the file which contains the report
     */
    public File writeReportToFile(File dir, String ident) {
        // An IOException from creating or writing the file is logged as a warning and turns into a
        // null return; a file broken off mid-write is left on disk.
        try {
            final File reportFile;
            // A null or empty name gives a new unique report*.log inside dir, or in the default
            // temp directory when dir is null; a given name is used as-is inside dir and
            // overwrites any existing file.
            if (StringUtil.isNullOrEmpty(ident)) {
                reportFile = File.createTempFile("report", ".log", dir);
            } else {
                reportFile = new File(dir, ident);
            }

            // try-with-resources closes the writer and its stream even when a write fails.
            try (final Writer outFile =
                            new OutputStreamWriter(new FileOutputStream(reportFile), UTF_8)) {
                // Header layout: title, blank line, description, blank line, start time, then the
                // begin marker and one more blank line before the messages.
                outFile.write(title);
                outFile.write(LINE_SEPARATOR);
                outFile.write(LINE_SEPARATOR);
                outFile.write(description);
                outFile.write(LINE_SEPARATOR);
                outFile.write(LINE_SEPARATOR);
                outFile.write(startDateString);
                outFile.write(LINE_SEPARATOR);

                outFile.write(REPORT_BEGIN);
                outFile.write(LINE_SEPARATOR);
                outFile.write(LINE_SEPARATOR);

                // write messages
                for (String line : messages) {
                    // Null lines are skipped, so a null exception message from
                    // addTransactionFailMessages leaves no empty line in the file.
                    if (line != null) {
                        outFile.write(line);
                        outFile.write(LINE_SEPARATOR);
                    }
                }

                outFile.write(LINE_SEPARATOR);
                outFile.write(REPORT_END);

                // The first write fixes the end time; a second write of the same report prints the
                // same end time unless endReport or setEndDate runs in between.
                if (endDateString == null) {
                    // if not yet done
                    setEndDate();
                }

                outFile.write(LINE_SEPARATOR);
                outFile.write(endDateString);
                outFile.write(LINE_SEPARATOR);

                outFile.flush();
            }

            LOG.info("Log Report written to '" + reportFile.getAbsolutePath() + "'");
            return reportFile;
        } catch (IOException e) {
            LOG.warn("failed to write log file: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Write the collected report structure as XML to a file in the given directory with the given name.
     * If the name is null, a temporary name will be used.
     * The file has to be deleted externally.
     * 
     * @param dir directory to store file, might be null
     * @param ident file name, might be null
     * @param action for the report
     * @return returns the file which contains the report
     */
    public File writeXmlReportToFile(File dir, String ident, String action) {
        // Same naming rule as the text writer but with a .xml suffix; any IOException is logged as
        // a warning and returns null.
        try {
            final File reportFile;
            if (StringUtil.isNullOrEmpty(ident)) {
                reportFile = File.createTempFile("report", ".xml", dir);
            } else {
                reportFile = new File(dir, ident);
            }

            writeXml(reportFile, action);

            LOG.info("XML Report written to '" + reportFile.getAbsolutePath() + "'");
            return reportFile;
        } catch (IOException e) {
            LOG.warn("failed to write xml report file", e);
            return null;
        }
    }

    public void writeXml(File reportFile, String action) throws IOException {
        // Opens the file with a UTF-8 writer, writes a declaration that names that encoding, then
        // delegates the body; both writer and stream close on exit.
        try (OutputStream fileOutputStream = new FileOutputStream(reportFile);
                        Writer out = new OutputStreamWriter(fileOutputStream, UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
            writeXml(out, action);
        }
    }

    // Flushes but does not close the writer, so the caller owns it; no XML declaration is written
    // here, which lets the body be embedded in another stream.
    public void writeXml(Writer out, String action) throws IOException {
        // The root element carries the action as an attribute; every root object is written inside
        // it.
        out.write("<XCIReport action=\"" + action + "\">\n");

        // Roots are recorded objects with a non-empty id that never appear as the child of any
        // link. Example: a product P linked to its file F makes F a child, so only P is a root and
        // F is written inside P. HashMap iteration makes the order of roots unspecified.
        for (String key : reportObjectList.keySet()) {
            // start key is the object without parent
            if (!StringUtil.isNullOrEmpty(key) && !reportChildLinkList.containsKey(key)) {
                LOG.debug("writeStructure key: " + key);
                // Roots get no instName because no link leads to them.
                writeStructure(reportObjectList.get(key), null, out);
            }
        }

        out.write("</XCIReport>\n");
        out.flush();
    }

    // Depth-first writer: opening tag with type, title and optional instName, then each child
    // found through the parent index with its link label as instName, then the closing tag. A
    // child id missing from the object map arrives here as null and only logs an error, leaving no
    // element.
    private void writeStructure(ReportObject reportObject, String instName, Writer out) throws IOException {
        final String startElem;
        final String endElem;
        final String closeStart;
        if (reportObject == null) {
            LOG.error("found object==null");
            return;
        }
        // The tag classes are siblings, so at most one test matches and the order of tests does
        // not change the result; any other ReportObject becomes an Object element. closeStart puts
        // a newline after the opening tag for revisions and representations only; every closing
        // tag is followed by a newline.
        if (reportObject instanceof ReportItemRevision) {
            startElem = "ItemRevision";
            endElem = startElem;
            closeStart = "\n";
        } else if (reportObject instanceof ReportItemRevisionSkipped) {
            startElem = "SkippedItemRevision";
            endElem = startElem;
            closeStart = "\n";
        } else if (reportObject instanceof ReportItemRevisionUsed) {
            startElem = "UsedItemRevision";
            endElem = startElem;
            closeStart = "\n";
        } else if (reportObject instanceof ReportRepresentation) {
            startElem = "Document";
            endElem = startElem;
            closeStart = "\n";
        } else if (reportObject instanceof ReportRepresentationSkipped) {
            startElem = "SkippedDocument";
            endElem = startElem;
            closeStart = "\n";
        } else if (reportObject instanceof ReportFile) {
            startElem = "File";
            endElem = startElem;
            closeStart = "";
        } else if (reportObject instanceof ReportDocument) {
            startElem = "Document";
            endElem = startElem;
            closeStart = "";
        } else if (reportObject instanceof ReportGenericDocument) {
            startElem = "GenericDocument";
            endElem = startElem;
            closeStart = "";
        } else if (reportObject instanceof ReportForm) {
            startElem = "Form";
            endElem = startElem;
            closeStart = "";
        } else {
            startElem = "Object";
            endElem = startElem;
            closeStart = "";
        }

        // instName is written only for non-empty link labels; file and document links use an empty
        // label, so their elements have no instName.
        final String extId =
                        StringUtil.isNullOrEmpty(instName) ? "" : " instName = \"" + XmlUtil.escape(instName) + "\"";
        // type and title are both passed through XmlUtil.escape before being placed in attribute
        // values.
        out.write("<" + startElem + " type = \"" + XmlUtil.escape(reportObject.getType()) + "\" title = \"" + XmlUtil
                        .escape(reportObject.getName()) + "\"" + extId + ">" + closeStart);

        // write children
        final List<ReportLink> childList = reportParentLinkList.get(reportObject.getInternalId());
        // An id with no outgoing links gives an element with just its opening and closing tags.
        if (childList != null) {
            for (ReportLink link : childList) {
                LOG.debug("writeStructure key: " + link.getInternalIdChild());
                // An object linked under several parents is written once under each of them, once
                // per link.
                writeStructure(reportObjectList.get(link.getInternalIdChild()), link.getLinkName(), out);
            }
        }

        out.write("</" + endElem + ">\n");
    }

    public void sendEnvelope(OperationContext c, String exstreamAction) {
        try {
            // Returns without writing anything unless PDM settings, a report receiver list and its
            // enabled flag are all present.
            if (c.getAdminSettings().getPdm() == null || c.getAdminSettings()
                            .getPdm().getReportReceiverList() == null || !c.getAdminSettings()
                            .getPdm().getReportReceiverList().isEnabled()) {
                return;
            }
            final boolean success = isSuccess();
            // A fresh temporary file is written on every call and handed over as the attachment;
            // it is not deleted here, and a failed write passes null on.
            final File attachment = writeReportToFile();
            final IPdmSession session = c.getPdmSession();
            // Title, description, action and the current success flag travel with the attachment;
            // a PdmException is logged as a warning and not rethrown.
            PdmSystem.getInstance()
                            .sendEnvelope(c.getTransactionContext(), session, getTitle(),
                                            getDescription(), attachment, exstreamAction, success);
        } catch (PdmException ex) {
            LOG.warn("could not send envelope for " + this);
        }
    }

    public void deletedDocuments(String[] objectIds) {
        if (objectIds == null) {
            return;
        }

        // Arrays.asList renders the ids as a bracketed, comma-separated list, e.g. ids a and b
        // give "[a, b]".
        final String message = "Documents deleted in PDM " + Arrays.asList(objectIds);
        LOG.debug(message);
        messages.add(message);
    }

    public void deletedTransportDocument(String identifier) {
        // A null identifier records nothing; otherwise one text line and no structure change.
        if (identifier == null) {
            return;
        }

        final String message = "Transport Document [" + identifier + "] removed in PDM";
        LOG.debug(message);
        messages.add(message);
    }

    public void changedOwnership(IPdmSession session, IPdmModelObject owner,
                    IPdmModelObject organization, IPdmModelObject... objects) {

        // A null session, owner, organization or object array records nothing; an empty object
        // array records the header and the dashed trailer.
        if (session == null || owner == null || organization == null || objects == null) {
            return;
        }

        String username = "";
        String groupname = "";

        // If the PDM lookup throws, the exception is logged and the names stay empty, so the
        // header reads "[/]" while the objects are still listed.
        try {
            final IPdmSystem pdmSystem = PdmSystem.getInstance();
            username = pdmSystem.getUserNameValue(session, owner);
            groupname = pdmSystem.getGroupNameValue(session, organization);
        } catch (PdmException ex) {
            LOG.warn(ex.getMessage());
        }

        final String message =
                        "changed ownership to [" + username + "/" + groupname + "] for:";
        LOG.debug(message);
        messages.add(message);

        // messages for all objects

        for (IPdmModelObject o : objects) {
            // Each object's string becomes its own line between the header and the trailer.
            final String stringRepresentation = o.toString();
            LOG.debug(stringRepresentation);
            messages.add(stringRepresentation);
        }

        final String endMEssage = "----";
        LOG.debug(endMEssage);
        messages.add(endMEssage);
    }

    /*  Exports ******************************************************************/

    public void exportProduct(Product product) {
        // Registers the product under its XPDM internal id as an ItemRevision, using its object
        // string and type, and links it to its file ref when that ref has a non-empty internal id.
        // The file appears in the XML only if exportFile registers the same id.
        if (product == null) {
            return;
        }

        final String objStr = product.getObjectString();
        final String objTyp = product.getObjectType();
        final String message = "exported [" + objTyp + "] [" + objStr + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(product.getInternalId(),
                        new ReportItemRevision(product.getInternalId(), objStr, objTyp));

        final FileRef fileRef = product.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                // A null or empty file id adds no link, so no edge points at an id that can never
                // be found.
                addLink(product.getInternalId(), id, "");
            }
        }

    }

    // Edge from parent product to child product labelled with the instance id; the same child used
    // twice with different instance ids keeps two links and is written twice. Neither product is
    // registered here.
    public void exportProductInst(Product prod1, ProductInst inst, Product prod2) {
        if (prod1 == null || inst == null || prod2 == null) {
            return;
        }

        final String message =
                        "exported occurrence [" + prod1.getObjectString() + "] -> (" + inst.getId() + ")["
                                        + prod2.getObjectString() + "]";
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(prod1.getInternalId(), prod2.getInternalId(), inst.getId());
    }

    // Any null argument records nothing; otherwise the same line goes to both the message and the
    // failure lists.
    public void exportOccurrenceError(PdmPartRevision posNrx, String occurrenceName, String message) {
        if (posNrx == null || occurrenceName == null || message == null) {
            return;
        }

        final String finalMessage = "error while exporting occurrence ["
                        + posNrx.getObjectString() + "](" + occurrenceName + "): " + message;
        LOG.debug(finalMessage);
        messages.add(finalMessage);
        failMessages.add(finalMessage);
    }

    // Registers the 3D representation as a Document-tagged representation and links it to its file
    // ref when that id is non-empty.
    public void exportRep3D(Rep3D rep3D) {
        if (rep3D == null) {
            return;
        }

        final String objStr = rep3D.getObjectString();
        final String objTyp = rep3D.getObjectType();
        final String message = "exported [" + objTyp + "] [" + objStr + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(rep3D.getInternalId(),
                        new ReportRepresentation(rep3D.getInternalId(), objStr, objTyp));

        final FileRef fileRef = rep3D.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                addLink(rep3D.getInternalId(), id, "");
            }
        }
    }

    // Edge from product to 3D representation labelled with the instance id, so the representation
    // is written once per instance.
    public void exportRep3DInst(Product prod, Rep3DInst inst, Rep3D rep3D) {
        if (prod == null || inst == null || rep3D == null) {
            return;
        }

        final String message = "exported 3D instance [" + prod.getObjectString() + "] -> (" + inst
                        .getId() + ")[" + rep3D.getObjectString() + "]";
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(prod.getInternalId(), rep3D.getInternalId(), inst.getId());
    }

    // Registers the aggregate as a representation, links it under the product with its id, not its
    // internal id, as label, then links the aggregate to its file; the aggregate nests inside the
    // product and the file inside the aggregate.
    public void exportRep3DAggr(Product prod, Rep3DAggr aggr) {
        if (prod == null || aggr == null) {
            return;
        }

        final String prodName = prod.getObjectString();
        final String aggrName = aggr.getObjectString();
        final String aggrType = aggr.getObjectType();

        final String message =
                        "exported 3D [" + aggrType + "][" + aggrName + "] linked to [" + prodName + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(aggr.getInternalId(),
                        new ReportRepresentation(aggr.getInternalId(), aggrName, aggrType));

        addLink(prod.getInternalId(), aggr.getInternalId(), aggr.getId());

        final FileRef fileRef = aggr.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                addLink(aggr.getInternalId(), id, "");
            }
        }
    }

    // Registers the drawing as a representation and links it to its file ref when that id is
    // non-empty.
    public void exportDrawing(Drawing drawing) {
        // drawing != null

        final String objStr = drawing.getObjectString();
        final String objTyp = drawing.getObjectType();
        final String message = "exported [" + objTyp + "] [" + objStr + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(drawing.getInternalId(),
                        new ReportRepresentation(drawing.getInternalId(), objStr, objTyp));

        final FileRef fileRef = drawing.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                addLink(drawing.getInternalId(), id, "");
            }
        }
    }

    // Edge from product to drawing labelled with the 2D instance id; the drawing itself must be
    // registered elsewhere to appear.
    public void exportDrawingInst(Product prod, DrawingInst inst, Drawing drawing) {
        if (prod == null || inst == null || drawing == null) {
            return;
        }

        final String message = "exported 2D instance [" + prod.getObjectString() + "] -> (" + inst.getId()
                        + ")[" + drawing.getObjectString() + "]";
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(prod.getInternalId(), drawing.getInternalId(), inst.getId());
    }

    // Same pattern as the 3D aggregate: registered, linked under the product by its id, then
    // linked to its own file.
    public void exportDrawingAggr(Product prod, DrawingAggr aggr) {
        if (prod == null || aggr == null) {
            return;
        }

        final String prodName = prod.getObjectString();
        final String aggrName = aggr.getObjectString();
        final String aggrType = aggr.getObjectType();

        final String message =
                        "exported 2D [" + aggrType + "][" + aggrName + "] linked to [" + prodName + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(aggr.getInternalId(),
                        new ReportRepresentation(aggr.getInternalId(), aggrName, aggrType));

        addLink(prod.getInternalId(), aggr.getInternalId(), aggr.getId());

        final FileRef fileRef = aggr.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                addLink(aggr.getInternalId(), id, "");
            }
        }
    }

    // The edge runs from drawing to product, labelled with the relationship's internal id; the
    // product then counts as a child, so a product reached only this way is not a root and appears
    // under each such drawing.
    public void exportCADRelationship(Drawing drawing, CADRelationship rel, Product prod) {
        if (drawing == null || rel == null || prod == null) {
            return;
        }

        final String message = "exported 2D CAD Relationship [" + drawing.getObjectString() + "] -> ("
                        + rel.getInternalId() + ")[" + prod.getObjectString() + "]";
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(drawing.getInternalId(), prod.getInternalId(), rel.getInternalId());
    }

    // Registers the file under its internal id with the file name as title and the format content
    // as type; this completes the file links added by the product, representation, drawing and
    // document exports. No link is added here.
    public void exportFile(FileRef fileRef) {
        if (fileRef == null) {
            return;
        }

        final FileRef.Format fmt = fileRef.getFormat();
        final String fileName = fileRef.getFileName();
        final String message = "exported " + fmt.getContent() + " file [" + fileName + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(fileRef.getInternalId(),
                        new ReportFile(fileRef.getInternalId(), fileName, fmt.getContent()));
    }

    // Records a text line only; nothing is registered for the XML.
    public void exportFile(String filename, String filetype) {
        if (filename == null || filetype == null) {
            return;
        }

        final String message = "exported [" + filetype + "] file [" + filename + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Registers with the ReportDocument tag, written as a Document element without a newline after
    // its opening tag, and links the document's file when its id is non-empty.
    public void exportDocument(Document doc) {
        if (doc == null) {
            return;
        }

        final String objStr = doc.getObjectString();
        final String objTyp = doc.getObjectType();
        final String message = "exported [" + objTyp + "] [" + objStr + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(doc.getInternalId(),
                        new ReportDocument(doc.getInternalId(), objStr, objTyp));

        final FileRef fileRef = doc.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                addLink(doc.getInternalId(), id, "");
            }
        }
    }

    // Registers with the generic document tag and links its file ref when that id is non-empty.
    public void exportGenericDocument(GenericDocument doc) {
        if (doc == null) {
            return;
        }

        final String objStr = doc.getObjectString();
        final String objTyp = doc.getObjectType();
        final String message = "exported [" + objTyp + "] [" + objStr + "]";
        LOG.debug(message);
        messages.add(message);

        reportObjectList.put(doc.getInternalId(),
                        new ReportGenericDocument(doc.getInternalId(), objStr, objTyp));

        final FileRef fileRef = doc.getFileRef();
        if (fileRef != null) {
            final String id = fileRef.getInternalId();
            if (!StringUtil.isNullOrEmpty(id)) {
                addLink(doc.getInternalId(), id, "");
            }
        }
    }

    // Edge from product to document with an empty label, so no instName; rel is null-checked but
    // does not appear in the structure.
    public void exportDocumentInst(Product prod, DocumentReferenceRelationship rel, XpdmDocumentObject doc) {
        if (prod == null || rel == null || doc == null) {
            return;
        }

        final String message =
                        "exported document instance [" + prod.getObjectString() + "] -> [" + doc
                                        .getObjectString() + "]";
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(prod.getInternalId(), doc.getInternalId(), "");
    }

    // The filter line becomes the only message; fail messages, objects and links are kept, and
    // later recordings append after it.
    public void exportStructureFilter(String filter) {
        if (filter == null) {
            return;
        }

        // the filter message replaces all previously collected messages
        messages.clear();
        LOG.debug(filter);
        messages.add(filter);
    }

    // Builds the edge, returns early if an equal one is already in the flat list, otherwise adds
    // it to the list and both indexes. E.g. importCreateRelation and importUpdateRelation for the
    // same pair and body yield one link; a different body yields a second.
    private void addLink(String parentInternalId, String childInternalId, String linkName) {
        final ReportLink reportLink = new ReportLink(parentInternalId, childInternalId, linkName);
        if (reportLinkList.contains(reportLink)) {
            return;
        }
        reportLinkList.add(reportLink);
        reportParentLinkList.addValue(parentInternalId, reportLink);
        reportChildLinkList.addValue(childInternalId, reportLink);
    }

    // Header line followed by each result; the list must not be null since it is iterated
    // unguarded.
    public void addFolderImportResult(List<String> listOfResults) {

        final String header = "Folder import summary";
        LOG.debug(header);
        messages.add(header);

        for (String result : listOfResults) {
            LOG.debug(result);
            messages.add(result);
        }
    }

    // Text only; all arguments are inserted as given, null included.
    public void jobStarted(String objectInfo, String jobName, String jobId) {
        final String message =
                "Started job [" + jobName + "] for " + objectInfo + " with wait id " + jobId;
        LOG.debug(message);
        messages.add(message);
    }

    // Builds "Job [id] for description finished with status [...]", naming the status through the
    // job Status enum from the job's integer status. Returns the message so the caller can reuse
    // it; a null job records nothing and returns null.
    public String jobFinished(Job.JobData job, ProcessInfo.ProcessData processInfo) {
        String message = null;
        if (job != null) {
            message = "Job [" + job.id + "] for " + job.description
                    + " finished with status [" + Status.valueOf(job.status.intValue()).toString() + "]";
            if (processInfo != null) {
                // Processes use a separate Status enum from jobs; both are looked up by integer
                // value.
                message += ", Process [" + processInfo.id + "] with status ["
                        + com.caltelix.xci.process.Status.valueOf(processInfo.status.intValue()).toString()
                        + "]";
            }
            LOG.debug(message);
            messages.add(message);
        }
        return message;
    }

    // Header line followed by each array entry; the array must not be null.
    public void addFolderExportResult(String[] sList) {

        final String header = "Folder export summary";

        LOG.debug(header);
        messages.add(header);

        for (String result : sList) {
            LOG.debug(result);
            messages.add(result);
        }
    }

    // Text only; the folder name is inserted as given.
    public void importFolderPDM(String name) {

        final String message = "Folder import [" + name + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; marks a folder import that was ignored.
    public void ignoredImportFolderPDM(String name) {

        final String message = "Folder import [" + name + "] ignored.";
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; records the parent and child folder names.
    public void importAddToFolderPDM(String parent, String name) {
        final String message = "Added to Folder [" + parent + "]->[" + name + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Only session and dataset are checked; a null fileFormat is printed as "null".
    public void useDocumentForFormat(IPdmSession session, IPdmModelObject dataset, String fileFormat) {

        if (session == null || dataset == null) {
            return;
        }

        final String message = "Used " + dataset.toString() + " for " + fileFormat;
        LOG.debug(message);
        messages.add(message);
    }

    // Resolves each non-null id through the session's model object proxy and records one line per
    // id that yields an object; ids giving null record nothing, and the structure is not changed.
    public void changeLocV5ToV6(IPdmSession session, String[] idsToChange) {

        if (session == null || idsToChange == null) {
            return;
        }

        for (String idToChange : idsToChange) {
            if (idToChange != null) {
                final IPdmModelObject previouslyGeneratedData =
                        session.getModelObjectProxy(idToChange);
                if (previouslyGeneratedData != null) {
                    final String message =
                                    "Changed cloc for " + previouslyGeneratedData.toString() + " to 3DEXPERIENCE";
                    LOG.debug(message);
                    messages.add(message);
                }
            }
        }
    }

    // Adds the same kind of edge as a GRM relation, labelled with the related object's string; the
    // relation type appears only in the text.
    public void importCreateUpdatedAuxRelation(IPdmSession session, IPdmModelObject parent,
                    IPdmModelObject related, String relationType) {
        if (session == null || parent == null || related == null) {
            return;
        }

        final String objStr = related.toString();
        final String message = "Created/Udpated " + objStr + " link [" + relationType + "] to " + parent;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(parent.getUid(), related.getUid(), objStr);
    }

    // REST variant: edge from the parent's id to the related id, labelled with the related
    // object's string; neither object is registered here.
    public void importTdxCreateDocumentRelation(EnoviaRestObject parent, EnoviaRestObject related) {
        if (parent == null || related == null) {
            return;
        }

        final String objStr = related.toString();
        final String message =
                "Linked " + objStr + " to " + parent.toString();
        LOG.debug(message);
        messages.add(message);

        // store in report list
        addLink(parent.getId(), related.getId(), objStr);

    }

    // Edge from the source id to the target id labelled with the relation object's name.
    public void importTdxCreateRelation(EnoviaRestObject from, EnoviaRestObject to,
                    EnoviaRestObject rel) {
        if (from == null || to == null || rel == null) {
            return;
        }
        final String objStr = "Created occurrence " + from.toString() + " -(" + rel.getName()
                + ")-> " + to.toString();
        LOG.debug(objStr);
        messages.add(objStr);

        // store in report list
        addLink(from.getId(), to.getId(), rel.getName());
    }

    // Registers the REST object under its id as an ItemRevision, replacing any earlier entry for
    // that id.
    public void importTdxUpdateRevision(EnoviaRestObject object) {
        if (object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Updated " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getId(),
                new ReportItemRevision(object.getId(), objStr, object.getType()));
    }

    // Same registration as a REST update; only the message prefix differs.
    public void importTdxReviseRevision(EnoviaRestObject object) {
        if (object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Revised " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getId(),
                new ReportItemRevision(object.getId(), objStr, object.getType()));
    }

    // Same registration as a REST update; only the message prefix differs.
    public void importTdxCreateRevision(EnoviaRestObject object) {
        if (object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Created " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getId(),
                new ReportItemRevision(object.getId(), objStr, object.getType()));
    }

    // REST documents are registered with the representation tag, written as Document followed by a
    // newline.
    public void importTdxUpdateDocument(EnoviaRestObject object) {
        if (object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Updated " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getId(),
                new ReportRepresentation(object.getId(), objStr, object.getType()));
    }

    // Same registration as a REST document update; only the message prefix differs.
    public void importTdxReviseDocument(EnoviaRestObject object) {
        if (object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Revised " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getId(),
                new ReportRepresentation(object.getId(), objStr, object.getType()));
    }

    // Same registration as a REST document update; only the message prefix differs.
    public void importTdxCreateDocument(EnoviaRestObject object) {
        if (object == null) {
            return;
        }
        final String objStr = object.toString();
        final String message = "Created " + objStr;
        LOG.debug(message);
        messages.add(message);

        // store in report list
        reportObjectList.put(object.getId(),
                new ReportRepresentation(object.getId(), objStr, object.getType()));
    }

    public void createdProductConfiguration3DX(String name, String productConfig, Map<String, String> variants,
            Map<String, List<String>> optionConstraints) {
        // Builds one multi-line message: a header, then a Variants section with one "key: value"
        // line per entry, then an Option Groups section with one line per value of each key. Both
        // maps must be non-null; an empty map omits its section.
        String message = "Created ProductConfiguration [" + productConfig + "] in 3DEXPERIENCE for model [" + name
                + "].";
        if (!variants.isEmpty()) {
            message += "\n Variants:";
            for (String key : variants.keySet()) {
                message += "\n" + key + ": " + variants.get(key);
            }

        }
        if (!optionConstraints.isEmpty()) {
            message += "\n Option Groups:";
            for (String key : optionConstraints.keySet()) {
                // Option groups are flattened one line per value, e.g. key Color with values Red
                // and Blue gives "Color: Red" and "Color: Blue".
                for (String value : optionConstraints.get(key)) {
                    message += "\n" + key + ": " + value;
                }
            }
        }

        LOG.debug(message);
        messages.add(message);
    }

    public void updatedProductConfiguration3DX(String name, String productConfig, Map<String, String> variants,
            Map<String, List<String>> optionConstraints) {
        // Same layout as the created configuration message; only the leading word differs.
        String message = "Updated ProductConfiguration [" + productConfig + "] in 3DEXPERIENCE for model [" + name
                + "].";
        if (!variants.isEmpty()) {
            message += "\n Variants:";
            for (String key : variants.keySet()) {
                message += "\n" + key + ": " + variants.get(key);
            }

        }
        if (!optionConstraints.isEmpty()) {
            message += "\n Option Groups:";
            for (String key : optionConstraints.keySet()) {
                for (String value : optionConstraints.get(key)) {
                    message += "\n" + key + ": " + value;
                }
            }
        }

        LOG.debug(message);
        messages.add(message);
    }

    public void updatedEffectivity3DX(String effectivityValue, String product, String productRev) {
        // Text only; product and revision are joined by a space inside one bracket.
        String message = "update Effectivity [" + effectivityValue + "] for [" + product + " " + productRev
                + "]";
        LOG.debug(message);
        messages.add(message);
    }

    public void skippedUpdateEffectivity3DX(String product) {
        // Text only; records a part whose effectivity update was skipped.
        String message = "Skipped Effectivity update for Part [" + product + "] in 3DEXPERIENCE.";
        LOG.debug(message);
        messages.add(message);
    }

    public void clearedEffectivity3DX(String objectString, String id) {
        // Text only; records the instance string and id whose effectivity was cleared.
        String message = "Cleared Effectivity for Instance [" + objectString + "][" + id + "] in 3DEXPERIENCE.";
        LOG.debug(message);
        messages.add(message);
    }

    public void skippedEffectivity3DX(String objectString, String id) {
        // Text only; records an instance whose effectivity update was skipped.
        String message =
                "Skipped Effectivity update for Instance [" + objectString + "][" + id + "] in 3DEXPERIENCE.";
        LOG.debug(message);
        messages.add(message);
    }

    public void startActivity(String name) {
        // Text only; marks the start of a named activity.
        String message =
                "Starting [" + name + "]:";
        LOG.debug(message);
        messages.add(message);
    }

    public void activityStatusChanged(String action, String status) {
        // Text only; records an activity's status change.
        String message =
                "[" + action + "] status [" + status + "].";
        LOG.debug(message);
        messages.add(message);
    }

    // Logic to "fetch" the report for a structureId to pass the progress

    // ############ Start
    private static Map<String, Report> structureIdReportMap = new HashMap<>();

    public void provideReport(String structureId) {
        // Registers this report in a map shared by every Report in the class loader, so other code
        // can fetch it by structure id; if the id is already taken by any report, an error is
        // logged and the existing mapping is kept.
        if (structureIdReportMap.containsKey(structureId)) {
            LOG.error("structureId is in use skipping the report handling");
            return;
        }
        synchronized (structureIdReportMap) {
            structureIdReportMap.put(structureId, this);
        }
    }

    public void removeReport(String structureId) {
        // The two-argument remove deletes the entry only when the id maps to this very report, so
        // one report cannot unregister another's id.
        if (!structureIdReportMap.containsKey(structureId)) {
            return;
        }
        synchronized (structureIdReportMap) {
            structureIdReportMap.remove(structureId, this);
        }
    }

    // Returns the report registered for the id, or null when none is.
    public static Report getReportForStructureId(String structureId) {
        Report report = null;
        if (structureIdReportMap.containsKey(structureId)) {
            synchronized (structureIdReportMap) {
                report = structureIdReportMap.get(structureId);
            }
        }
        return report;
    }

    // ############ End

    public void importedRevisionXpdm(String type, String name, String revision, String config) {
        // A non-empty config is appended to the revision after a dot, e.g. revision B and config 2
        // give "[B.2]"; text only, no structure.
        String message =
                "Imported Revision [" + type + "][" + name + "][" + revision + (StringUtil.isNullOrEmpty(config) ? "" : "." + config)
                        + "] to 3DEXPERIENCE.";
        LOG.debug(message);
        messages.add(message);
    }

    public void importedRepXpdm(String type, String name, String revision, String config) {
        // Same layout as importedRevisionXpdm, labelled Representation.
        String message =
                "Imported Representation [" + type + "][" + name + "][" + revision
                        + (StringUtil.isNullOrEmpty(config) ? "" : "." + config) + "] to 3DEXPERIENCE.";
        LOG.debug(message);
        messages.add(message);
    }

    public void importedDocumentXpdm(String type, String name, String revision, String config) {
        // Same layout as importedRevisionXpdm, labelled Document.
        String message =
                "Imported Document [" + type + "][" + name + "][" + revision + (StringUtil.isNullOrEmpty(config) ? "" : "." + config)
                        + "] to 3DEXPERIENCE.";
        LOG.debug(message);
        messages.add(message);
    }

    // Text-only counterpart of exportProduct: no object or link is registered. The file ref name
    // is appended in brackets when non-empty.
    public void exportXpdmProduct(Product product) {
        if (product == null) {
            return;
        }
        final String ident;
        final FileRef fileRef = product.getFileRef();
        if (fileRef == null) {
            ident = null;
        } else {
            ident = fileRef.getName();
        }

        final String id = product.getId();
        final String rev = product.getRevisionName();
        // Display name is the id, plus a space and the revision when that is non-empty, e.g. id P1
        // and revision A give "P1 A"; an empty revision gives just "P1".
        final String name = id + (StringUtil.isNullOrEmpty(rev) ? "" : " " + rev);

        final String message = "exported Product [" + name + "]" + (StringUtil.isNullOrEmpty(ident)
                ? "" : "[" + ident + "]");
        LOG.debug(message);
        messages.add(message);
    }

    // Both ends are named with the id-plus-revision rule and the instance id goes in parentheses;
    // nothing is added to the structure.
    public void exportXpdmProductInst(Product prod1, ProductInst productInst, Product prod2) {
        if (prod1 == null || productInst == null || prod2 == null) {
            return;
        }
        final String id1 = prod1.getId();
        final String rev1 = prod1.getRevisionName();
        final String name1 = id1 + (StringUtil.isNullOrEmpty(rev1) ? "" : " " + rev1);
        final String id2 = prod2.getId();
        final String rev2 = prod2.getRevisionName();
        final String name2 = id2 + (StringUtil.isNullOrEmpty(rev2) ? "" : " " + rev2);


        final String message =
                "exported occurrence [" + name1 + "] -> (" + productInst.getId() + ")[" + name2 + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Names the product and the aggregate with the id-plus-revision rule and appends the
    // aggregate's file name when present; text only.
    public void exportXpdmRep3DAggr(Product product, Rep3DAggr aggr) {
        if (product == null || aggr == null) {
            return;
        }
        final String ident;
        final FileRef fileRef = aggr.getFileRef();
        if (fileRef == null) {
            ident = null;
        } else {
            ident = fileRef.getName();
        }

        final String id = product.getId();
        final String rev = product.getRevisionName();
        final String name1 = id + (StringUtil.isNullOrEmpty(rev) ? "" : " " + rev);
        final String id2 = aggr.getId();
        final String rev2 = aggr.getRevisionName();
        final String name2 = id2 + (StringUtil.isNullOrEmpty(rev2) ? "" : " " + rev2);

        final String message = "exported 3D [" + name1 + "][" + name2 + "]" + (StringUtil.isNullOrEmpty(ident)
                ? "" : "[" + ident + "]");
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; names the 3D representation and appends its file name when present.
    public void exportXpdmRep3D(Rep3D rep3D) {
        if (rep3D == null) {
            return;
        }
        final String ident;
        final FileRef fileRef = rep3D.getFileRef();
        if (fileRef == null) {
            ident = null;
        } else {
            ident = fileRef.getName();
        }

        final String id = rep3D.getId();
        final String rev = rep3D.getRevisionName();
        final String name = id + (StringUtil.isNullOrEmpty(rev) ? "" : " " + rev);

        final String message = "exported 3D [" + name + "]" + (StringUtil.isNullOrEmpty(ident)
                ? "" : "[" + ident + "]");
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; the instance id is placed between the two names.
    public void exportXpdmRep3DInst(Product prod, Rep3DInst rep3DInst, Rep3D rep3D) {
        if (prod == null || rep3DInst == null || rep3D == null) {
            return;
        }

        final String id1 = prod.getId();
        final String rev1 = prod.getRevisionName();
        final String name1 = id1 + (StringUtil.isNullOrEmpty(rev1) ? "" : " " + rev1);
        final String id2 = rep3D.getId();
        final String rev2 = rep3D.getRevisionName();
        final String name2 = id2 + (StringUtil.isNullOrEmpty(rev2) ? "" : " " + rev2);

        final String message =
                "exported occurrence [" + name1 + "] -> (" + rep3DInst.getId() + ")[" + name2 + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; same layout as the 3D aggregate line, labelled Drawing.
    public void exportXpdmDrawingAggr(Product product, DrawingAggr drawingAggr) {
        if (product == null || drawingAggr == null) {
            return;
        }
        final String ident;
        final FileRef fileRef = drawingAggr.getFileRef();
        if (fileRef == null) {
            ident = null;
        } else {
            ident = fileRef.getName();
        }

        final String id = product.getId();
        final String rev = product.getRevisionName();
        final String name1 = id + (StringUtil.isNullOrEmpty(rev) ? "" : " " + rev);
        final String id2 = drawingAggr.getId();
        final String rev2 = drawingAggr.getRevisionName();
        final String name2 = id2 + (StringUtil.isNullOrEmpty(rev2) ? "" : " " + rev2);

        final String message = "exported Drawing [" + name1 + "][" + name2 + "]" + (StringUtil.isNullOrEmpty(ident)
                ? "" : "[" + ident + "]");
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; names the drawing and appends its file name when present.
    public void exportXpdmDrawing(Drawing drawing) {
        if (drawing == null) {
            return;
        }
        final String ident;
        final FileRef fileRef = drawing.getFileRef();
        if (fileRef == null) {
            ident = null;
        } else {
            ident = fileRef.getName();
        }

        final String id = drawing.getId();
        final String rev = drawing.getRevisionName();
        final String name = id + (StringUtil.isNullOrEmpty(rev) ? "" : " " + rev);

        final String message = "exported Drawing [" + name + "]" + (StringUtil.isNullOrEmpty(ident)
                ? "" : "[" + ident + "]");
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; the 2D instance id is placed between product and drawing names.
    public void exportXpdmDrawingInst(Product prod, DrawingInst inst, Drawing drawing) {
        if (prod == null || inst == null || drawing == null) {
            return;
        }

        final String id1 = prod.getId();
        final String rev1 = prod.getRevisionName();
        final String name1 = id1 + (StringUtil.isNullOrEmpty(rev1) ? "" : " " + rev1);

        final String id2 = drawing.getId();
        final String rev2 = drawing.getRevisionName();
        final String name2 = id2 + (StringUtil.isNullOrEmpty(rev2) ? "" : " " + rev2);

        final String message =
                "exported occurrence [" + name1 + "] -> (" + inst.getId() + ")[" + name2 + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Text only; the relationship's id is placed between product and document names.
    public void exportXpdmDocumentInst(Product prod, DocumentReferenceRelationship rel, XpdmDocumentObject doc) {
        if (prod == null || rel == null || doc == null) {
            return;
        }
        final String id1 = prod.getId();
        final String rev1 = prod.getRevisionName();
        final String name1 = id1 + (StringUtil.isNullOrEmpty(rev1) ? "" : " " + rev1);
        final String id2 = doc.getId();
        final String rev2 = doc.getRevisionName();
        final String name2 = id2 + (StringUtil.isNullOrEmpty(rev2) ? "" : " " + rev2);

        final String message =
                "exported occurrence [" + name1 + "] -> (" + rel.getId() + ")[" + name2 + "]";
        LOG.debug(message);
        messages.add(message);
    }

    // Text only: the main file name is appended in brackets, then each extra file ref's name in
    // its own brackets, skipping empty names.
    public void exportXpdmDocument(Document doc) {
        if (doc == null) {
            return;
        }
        final String core;
        final FileRef fileRef = doc.getFileRef();
        if (fileRef == null) {
            core = null;
        } else {
            core = fileRef.getName();
        }

        final FileRef[] extra = doc.getExtraFileRefs();

        final String id = doc.getId();
        final String rev = doc.getRevisionName();
        final String name = id + (StringUtil.isNullOrEmpty(rev) ? "" : " " + rev);

        String message = "exported Document [" + name + "]" + (StringUtil.isNullOrEmpty(core)
                ? "" : "[" + core + "]");
        if (extra != null) {
            for (FileRef f : extra) {
                final String n = f.getName();
                message += StringUtil.isNullOrEmpty(n) ? "" : " [" + n + "]";
            }
        }
        LOG.debug(message);
        messages.add(message);

    }

    // Records the count, then each file name on its own line indented by two spaces, with a
    // trailing newline; e.g. two files give "downloaded [2] files" followed by two indented names.
    public void fileDownloadPdm(File[] files) {
        if (files == null) {
            return;
        }
        String message = "downloaded [" + files.length + "] files";
        for (File f : files) {
            message += "\n  " + f.getName();
        }
        message += "\n";
        LOG.debug(message);
        messages.add(message);
    }

    // The revision is not null-checked; string concatenation prints a null revision as "null".
    public void excludedPdmRevision(IPdmModelObject revision) {
        final String message = "excluded " + revision + " and substructure from structure expand";
        LOG.debug(message);
        messages.add(message);
    }

    // Same as excludedPdmRevision with a note that a dummy product takes the excluded revision's
    // place.
    public void excludedPdmRevisionAndReplaceWithDummy(IPdmModelObject revision) {
        final String message =
                "excluded " + revision + " and substructure from structure expand, will be replaced by dummy " +
                        "product.";
        LOG.debug(message);
        messages.add(message);
    }

    // Text line first, then a debug entry using log4j placeholders.
    public void projectAlreadyAssigned(IPdmModelObject object, String projectName) {
        messages.add(object + " is already assigned to project " + projectName + ", skipping assignment");
        LOG.debug("{} is already assigned to project {}, skipping assignment", object, projectName);
    }

    // All objects are joined into one comma-separated string and the line is logged at error
    // level; the list must not be null.
    public void projectAssignmentNotAllowed(String projectName, IPdmModelObject currentUser, List<IPdmModelObject> objectsForProjectAssignment) {
        String objectsDescription = objectsForProjectAssignment.stream().map(Object::toString).collect(Collectors.joining(", "));
        messages.add("cannot assign objects to project " + projectName + " because user " + currentUser + " is not assigned to project. " + objectsDescription);
        LOG.error("cannot assign objects to project {} because user {} is not assigned to project: {}", projectName, currentUser, objectsDescription);
    }

    // Same layout as the assignment refusal, for removal; logged at error level.
    public void projectRemovalNotAllowed(String projectName, IPdmModelObject currentUser, List<IPdmModelObject> objectsForProjectRemoval) {
        String objectsDescription = objectsForProjectRemoval.stream().map(Object::toString).collect(Collectors.joining(", "));
        messages.add("cannot remove objects from project " + projectName + " because user " + currentUser + " is not assigned to project: " + objectsDescription);
        LOG.error("cannot remove objects from project {} because user {} is not assigned to project: {}", projectName, currentUser, objectsDescription);
    }

    // Records a header naming the project, the assign and remove lists only when non-empty, then
    // each error indented by four spaces; the input's lists and errors must be non-null.
    public void projectAssignAndRemoveErrors(PdmProjectAssignAndRemoveInput input, List<String> errors) {
        String objectsForAssignDescription = input.objectsToAssign.stream().map(Object::toString).collect(Collectors.joining(", "));
        String objectsForRemoveDescription = input.objectsToRemove.stream().map(Object::toString).collect(Collectors.joining(", "));
        messages.add("Errors during assign or remove of objects to project: " + input.project);
        if (!input.objectsToAssign.isEmpty()) {
            messages.add("    Objects for assign: " + objectsForAssignDescription);
        }
        if (!input.objectsToRemove.isEmpty()) {
            messages.add("    Objects for remove: " + objectsForRemoveDescription);
        }
        LOG.debug("Errors during assign or remove of objects to project: {}", input.project);
        if (!input.objectsToAssign.isEmpty()) {
            LOG.debug("    Objects for assign: {}", objectsForAssignDescription);
        }
        if (!input.objectsToRemove.isEmpty()) {
            LOG.debug("    Objects for remove: {}", objectsForRemoveDescription);
        }
        for (String error : errors) {
            messages.add("    " + error);
            LOG.debug("    {}", error);
        }
    }

    // Text line and matching debug entry; nothing is added to the structure.
    public void projectAssigned(IPdmModelObject object, String projectName) {
        messages.add("assigned " + object + " to project " + projectName);
        LOG.debug("assigned {} to project {}", object, projectName);
    }

    public void projectNotAssigned(IPdmModelObject object, String projectName) {
        messages.add("failed to assign " + object + " to project " + projectName);
        LOG.debug("failed to assign {} to project {}", object, projectName);
    }

    public void projectRemoved(IPdmModelObject object, String projectName) {
        messages.add("removed " + object + " from project " + projectName);
        LOG.debug("removed {} from project {}", object, projectName);
    }

    public void projectNotRemoved(IPdmModelObject object, String projectName) {
        messages.add("failed to remove " + object + " from project " + projectName);
        LOG.debug("failed to remove {} from project {}", object, projectName);
    }

    // Records the removed object and the reason as given, then the same at debug level.
    public void coexCheckRemovedObject(XpdmIdObject xpdmIdObject, String reason) {
        messages.add("removed " + xpdmIdObject + " because " + reason);
        LOG.debug("removed {} because {}", xpdmIdObject, reason);
    }
}
