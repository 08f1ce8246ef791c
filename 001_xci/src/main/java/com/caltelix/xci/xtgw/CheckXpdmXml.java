/*
 * Validates a parsed XPDMXML model before PDM export and records each finding on a
 * PdmExportValidationObject, resolving the affected PDM part revisions and documents through a
 * PdmObjectManager. checkXPDMXMLFile reads the enabled checks from the general settings. It then
 * walks each object kind of the model to run the attribute length, instance name, file reference
 * and representation name checks, while collecting owner ids for the leaf representation, file
 * name and name clash checks that come after. Truncated attribute values and replaced name
 * characters change the in-memory model and raise a shared dirty flag; when that flag is set, the
 * model is written back over the source file and copied beside it. Static lookup helpers climb
 * from instances and representations to their owning and root products, so each finding can name
 * both the leaf part and the top part.
 */
package com.caltelix.xci.xtgw;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.ReturnValue;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.pdmdata.PdmWorkObject;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.PdmAttributeCheck;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmFileInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no instance state besides the static logger; every check receives its maps, flags and
 * model through parameters.
 */
public class CheckXpdmXml {
    private static final Logger LOG = LogManager.getLogger(CheckXpdmXml.class);

    /**
     * One configured length rule: the attribute name to read, the mapping type an object must
     * carry for the rule to apply, the maximum length (a negative value disables the length test
     * in both length checks), and whether an overlong value is cut down instead of only reported.
     */
    private static class AttributeInfo
    {
        String xname;
        String mappingtype;
        int maxlength;
        boolean bTruncate;

        private String getXname() {
            return xname;
        }

        private String getMappingtype() {
            return mappingtype;
        }

        private int getMaxlength() {
            return maxlength;
        }

        private boolean getTruncateFlag() {
            return bTruncate;
        }

        private AttributeInfo(String xname, String mappingtype, int maxlength, boolean bTruncate) {
            this.xname = xname;
            this.mappingtype = mappingtype;
            this.maxlength = maxlength;
            this.bTruncate = bTruncate;
        }
    }

    /**
     * Runs the enabled checks against xpdmxml, the already parsed model of the file xpdmXml; the
     * File is used for logging, for the write-back and for the archive copy. Findings are recorded
     * on validationObject rather than thrown, while a failed write-back raises XciException.
     */
    public void checkXPDMXMLFile(OperationContext ctx, File xpdmXml, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) throws XciException {
        LOG.debug("checking XPDMXML '{}' ...", xpdmXml.getAbsolutePath());

        // Core attribute rules per XPDMXML object kind, filled from the attribute check settings
        // and later matched against each object's mapping type.
        List<AttributeInfo> productAttribute = new ArrayList<>();
        List<AttributeInfo> productInstAttribute = new ArrayList<>();
        List<AttributeInfo> rep3DAggrAttribute = new ArrayList<>();
        List<AttributeInfo> draAggrAttribute = new ArrayList<>();
        List<AttributeInfo> rep3DAttribute = new ArrayList<>();
        List<AttributeInfo> draAttribute = new ArrayList<>();
        List<AttributeInfo> documentAttribute = new ArrayList<>();
        List<AttributeInfo> genDocumentAttribute = new ArrayList<>();

        // Custom attribute rules per object kind, filled from the custom attribute mapping; they
        // are gathered and used only while the attribute length check is enabled.
        List<AttributeInfo> productCustomAttribute = new ArrayList<>();
        List<AttributeInfo> productInstCustomAttribute = new ArrayList<>();
        List<AttributeInfo> rep3DAggrCustomAttribute = new ArrayList<>();
        List<AttributeInfo> draAggrCustomAttribute = new ArrayList<>();
        List<AttributeInfo> rep3DCustomAttribute = new ArrayList<>();
        List<AttributeInfo> draCustomAttribute = new ArrayList<>();
        List<AttributeInfo> documentCustomAttribute = new ArrayList<>();
        List<AttributeInfo> genDocumentCustomAttribute = new ArrayList<>();

        // Each check has an enabled flag and an only-warning flag; the only-warning flag is passed
        // on as splashError, which the checks use to log a finding at warn level instead of error.
        boolean bCheckAttributeLength = false;
        boolean bCheckAttributeLengthOnlyWarning = false;
        boolean bCheckInstanceName = false;
        boolean bCheckInstanceNameOnlyWarning = false;
        boolean bCheckFileRef = false;
        boolean bCheckFileRefOnlyWarning = false;
        boolean bCheckFileName = false;
        boolean bCheckFileNameOnlyWarning = false;
        boolean bCheckProductLeafRepresentation = false;
        boolean bCheckProductLeafRepresentationOnlyWarning = false;
        boolean bCheckRepName = false;
        boolean bCheckRepNameOnlyWarning = false;
        boolean bCheckInvalidCharactersObjectName = false;

        final Conversion.PdmExportValidation pdmExportValidation = ctx.getGeneralSettings().getConversion().getPdmExportValidation();

        // Computed outside the validationEnabled gate below, so the invalid character check can
        // run even when the validation object reports validation as disabled; with no settings
        // block the class default decides.
        bCheckInvalidCharactersObjectName = (pdmExportValidation != null && pdmExportValidation.getInvalidCharactersObjectNameCheck() != null
                ? pdmExportValidation.getInvalidCharactersObjectNameCheck().isEnabled()
                : Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.DEFAULT_ENABLED);

        // Every other check stays off unless the settings block exists and validation is enabled
        // on the validation object.
        if (pdmExportValidation != null && validationObject.validationEnabled()) {

            {
                final PdmAttributeCheck pdmAttributeCheck = pdmExportValidation.getAttributeCheck();
                bCheckAttributeLength = (pdmAttributeCheck != null && pdmAttributeCheck.isEnabled() ? true : false);
                bCheckAttributeLengthOnlyWarning = (pdmAttributeCheck != null && pdmAttributeCheck.isOnlyWarning());
                if (bCheckAttributeLength) {
                    final List<PdmAttributeCheck.XType> xTypes = pdmAttributeCheck.getXType();
                    // Null entries and entries without an xname are skipped; an xname outside the
                    // eight known kinds matches no case and is ignored.
                    if (xTypes != null) for (PdmAttributeCheck.XType xType : xTypes) {
                        if (xType == null) {continue;}
                        final String xName = xType.getXname();
                        if (xName == null) {continue;}

                        switch(xName) {
                            // Each xname selects the rule list of one object kind; repeated
                            // entries for the same kind append to the same list.
                            case "Product":                 addAttributes(xType.getXAttribute(), productAttribute); break;
                            case "ProductInst":             addAttributes(xType.getXAttribute(), productInstAttribute); break;
                            case "Rep3DAggr":               addAttributes(xType.getXAttribute(), rep3DAggrAttribute); break;
                            case "DrawingAggr":             addAttributes(xType.getXAttribute(), draAggrAttribute); break;
                            case "Rep3D":                   addAttributes(xType.getXAttribute(), rep3DAttribute); break;
                            case "Drawing":                 addAttributes(xType.getXAttribute(), draAttribute); break;
                            case "Document":                addAttributes(xType.getXAttribute(), documentAttribute); break;
                            case "GenericDocument":         addAttributes(xType.getXAttribute(), genDocumentAttribute); break;
                        }
                    }

                    // Custom attribute rules come from the PDM custom attribute mapping of the
                    // global settings, not from ctx, and a disabled or missing mapping leaves all
                    // custom lists empty.
                    Pdm.CustomAttributeMapping customAttributeMapping = (Settings.general().getPdm() != null && Settings.general().getPdm().getCustomAttributeMapping() != null ? Settings.general().getPdm().getCustomAttributeMapping() : null);
                    if (customAttributeMapping != null && customAttributeMapping.isEnabled()) {
                        List<Pdm.CustomAttributeMapping.CustomObject> customObjects = customAttributeMapping.getCustomObject();
                        if (customObjects != null) for (Pdm.CustomAttributeMapping.CustomObject customObject : customObjects) {
                            final String xName = customObject.getXname();
                            if (StringUtil.isNullOrEmpty(xName)) {continue;}

                            switch(xName) {
                                case "Product":                 addCustomAttributes(customObject, productCustomAttribute); break;
                                case "ProductInst":             addCustomAttributes(customObject, productInstCustomAttribute); break;
                                case "Rep3DAggr":               addCustomAttributes(customObject, rep3DAggrCustomAttribute); break;
                                case "DrawingAggr":             addCustomAttributes(customObject, draAggrCustomAttribute); break;
                                case "Rep3D":                   addCustomAttributes(customObject, rep3DCustomAttribute); break;
                                case "Drawing":                 addCustomAttributes(customObject, draCustomAttribute); break;
                                case "Document":                addCustomAttributes(customObject, documentCustomAttribute); break;
                                case "GenericDocument":         addCustomAttributes(customObject, genDocumentCustomAttribute); break;
                            }
                        }
                    }
                }
            }

            {
                // Each remaining check reads one optional settings block; a missing block leaves
                // both of its flags false.
                final Conversion.PdmExportValidation.InstanceNameCheck instanceNameCheck = pdmExportValidation.getInstanceNameCheck();
                bCheckInstanceName = (instanceNameCheck != null && instanceNameCheck.isEnabled() ? true : false);
                bCheckInstanceNameOnlyWarning = (instanceNameCheck != null && instanceNameCheck.isOnlyWarning());
            }
            {
                final Conversion.PdmExportValidation.FileRefCheck fileRefCheck = pdmExportValidation.getFileRefCheck();
                bCheckFileRef = (fileRefCheck != null && fileRefCheck.isEnabled() ? true : false);
                bCheckFileRefOnlyWarning = (fileRefCheck != null && fileRefCheck.isOnlyWarning());
            }
            {
                final Conversion.PdmExportValidation.FileNameCheck fileNameCheck = pdmExportValidation.getFileNameCheck();
                bCheckFileName = (fileNameCheck != null && fileNameCheck.isEnabled() ? true : false);
                bCheckFileNameOnlyWarning = (fileNameCheck != null && fileNameCheck.isOnlyWarning());
            }
            {
                final Conversion.PdmExportValidation.ProductLeafRepresentationCheck productLeafRepresentationCheck = pdmExportValidation.getProductLeafRepresentationCheck();
                bCheckProductLeafRepresentation = (productLeafRepresentationCheck != null && productLeafRepresentationCheck.isEnabled() ? true : false);
                bCheckProductLeafRepresentationOnlyWarning = (productLeafRepresentationCheck != null && productLeafRepresentationCheck.isOnlyWarning());
            }
            {
                final Conversion.PdmExportValidation.RepNameCheck repNameCheck = pdmExportValidation.getRepNameCheck();
                bCheckRepName = (repNameCheck != null && repNameCheck.isEnabled() ? true : false);
                bCheckRepNameOnlyWarning = (repNameCheck != null && repNameCheck.isOnlyWarning());
            }
        }

        // Shared dirty flag raised by truncation and by character replacement; it decides whether
        // the model is written back at the end.
        ReturnValue<Boolean> isDirty = new ReturnValue<>(false);

        // Returns before touching the model or the file when every check is off.
        if (!(bCheckAttributeLength || bCheckInstanceName || bCheckFileRef || bCheckFileName || bCheckProductLeafRepresentation || bCheckRepName || bCheckInvalidCharactersObjectName)) {
            LOG.debug("checkXPDMXMLFile - no check enabled in config");
            return;
        }

        // Runs before the try block below, so an exception from this check is not turned into an
        // otherError entry and propagates to the caller.
        if (bCheckInvalidCharactersObjectName) {
            checkObjectNamesForInvalidCharacters(xpdmxml, isDirty, validationObject, pdmObjectManager);
        }

        // Duplicate detection state shared across object kinds: instanceNames maps name plus owner
        // to the first instance id, and refIds maps a file ref id to the first object that used
        // it.
        Map<String, String> instanceNames = new HashMap<>();
        Map<String, String> refIds = new HashMap<>();
        // Ids of products that own at least one ProductInst, and of products that own a
        // representation aggregate or a representation or drawing instance; both lists are
        // complete only after every loop before the Product loop has run.
        List<String> productOwnerIds = new ArrayList<>();
        List<String> representationOwnerIds = new ArrayList<>();
        // Representation names mapped to each internal id that carries them, one multimap per kind
        // so names only clash within a kind; Rep3DAggr feeds the Rep3D map and DrawingAggr the
        // Drawing map.
        MultiHashMap<String, String> rep3DIds = new MultiHashMap<>();
        MultiHashMap<String, String> drawingIds = new MultiHashMap<>();
        MultiHashMap<String, String> documentIds = new MultiHashMap<>();
        MultiHashMap<String, String> genericDocumentIds = new MultiHashMap<>();

        try {
            // The loop order matters: the instance and representation loops collect owner ids
            // before the Product loop consumes them in checkProductLeafRepresentation.
            for (ProductInst productInst : xpdmxml.getAll(ProductInst.class)) {
                if (bCheckAttributeLength) {
                    checkAttributeLength(productInst.getInternalId(), productInst, productInstAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    checkCustomAttributeLength(productInst.getInternalId(), productInst, productInstCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckInstanceName) {
                    // Only ProductInst objects are name-checked; representation and drawing
                    // instances are not.
                    checkInstanceName(productInst.getInternalId(), productInst, instanceNames, bCheckInstanceNameOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckProductLeafRepresentation) {
                    // A product that owns any instance has children, so the leaf representation
                    // check does not apply to it.
                    String owner = productInst.getOwned();
                    if (!productOwnerIds.contains(owner)) {
                        productOwnerIds.add(owner);
                    }
                }
            }

            for (Rep3DAggr rep3DAggr : xpdmxml.getAll(Rep3DAggr.class)) {
                if (bCheckAttributeLength) {
                    checkAttributeLength(rep3DAggr.getInternalId(), rep3DAggr, rep3DAggrAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    checkCustomAttributeLength(rep3DAggr.getInternalId(), rep3DAggr, rep3DAggrCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckFileRef) {
                    // refIds is shared by every file object kind, so a file ref used by both a
                    // Rep3DAggr and a Document is reported as a duplicate too.
                    checkFileRef(rep3DAggr.getInternalId(), rep3DAggr, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckProductLeafRepresentation) {
                    String owner = rep3DAggr.getOwned();
                    if (!representationOwnerIds.contains(owner)) {
                        representationOwnerIds.add(owner);
                    }
                }
                if (bCheckRepName) {
                    // Keyed by the external id, valued with the internal id, so objects with the
                    // same external id end up in one list.
                    rep3DIds.addValue(rep3DAggr.getId(), rep3DAggr.getInternalId());
                }
            }

            for (DrawingAggr drawingAggr : xpdmxml.getAll(DrawingAggr.class)) {
                if (bCheckAttributeLength) {
                    checkAttributeLength(drawingAggr.getInternalId(), drawingAggr, draAggrAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    checkCustomAttributeLength(drawingAggr.getInternalId(), drawingAggr, draAggrCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckFileRef) {
                    checkFileRef(drawingAggr.getInternalId(), drawingAggr, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckProductLeafRepresentation) {
                    String owner = drawingAggr.getOwned();
                    if (!representationOwnerIds.contains(owner)) {
                        representationOwnerIds.add(owner);
                    }
                }
                if (bCheckRepName) {
                    drawingIds.addValue(drawingAggr.getId(), drawingAggr.getInternalId());
                }
            }

            for (Rep3D rep3D : xpdmxml.getAll(Rep3D.class)) {
                // Rep3DAggr objects were handled by the loop above and are skipped here so they
                // are not checked or counted twice.
                if (!(rep3D instanceof Rep3DAggr)) {
                    if (bCheckAttributeLength) {
                        checkAttributeLength(rep3D.getInternalId(), rep3D, rep3DAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                        checkCustomAttributeLength(rep3D.getInternalId(), rep3D, rep3DCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    }
                    if (bCheckFileRef) {
                        checkFileRef(rep3D.getInternalId(), rep3D, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                    }
                    if (bCheckRepName) {
                        rep3DIds.addValue(rep3D.getId(), rep3D.getInternalId());
                    }
                }
            }

            // Representation instances count toward representationOwnerIds in the same way as
            // aggregates.
            for (Rep3DInst repInst : xpdmxml.getAll(Rep3DInst.class)) {
                if (bCheckProductLeafRepresentation) {
                    String owner = repInst.getOwned();
                    if (!representationOwnerIds.contains(owner)) {
                        representationOwnerIds.add(owner);
                    }
                }
            }

            for (Drawing drawing : xpdmxml.getAll(Drawing.class)) {
                // DrawingAggr objects are skipped for the same reason as Rep3DAggr above.
                if (!(drawing instanceof DrawingAggr)) {
                    if (bCheckAttributeLength) {
                        checkAttributeLength(drawing.getInternalId(), drawing, draAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                        checkCustomAttributeLength(drawing.getInternalId(), drawing, draCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    }
                    if (bCheckFileRef) {
                        checkFileRef(drawing.getInternalId(), drawing, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                    }
                    if (bCheckRepName) {
                        drawingIds.addValue(drawing.getId(), drawing.getInternalId());
                    }
                }
            }

            // Drawing instances mark their owning product as having a representation.
            for (DrawingInst drawingInst : xpdmxml.getAll(DrawingInst.class)) {
                if (bCheckProductLeafRepresentation) {
                    String owner = drawingInst.getOwned();
                    if (!representationOwnerIds.contains(owner)) {
                        representationOwnerIds.add(owner);
                    }
                }
            }

            // Generic documents take part in the attribute, file ref and name checks but not in
            // the leaf representation bookkeeping.
            for (GenericDocument document : xpdmxml.getAll(GenericDocument.class)) {
                if (bCheckAttributeLength) {
                    checkAttributeLength(document.getInternalId(), document, genDocumentAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    checkCustomAttributeLength(document.getInternalId(), document, genDocumentCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckFileRef) {
                    checkFileRef(document.getInternalId(), document, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckRepName) {
                    genericDocumentIds.addValue(document.getId(), document.getInternalId());
                }
            }

            // Documents likewise add nothing to representationOwnerIds, so a product that only
            // owns a document is still reported by the leaf representation check.
            for (Document document : xpdmxml.getAll(Document.class)) {
                if (bCheckAttributeLength) {
                    checkAttributeLength(document.getInternalId(), document, documentAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    checkCustomAttributeLength(document.getInternalId(), document, documentCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckFileRef) {
                    checkFileRef(document.getInternalId(), document, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckRepName) {
                    documentIds.addValue(document.getId(), document.getInternalId());
                }
            }

            // Products are checked last because checkProductLeafRepresentation needs the owner
            // lists built by the earlier loops; products also go through checkFileRef and share
            // refIds with the representations.
            for (Product product : xpdmxml.getAll(Product.class)) {
                if (bCheckAttributeLength) {
                    checkAttributeLength(product.getInternalId(), product, productAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                    checkCustomAttributeLength(product.getInternalId(), product, productCustomAttribute, bCheckAttributeLengthOnlyWarning, isDirty, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckFileRef) {
                    checkFileRef(product.getInternalId(), product, refIds, bCheckFileRefOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
                if (bCheckProductLeafRepresentation) {
                    checkProductLeafRepresentation(product.getInternalId(), productOwnerIds, representationOwnerIds, bCheckProductLeafRepresentationOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                }
            }

            {
                // File names are checked per FileRef with a map local to this block, since no
                // later step needs it.
                final List<FileRef> allFileRef = xpdmxml.getAll(FileRef.class);
                final Map<String, String> fileNames = new HashMap<>(allFileRef.size());
                for (FileRef fileRef : allFileRef) {
                    if (bCheckFileName) {
                        checkFileName(fileRef.getInternalId(), fileRef, fileNames, bCheckFileNameOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                    }
                }
            }

            // Name clashes are evaluated only after all ids are gathered, with one call per kind
            // and the kind name used in the messages.
            if (bCheckRepName) {
                checkRepNames("Rep3D", rep3DIds, bCheckRepNameOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                checkRepNames("Drawing", drawingIds, bCheckRepNameOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                checkRepNames("Document", documentIds, bCheckRepNameOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
                checkRepNames("GenericDocument", genericDocumentIds, bCheckRepNameOnlyWarning, validationObject, pdmObjectManager, xpdmxml);
            }
        } catch (Exception e) {
            LOG.warn("checkXPDMXMLFile failed", e);
            validationObject.otherError(e.getMessage(), false);
        }

        // Truncated values and replaced characters exist only in memory until this write.
        if (isDirty.getValue()) {
            try {
                LOG.info("writing updated XPDMXML after validation");
                XpdmXmlWriter2 xpdmXmlWriter = new XpdmXmlWriter2();
                xpdmXmlWriter.write(xpdmxml, xpdmXml);

                File errorCopyDir = xpdmXml.getParentFile();
                // The name is built from the literal metadata.xml, not from xpdmXml, so the copy
                // is always metadata.val.check.xml in the folder of the checked file and is
                // overwritten on each run.
                File errorCopyFile = new File(errorCopyDir, "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".val.check.xml");
                try {
                    // Copies the file just written; a failed copy is only logged and does not fail
                    // the call, unlike a failed write.
                    Files.copy(errorCopyDir.toPath().resolve(xpdmXml.getName()), errorCopyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    LOG.debug("archived XPDMXML after validation: {}", errorCopyFile.getAbsolutePath());
                } catch (IOException e) {
                    LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after PDM export validation from [{}] to [{}]: {}", xpdmXml.getName(), errorCopyFile.getAbsolutePath(), e.getMessage());
                }

            } catch (IOException e) {
                throw new XciException("Failed to write " + xpdmXml.getAbsolutePath(), e);
            }
        }

        LOG.debug("checking XPDMXML finished");

    }
    /**
     * Turns configured core attribute entries into AttributeInfo rules appended to attrInfo; a
     * null list on either side adds nothing.
     */
    private void addAttributes(List<PdmAttributeCheck.XType.XAttribute> attrNames, List<AttributeInfo> attrInfo) {
        if (attrNames != null && attrInfo != null) {
            for (PdmAttributeCheck.XType.XAttribute attrName : attrNames) {
                attrInfo.add(new AttributeInfo(attrName.getXname(), attrName.getMappingtype(), attrName.getMaxlength(), attrName.isTruncate()));
            }
        }
    }
    /**
     * Collects custom attribute rules from the object's direct attributes and from each of its
     * form attribute groups, skipping core attributes. Every rule gets the custom object's mapping
     * type, so form attributes inherit it.
     */
    private void addCustomAttributes(Pdm.CustomAttributeMapping.CustomObject customObject, List<AttributeInfo> attrInfo) {
        if (customObject != null && attrInfo != null) {
            List<CustomAttributeType> customAttributeTypes = customObject.getCustomAttribute();
            if (customAttributeTypes != null) for (CustomAttributeType customAttributeType : customAttributeTypes) {
                if (!customAttributeType.isCore())
                    attrInfo.add(new AttributeInfo(customAttributeType.getXname(), customObject.getMappingtype(), customAttributeType.getMaxlength(), customAttributeType.isTruncate()));
            }
            List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> formAttributes = customObject.getCustomFormAttributes();
            if (formAttributes != null) for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes formAttribute : formAttributes) {
                customAttributeTypes = formAttribute.getCustomAttribute();
                if (customAttributeTypes != null) for (CustomAttributeType customAttributeType : customAttributeTypes) {
                    if (!customAttributeType.isCore())
                        attrInfo.add(new AttributeInfo(customAttributeType.getXname(), customObject.getMappingtype(), customAttributeType.getMaxlength(), customAttributeType.isTruncate()));
                }
            }
        }
    }

    /**
     * Reports a product that owns no ProductInst and no representation aggregate, Rep3DInst or
     * DrawingInst. For example, product P7 missing from both owner lists yields "Missing
     * Representation found for id [P7]." together with its own part and its root part, each
     * resolved only when the manager handles it and otherwise left null.
     */
    private void checkProductLeafRepresentation(String productId, List<String> productOwner, List<String> representationOwner, boolean splashError, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        if (!productOwner.contains(productId) && !representationOwner.contains(productId)) {
            String msg = "Missing Representation found for id [" + productId + "].";
            PdmPartRevision partLeaf3dModified = null;
            PdmPartRevision partLeafAdmin = null;
            Product product = xpdmxml.get(Product.class, productId);
            if (product != null) {
                String leafId = product.getPdmOBID();
                if (pdmObjectManager.isPartHandled(leafId)) {
                    partLeafAdmin = pdmObjectManager.getPart(leafId);
                }

                // getRootForProductId hands back the given product when nothing instances it, so a
                // product without a parent is its own root.
                product = getRootForProductId(xpdmxml, product);
                String part3dModifiedId = product.getPdmOBID();
                if (pdmObjectManager.isPartHandled(part3dModifiedId)) {
                    partLeaf3dModified = pdmObjectManager.getPart(part3dModifiedId);
                }
            }
            validationObject.productLeafRepresentationCheck(partLeaf3dModified, partLeafAdmin, msg, splashError);
            // splashError true logs the finding as a warning and false as an error, following the
            // only-warning setting.
            if (splashError) {
                LOG.warn(msg);
            } else {
                LOG.error(msg);
            }
        }
    }

    /**
     * Climbs the assembly by finding a ProductInst whose instancing is this product and recursing
     * into that instance's owner; at each level the first matching instance in list order wins.
     * Example: Bolt instanced by I1 owned by Sub, and Sub instanced by I2 owned by Top, with
     * nothing instancing Top, gives Top. A product with no matching instance, or whose owner is
     * not a Product in the model, is returned as is.
     */
    public static Product getRootForProductId(XpdmXml xpdmxml, Product product) {
        for(ProductInst productInst: xpdmxml.getAll(ProductInst.class)) {
            String instancing = productInst.getInstancing();
            if (instancing != null && instancing.equals(product.getInternalId())) {
                String owner = productInst.getOwned();
                if (owner != null){
                    Product parentProduct = xpdmxml.get(Product.class, owner);
                    if (parentProduct != null) {
                        return getRootForProductId(xpdmxml, parentProduct);
                    }
                }
            }
        }
        return product;
    }

    /**
     * Detects the same file name on two FileRefs. A FileRef that no file object points at is
     * reported as an otherError and not recorded. The first FileRef with a name is kept in
     * filesNames, and each later one reports itself and that first holder, so with refs F1, F2, F3
     * all named part.stp, F1 is reported twice.
     */
    private void checkFileName(String fileRefId, FileRef fileRef, Map<String, String> filesNames, boolean splashError, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        LOG.debug("validating duplicate filename for {}", fileRef);
        String filename = fileRef.getFileName();
        XpdmFileObject owner = getFileObjectForFileId(xpdmxml, fileRefId);
        if (owner == null) {
            validationObject.otherError("Unreferenced file ref found with id [" + fileRefId + "].", false);
            return;
        }
        if (filesNames.containsKey(filename)) {
            // Both reports resolve parts and documents from owner, the file object of the current
            // ref, while each message names its own ref id.
            addFileNameCheckFailed(filename, filesNames.get(filename), owner, pdmObjectManager, validationObject, xpdmxml, splashError);
            addFileNameCheckFailed(filename, fileRefId, owner, pdmObjectManager, validationObject, xpdmxml, splashError);
            LOG.warn("duplicate filename {} found on {} and {}", fileRef.getFileName(), xpdmxml.get(filesNames.get(filename)), owner);
        } else {
            filesNames.put(filename, fileRefId);
        }

    }

    /**
     * For a Product, its admin part fills both the part slot and the document slot, and the root
     * part is looked up only when the admin part is handled. Other file objects pass their
     * document and reach their owning product through getProductForRepresentation, leaving both
     * parts null when none is found.
     */
    private void addFileNameCheckFailed(String filename, String id, XpdmFileObject xpdmFileObject, PdmObjectManager pdmObjectManager, PdmExportValidationObject validationObject, XpdmXml xpdmxml, boolean splashError) {
        String msg = "Duplicate file name [" + filename + "] found for id [" + id + "].";
        PdmPartRevision partLeaf3dModified = null;
        PdmPartRevision partLeafAdmin = null;


        if (xpdmFileObject instanceof Product product) {
            String idAdmin = product.getPdmOBID();
            if (pdmObjectManager.isPartHandled(idAdmin)) {
                partLeafAdmin = pdmObjectManager.getPart(idAdmin);
            }
            if (partLeafAdmin != null) {
                product = getRootForProductId(xpdmxml, product);
                String id3DM = product.getPdmOBID();
                if (pdmObjectManager.isPartHandled(id3DM)) {
                    partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                }
            }
            validationObject.fileNameCheck(partLeaf3dModified, partLeafAdmin, partLeafAdmin, msg, splashError);
        } else {
            PdmDocument pdmDocument = null;
            String idDoc = xpdmFileObject.getPdmOBID();
            if (pdmObjectManager.isDocumentHandled(idDoc)) {
                pdmDocument = pdmObjectManager.getDocument(idDoc);
            }
            // The variable is reused for the owning product; getProductForRepresentation returns
            // only Products, so the cast below holds.
            xpdmFileObject = getProductForRepresentation(xpdmxml, xpdmFileObject);
            if (xpdmFileObject != null) {
                String idAdmin = xpdmFileObject.getPdmOBID();
                if (pdmObjectManager.isPartHandled(idAdmin)) {
                    partLeafAdmin = pdmObjectManager.getPart(idAdmin);
                }
                String id3DM = getRootForProductId(xpdmxml, (Product) xpdmFileObject).getPdmOBID();
                if (pdmObjectManager.isPartHandled(id3DM)) {
                    partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                }
            }
            validationObject.fileNameCheck(partLeaf3dModified, partLeafAdmin, pdmDocument, msg, splashError);
        }
    }

    /**
     * Finds the product a file object belongs to by trying, in order, its own owned reference, any
     * file instance that instances it, and any document reference relationship that instances it.
     * The first Product found wins, and null means none of these leads to a Product.
     */
    public static Product getProductForRepresentation(XpdmXml xpdmxml, XpdmFileObject xpdmFileObject) {
        if (xpdmFileObject instanceof IXpdmOwned) {
            Product product = xpdmxml.get(Product.class, ((IXpdmOwned) xpdmFileObject).getOwned());
            if (product != null) {
                return product;
            }
        }
        for(XpdmFileInst rep3DInst: xpdmxml.getAll(XpdmFileInst.class)) {
            if (rep3DInst.getInstancing() != null && rep3DInst.getInstancing().equals(xpdmFileObject.getInternalId())) {
                Product product = xpdmxml.get(Product.class, rep3DInst.getOwned());
                if (product != null) {
                    return product;
                }
            }
        }
        for(DocumentReferenceRelationship documentRef: xpdmxml.getAll(DocumentReferenceRelationship.class)) {
            if (documentRef.getInstancing() != null && documentRef.getInstancing().equals(xpdmFileObject.getInternalId())) {
                Product product = xpdmxml.get(Product.class, documentRef.getOwned());
                if (product != null) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan for the file object whose FileRef has the given internal id; the first match
     * wins and null means the ref is unreferenced.
     */
    public static XpdmFileObject getFileObjectForFileId(XpdmXml xpdmxml, String fileRefId) {
        for (XpdmFileObject fileObject : xpdmxml.getAll(XpdmFileObject.class)) {
            if (fileObject.getFileRef() != null && fileObject.getFileRef().getInternalId() != null && fileObject.getFileRef().getInternalId().equals(fileRefId)) {
                return fileObject;
            }
        }
        return null;
    }

    /**
     * For each name shared by more than one id, gathers the document, owning part and root part of
     * every id and reports all of them, but only when each handled document is Part3d and the
     * owning parts' part numbers are not all equal. Example: two Rep3D named Housing, owned by
     * parts numbered 100 and 200, are both reported; if both belong to part 100, nothing is
     * reported and a debug line is logged.
     */
    private void checkRepNames(String type, MultiHashMap<String, String> repNames, boolean splashError, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        String msg;
        if (repNames != null) {

            for (String repName : repNames.keySet()) {
                List<String> repList;
                repList = repNames.get(repName);
                if (repList != null && repList.size() > 1) {

                    PdmPartRevision[] partLeaf3dModified = new PdmPartRevision[repList.size()];
                    PdmPartRevision[] partLeafAdmin = new PdmPartRevision[repList.size()];
                    PdmDocument[] pdmDocument = new PdmDocument[repList.size()];
                    String[] errorMsg = new String[repList.size()];

                    int cntPart3dRep = 0;
                    // Cleared by any handled document that is not Part3d, which suppresses
                    // reporting for the whole name.
                    boolean isOnlyPart3dRepresentation = true;
                    // cntPart3dRep ends equal to repList.size(), so every array slot is filled
                    // even when lookups fail.
                    for (String repId : repList) {

                        msg = "Duplicate representation/dataset name [" + repName + "][" + type + "] found for id [" + repId + "].";

                        PdmPartRevision partLeaf3dModifiedTmp = null;
                        PdmPartRevision partLeafAdminTmp = null;
                        PdmDocument pdmDocumentTmp = null;

                        XpdmFileObject xpdmFileObject = xpdmxml.get(XpdmFileObject.class, repId);
                        if (xpdmFileObject != null) {

                            // A repId without a file object in the model keeps all three entries
                            // null but still counts.
                            String id = xpdmFileObject.getPdmOBID();
                            if (pdmObjectManager.isDocumentHandled(id)) {
                                pdmDocumentTmp = pdmObjectManager.getDocument(id);
                                // Ids whose PDM object is not a handled document leave the flag
                                // unchanged.
                                if (!pdmDocumentTmp.isPart3d()) {
                                    isOnlyPart3dRepresentation = false;
                                }
                            }
                            xpdmFileObject = getProductForRepresentation(xpdmxml, xpdmFileObject);
                            if (xpdmFileObject != null) {
                                String idProduct = xpdmFileObject.getPdmOBID();
                                if (pdmObjectManager.isPartHandled(idProduct)) {
                                    partLeafAdminTmp = pdmObjectManager.getPart(idProduct);
                                }
                                String id3DM = getRootForProductId(xpdmxml, (Product) xpdmFileObject).getPdmOBID();
                                if (pdmObjectManager.isPartHandled(id3DM)) {
                                    partLeaf3dModifiedTmp = pdmObjectManager.getPart(id3DM);
                                }
                            }
                        }

                        partLeaf3dModified[cntPart3dRep] = partLeaf3dModifiedTmp;
                        partLeafAdmin[cntPart3dRep] = partLeafAdminTmp;
                        pdmDocument[cntPart3dRep] = pdmDocumentTmp;
                        errorMsg[cntPart3dRep] = msg;
                        cntPart3dRep++;
                    }

                    boolean ret = false;

                    if (isOnlyPart3dRepresentation) {

                        String checkPartNumber = null;
                        for (int idx = 0; idx < cntPart3dRep; idx++) {
                            // A missing admin part compares as the empty string, so an owned and
                            // an unowned representation count as different part numbers.
                            String partNumber = (partLeafAdmin[idx] != null ? partLeafAdmin[idx].getPartNumber() : "");

                            if (checkPartNumber == null) {
                                checkPartNumber = partNumber;
                            } else {
                                // Each entry is compared against the first one, and a single
                                // mismatch is enough to report the name.
                                if (!checkPartNumber.equals(partNumber)) {
                                    ret = true;
                                }
                            }
                        }
                    }
                    // All entries of the name are reported together, each with its own message and
                    // context.
                    if (ret) {
                        for (int idx = 0; idx < cntPart3dRep; idx++) {
                            validationObject.repNameCheck(partLeaf3dModified[idx], partLeafAdmin[idx], pdmDocument[idx], errorMsg[idx], splashError);
                        }
                    } else {
                        LOG.debug("Part3D found, ignoring checkRepNames result");
                    }
                }
            }
        }
    }


    /**
     * Instance names only clash under the same owner because the key joins name and owner; for
     * example, Bolt.1 under P1 gives "Bolt.1:::P1". The first instance with a key is remembered,
     * and each later one reports itself and that first instance.
     */
    private void checkInstanceName(String id, XpdmInstObject instance, Map<String, String> instanceNames, boolean splashError, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        LOG.debug("validating duplicate instance names for {}", instance);
        String name = instance.getId();
        String owner = instance.getOwned();
        String key = name+":::"+owner;
        if (instanceNames.containsKey(key)) {
            addInstanceNameCheckFailed(name, id, owner, pdmObjectManager, validationObject, xpdmxml, splashError);
            addInstanceNameCheckFailed(name, instanceNames.get(key), owner, pdmObjectManager, validationObject, xpdmxml, splashError);
            LOG.warn("found duplicate instance name {} on {} and {}", name, xpdmxml.get(id), xpdmxml.get(instanceNames.get(key)));
        } else {
            instanceNames.put(key, id);
        }
    }

    /**
     * partId is the owning product; its admin part and root part are looked up, and both stay null
     * when the owner is not a Product in the model.
     */
    private void addInstanceNameCheckFailed(String name, String id, String partId, PdmObjectManager pdmObjectManager, PdmExportValidationObject validationObject, XpdmXml xpdmxml, boolean splashError) {
        String msg = "Duplicate instance name [" + name + "] found for id [" + id + "] owned by [" + partId + "].";
        PdmPartRevision partLeaf3dModified = null;
        PdmPartRevision partLeafAdmin = null;
        Product product = xpdmxml.get(Product.class, partId);
        if (product != null) {
            String idAdmin = product.getPdmOBID();
            if (pdmObjectManager.isPartHandled(idAdmin)) {
                partLeafAdmin = pdmObjectManager.getPart(idAdmin);
            }
            String id3DM = getRootForProductId(xpdmxml, product).getPdmOBID();
            if (pdmObjectManager.isPartHandled(id3DM)) {
                partLeaf3dModified = pdmObjectManager.getPart(id3DM);
            }
        }
        validationObject.instanceNameCheck(partLeaf3dModified, partLeafAdmin, msg, splashError);
    }

    /**
     * Objects without a file ref, or with an empty ref id, are ignored. The first object using a
     * ref id is remembered in fileRefIds, and each later one reports itself and that first user.
     */
    private void checkFileRef(String id, XpdmFileObject fileObject, Map<String, String> fileRefIds, boolean splashError, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        LOG.debug("validating duplicate file references for {}", xpdmxml.get(id));
        // Only the internal id of the referenced FileRef is compared here; equal file names on
        // different refs are handled by checkFileName.
        String refId = (fileObject.getFileRef() != null ? fileObject.getFileRef().getInternalId() : null);
        if (!StringUtil.isNullOrEmpty(refId)) {
            if (fileRefIds.containsKey(refId)) {
                addFileRefCheckFailed(refId, id, pdmObjectManager, validationObject, xpdmxml, splashError);
                addFileRefCheckFailed(refId, fileRefIds.get(refId), pdmObjectManager, validationObject, xpdmxml, splashError);
                LOG.warn("found duplicate file reference {} on {} and {}", refId, xpdmxml.get(id), xpdmxml.get(fileRefIds.get(refId)));
            } else {
                fileRefIds.put(refId, id);
            }
        }
    }
    /**
     * Resolves part and document context for one offending id like the file name check: a Product
     * supplies its admin part for both the part and document slots, and other file objects supply
     * their document and climb to the owning product. An id that is not a file object in the model
     * is only logged.
     */
    private void addFileRefCheckFailed(String refId, String id, PdmObjectManager pdmObjectManager, PdmExportValidationObject validationObject, XpdmXml xpdmxml, boolean splashError) {
        String msg = "Duplicate file reference [" + refId + "] found for id [" + id + "].";
        XpdmFileObject xpdmFileObject = xpdmxml.get(XpdmFileObject.class, id);
        if (xpdmFileObject != null) {
            PdmPartRevision partLeaf3dModified = null;
            PdmPartRevision partLeafAdmin = null;

            if (xpdmFileObject instanceof Product product) {

                String idAdmin = product.getPdmOBID();
                if (pdmObjectManager.isPartHandled(idAdmin)) {
                    partLeafAdmin = pdmObjectManager.getPart(idAdmin);
                }
                if (partLeafAdmin != null) {
                    String id3DM = getRootForProductId(xpdmxml, (Product) xpdmFileObject).getPdmOBID();
                    if (pdmObjectManager.isPartHandled(id3DM)) {
                        partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                    }
                }

                validationObject.fileRefCheck(partLeaf3dModified, partLeafAdmin, partLeafAdmin, msg, splashError);
            } else {

                PdmDocument pdmDocument = null;
                String idDoc = xpdmFileObject.getPdmOBID();
                if (pdmObjectManager.isDocumentHandled(idDoc)) {
                    pdmDocument = pdmObjectManager.getDocument(idDoc);
                }

                Product product = getProductForRepresentation(xpdmxml, xpdmFileObject);
                if (product != null) {
                    String idAdmin = product.getPdmOBID();
                    if (pdmObjectManager.isPartHandled(idAdmin)) {
                        partLeafAdmin = pdmObjectManager.getPart(idAdmin);
                    }
                    String id3DM = getRootForProductId(xpdmxml, product).getPdmOBID();
                    if (pdmObjectManager.isPartHandled(id3DM)) {
                        partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                    }
                }

                validationObject.fileRefCheck(partLeaf3dModified, partLeafAdmin, pdmDocument, msg, splashError);
            }
        } else {
            LOG.error("No XpdmFileObject found for [{}]", id);
        }
    }

    /**
     * Applies each rule whose mapping type equals the object's mapping type. The named attribute
     * is read through its getter, and kind-specific attributes give null on other kinds, which
     * skips the rule with a warning. A value longer than a non-negative maximum is either cut to
     * maxLength characters, written back and marked dirty, or reported unchanged. Example:
     * maxLength 8 with Name "BRACKET_LEFT" (12 characters) and truncation on becomes "BRACKET_".
     */
    private void checkAttributeLength(String id, XpdmBaseObject object, List<AttributeInfo> checkAttr, boolean splashError, ReturnValue<Boolean> isDirty, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        LOG.debug("validating core attribute length for {}", object);
        String mappingType = object.getMappingType();
        for (AttributeInfo attrInfo : checkAttr) {
            String xname = attrInfo.getXname();
            String mappingType1 = attrInfo.getMappingtype();
            if (mappingType1 != null && mappingType1.equals(mappingType)) {

                String value;
                // The setters in the truncation switch below mirror these cases, so a new
                // attribute needs an entry in both switches.
                switch (xname) {
                    case "ID": value = object.getId(); break;
                    case "Name": value = object.getName(); break;
                    case "Description": value = object.getDescription(); break;
                    case "TimeCreated": value = object.getTimeCreated(); break;
                    case "TimeModified": value = object.getTimeModified(); break;
                    case "SecurityLevel": value = object.getSecurityLevel(); break;
                    // Reads the external id held inside the unique id, not the object's own id.
                    case "UniqueID": value = object.getUniqueId().getExternalId(); break;
                    case "RevisionName": value = (object instanceof XpdmBusinessObject bo ? bo.getRevisionName() : null); break;
                    case "RevisionIndex": value =  (object instanceof XpdmBusinessObject bo ? bo.getRevisionIndex() : null); break;
                    case "RevisionFamily": value =  (object instanceof XpdmBusinessObject bo ? bo.getRevisionFamilyId() : null); break;
                    case "Maturity": value = (object instanceof XpdmBusinessObject bo ? bo.getMaturity() : null); break;
                    case "Lifecycle": value = (object instanceof XpdmBusinessObject bo ? bo.getLifecycle() : null); break;
                    case "Owner": value = object.getOwner(); break;
                    case "Organization": value = object.getOrganization(); break;
                    case "Project": value = object.getProject(); break;
                    case "EnterpriseItemNumber": value = (object instanceof Product ? ((Product)object).getEnterpriseItemNumber() : null); break;
                    case "xCADID": value = (object instanceof XpdmFileObject ? ((XpdmFileObject)object).getXCadId() : null); break;
                    case "ChildOrder": value = (object instanceof ProductInst ? ((ProductInst)object).getChildOrder() : null); break;
                    default: value = null;
                }
                final String currentValue = value;
                // Unknown names and attributes the object kind lacks end here, so they are never
                // truncated.
                if (currentValue == null) {
                    LOG.warn("unable to validate attribute length for [{}][{}]: no attribute value", mappingType1, xname);
                    continue;
                }
                final int maxLength = attrInfo.getMaxlength();
                final boolean truncateAttr  = attrInfo.getTruncateFlag();

                // A negative maxLength disables the rule, and zero truncates any non-empty value
                // to an empty string.
                if (currentValue.length() > maxLength && maxLength >= 0) {
                    if (truncateAttr) {
                        final String newValue = currentValue.substring(0, maxLength);
                        // A truncation is reported at warn level because the model has been
                        // repaired.
                        boolean truncateSplash = true;
                        switch (xname) {
                            case "ID": object.setId(newValue); break;
                            case "Name": object.setName(newValue); break;
                            case "Description": object.setDescription(newValue); break;
                            case "TimeCreated": object.setTimeCreated(newValue); break;
                            case "TimeModified": object.setTimeModified(newValue); break;
                            case "SecurityLevel": object.setSecurityLevel(newValue); break;
                            case "UniqueID": object.getUniqueId().setExternalId(newValue); break;
                            case "RevisionName": if (object instanceof XpdmBusinessObject bo) {bo.setRevisionName(newValue);} break;
                            case "RevisionIndex": if (object instanceof XpdmBusinessObject bo) {bo.setRevisionIndex(newValue);} break;
                            case "RevisionFamily": if (object instanceof XpdmBusinessObject bo) {bo.setRevisionFamilyId(newValue);} break;
                            case "Maturity": if (object instanceof XpdmBusinessObject bo) {bo.setMaturity(newValue);} break;
                            case "Lifecycle": if (object instanceof XpdmBusinessObject bo) {bo.setLifecycle(newValue);} break;
                            case "Owner": object.setOwner(newValue); break;
                            case "Organization": object.setOrganization(newValue); break;
                            case "Project": object.setProject(newValue); break;
                            case "EnterpriseItemNumber": if (object instanceof Product prod) {prod.setEnterpriseItemNumber(newValue);} break;
                            case "xCADID": if (object instanceof XpdmFileObject fo) {fo.setXCadId(newValue);} break;
                            case "ChildOrder": if (object instanceof ProductInst pi) {pi.setChildOrder(newValue);} break;
                            default:
                                LOG.warn("could not set new attribute value after attribute length check for [{}][{}]: attribute not supported by check", mappingType1, xname);
                                truncateSplash = false;
                        }
                        String msg = "Truncated Attribute [" + xname + "] from [" + currentValue + "] to [" + newValue + "] for id [" + id + "] MaxLength [" + maxLength + "]";
                        LOG.warn(msg);
                        addAttributeLengthCheckFailed(id, msg, validationObject, pdmObjectManager, xpdmxml, truncateSplash);
                        isDirty.setValue(true);
                    } else {
                        // Without truncation the value stays as it is, and the finding follows the
                        // only-warning setting.
                        String msg = "Attribute [" + xname + "] [" + currentValue + "] to long for id [" + id + "] [" + currentValue.length() + "] > MaxLength [" + maxLength + "]";
                        if (splashError) {LOG.warn(msg);} else {LOG.error(msg);}
                        addAttributeLengthCheckFailed(id, msg, validationObject, pdmObjectManager, xpdmxml, splashError);
                    }
                }
            }
        }
    }

    /**
     * Reports one attribute length finding with the context of the object kind. A Product reports
     * its own part as the object; a file object reports its document plus the owning product's
     * parts; an instance reports its id and class name plus the owning product's parts through a
     * separate overload. Any other kind is only logged.
     */
    private void addAttributeLengthCheckFailed(String id, String error, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml, boolean splashError) {
        PdmPartRevision partLeaf3dModified = null;
        PdmPartRevision partLeafAdmin = null;
        PdmWorkObject obj = null;
        XpdmIdObject xpdmIdObject = xpdmxml.get(id);
        if(xpdmIdObject instanceof Product) {
            String idAdmin = ((Product)xpdmIdObject).getPdmOBID();
            if (pdmObjectManager.isPartHandled(idAdmin)) {
                partLeafAdmin = pdmObjectManager.getPart(idAdmin);
                obj = pdmObjectManager.getPart(idAdmin);
            }
            // The root part is looked up only when the product's own part is handled.
            if (partLeafAdmin != null) {
                String id3DM = getRootForProductId(xpdmxml, (Product) xpdmIdObject).getPdmOBID();
                if (pdmObjectManager.isPartHandled(id3DM)) {
                    partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                }
            }
            validationObject.attributeLengthCheck(partLeaf3dModified, partLeafAdmin, obj, error, splashError);
        } else if(xpdmIdObject instanceof XpdmFileObject) {
            String idDoc3D = ((XpdmFileObject) xpdmIdObject).getPdmOBID();
            if (pdmObjectManager.isDocumentHandled(idDoc3D)) {
                obj = pdmObjectManager.getDocument(idDoc3D);
            }

            Product product = getProductForRepresentation(xpdmxml, (XpdmFileObject) xpdmIdObject);
            if (product != null) {
                String idAdmin = product.getPdmOBID();
                if (pdmObjectManager.isPartHandled(idAdmin)) {
                    partLeafAdmin = pdmObjectManager.getPart(idAdmin);
                }
                String id3DM = getRootForProductId(xpdmxml, product).getPdmOBID();
                if (pdmObjectManager.isPartHandled(id3DM)) {
                    partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                }
            }
            validationObject.attributeLengthCheck(partLeaf3dModified, partLeafAdmin, obj, error, splashError);
        } else if(xpdmIdObject instanceof XpdmInstObject) {
            // An instance without an owner is still reported, with both parts null.
            String ownedId = ((XpdmInstObject)xpdmIdObject).getOwned();
            if (!StringUtil.isNullOrEmpty(ownedId)) {
                Product product = xpdmxml.get(Product.class, ownedId);
                if (product != null) {
                    String idAdmin = product.getPdmOBID();
                    if (pdmObjectManager.isPartHandled(idAdmin)) {
                        partLeafAdmin = pdmObjectManager.getPart(idAdmin);
                    }
                    String id3DM = getRootForProductId(xpdmxml, product).getPdmOBID();
                    if (pdmObjectManager.isPartHandled(id3DM)) {
                        partLeaf3dModified = pdmObjectManager.getPart(id3DM);
                    }
                }
            }
            validationObject.attributeLengthCheck(partLeaf3dModified, partLeafAdmin, ((XpdmInstObject)xpdmIdObject).getId(), xpdmIdObject.getClass().getSimpleName(), error, splashError);
        } else {
            LOG.error("Not supported type: {}", xpdmIdObject);
        }
    }

    /**
     * Uses the same length rule as checkAttributeLength but for custom attributes. For each rule
     * with a matching mapping type and a name, the object's custom attribute names are scanned. A
     * value over a non-negative maximum is either truncated and reported at warn level, or
     * reported following the only-warning setting; a null value is skipped without a message.
     */
    private void checkCustomAttributeLength(String id, XpdmBaseObject object, List<AttributeInfo> checkCustomAttr, boolean splashError, ReturnValue<Boolean> isDirty, PdmExportValidationObject pdmExportValidation, PdmObjectManager pdmObjectManager, XpdmXml xpdmxml) {
        LOG.debug("validating custom attribute length for {}", object);
        String mappingType = object.getMappingType();
        for (AttributeInfo attrInfo : checkCustomAttr) {
            String xname = attrInfo.getXname();
            String mappingType1 = attrInfo.getMappingtype();
            // Rules without a name are skipped here rather than compared.
            if (mappingType1 != null && mappingType1.equals(mappingType) && !StringUtil.isNullOrEmpty(xname)) {
                final int maxLength = attrInfo.getMaxlength();
                final boolean truncateAttr  = attrInfo.getTruncateFlag();
                for (final String name : object.getCustomAttrs().getNames()) {
                    if (!StringUtil.isNullOrEmpty(name) && name.equals(xname)) {
                        String value = object.getCustomAttrs().getValue(name);
                        if (value != null && value.length() > maxLength && maxLength >= 0) {
                            if (truncateAttr) {
                                final String newValue = value.substring(0, maxLength);
                                object.getCustomAttrs().set(name, newValue);
                                String msg = "Truncated Attribute [" + xname + "] from [" + value + "] to [" + newValue + "] for id [" + id + "] MaxLength [" + maxLength + "]";
                                LOG.warn(msg);
                                addAttributeLengthCheckFailed(id, msg, pdmExportValidation, pdmObjectManager, xpdmxml, true);
                                isDirty.setValue(true);
                            } else {
                                String msg = "Attribute [" + xname + "] [" + value + "] too long for id [" + id + "] [" + value.length() + "] > MaxLength [" + maxLength + "]";
                                if (splashError) {LOG.warn(msg);} else {LOG.error(msg);}
                                addAttributeLengthCheckFailed(id, msg, pdmExportValidation, pdmObjectManager, xpdmxml, splashError);
                            }
                            break;
                        }
                        // This break and the one above end the scan after the first name equal to
                        // the rule's name, whether or not its value was too long.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans the external id of every base object for ten fixed characters: backslash, asterisk,
     * dollar, question mark, both quote marks, comma, semicolon, line feed and carriage return.
     * Hits on Products, ProductInsts and file objects are reported with their part and document
     * context. When a replacement is configured for the character, the id is rewritten and the
     * model marked dirty; otherwise an error is reported. Hits on other kinds are neither reported
     * nor changed.
     */
    private void checkObjectNamesForInvalidCharacters(XpdmXml xpdmxml, ReturnValue<Boolean> isDirty, PdmExportValidationObject validationObject, PdmObjectManager pdmObjectManager) {
        List<XpdmBaseObject> objects = xpdmxml.getAll(XpdmBaseObject.class);
        List<String> invalidChars = List.of("\\", "*", "$", "?", "\"", "'", ",", ";", "\n", "\r");

        // Built from the global settings: a general replaceWith applies to all ten characters,
        // then per-character entries override it because they are put later. Example: replaceWith
        // "_" plus an entry mapping ";" to "-" turns "A;B*C" into "A-B_C", since "*" and ";" are
        // replaced in list order. Entries for characters outside the ten are stored but never
        // looked up.
        Map<String, String> replacements = new HashMap<>();

        if (Settings.general().getConversion().getPdmExportValidation() != null &&
                Settings.general().getConversion().getPdmExportValidation().getInvalidCharactersObjectNameCheck() != null) {
            Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck check =
                    Settings.general().getConversion().getPdmExportValidation().getInvalidCharactersObjectNameCheck();

            // An empty or missing general replaceWith leaves only the per-character entries.
            if (!StringUtil.isNullOrEmpty(check.getReplaceWith()))
                invalidChars.forEach(invalidChar -> replacements.put(invalidChar, check.getReplaceWith()));

            for (Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.InvalidCharacterReplacement replacement : check.getInvalidCharacterReplacement()) {
                replacements.put(replacement.getInvalidCharacter(), replacement.getReplaceWith());
            }
        }

        LOG.debug("checking for invalid characters in objects names: {}", String.join(", ", invalidChars));

        if (!replacements.isEmpty())
            LOG.debug("invalid characters will be replaced: {}", replacements.entrySet().stream().
                    map(c -> "(" + c.getKey() + " -> " + c.getValue() + ")").collect(Collectors.joining(", ")));

        // The id is read again for each character, so a replacement made for one character is
        // already in place when the next character is checked.
        for (XpdmBaseObject object : objects) {
            LOG.debug("validating {} for invalid characters in object name", object);
            if (!StringUtil.isNullOrEmpty(object.getId())) {
                for (String invalidCharacter : invalidChars) {
                    if (object.getId().contains(invalidCharacter)) {
                        // An object is reported once for each distinct invalid character it
                        // contains; a replaced hit is reported with splashError true and an
                        // unreplaced one with false.
                        if (object instanceof Product product) {
                            final PdmPartRevision partLeaf3dModified = pdmObjectManager.getPart(getRootForProductId(xpdmxml, product).getPdmOBID());
                            final PdmPartRevision partLeafAdmin = pdmObjectManager.getPart(product.getPdmOBID());

                            if (replacements.containsKey(invalidCharacter)) {
                                final String oldId = product.getId();
                                product.setId(product.getId().replace(invalidCharacter, replacements.get(invalidCharacter)));
                                validationObject.objectNameInvalidCheck(partLeaf3dModified, partLeafAdmin, partLeafAdmin, "Invalid character '" + invalidCharacter + "' in part name [" + oldId + "] replaced: " + product.getId(), true);

                                isDirty.setValue(true);
                                LOG.warn("replaced invalid character [{}] in object name [{}] of {}", invalidCharacter, oldId, product);
                            } else {
                                validationObject.objectNameInvalidCheck(partLeaf3dModified, partLeafAdmin, partLeafAdmin, "Invalid character '" + invalidCharacter + "' found in part name [" + product.getId() + "]", false);
                                LOG.error("invalid character [{}] found in object name [{}] of {}", invalidCharacter, product.getId(), product);
                            }

                        } else if (object instanceof ProductInst productInst) {

                            // An instance is reported with its owner's part and root part, plus
                            // the part of the product it instances.
                            final Product product1 = xpdmxml.get(Product.class, productInst.getOwned());
                            final Product product2 = xpdmxml.get(Product.class, productInst.getInstancing());

                            PdmPartRevision partLeaf3dModified = pdmObjectManager.getPart(getRootForProductId(xpdmxml, product1).getPdmOBID());
                            PdmPartRevision partLeafAdmin = pdmObjectManager.getPart(product1.getPdmOBID());
                            final PdmPartRevision partLeafAdminInstancing = pdmObjectManager.getPart(product2.getPdmOBID());

                            if (replacements.containsKey(invalidCharacter)) {
                                final String oldId = productInst.getId();
                                productInst.setId(productInst.getId().replace(invalidCharacter, replacements.get(invalidCharacter)));
                                validationObject.objectNameInvalidCheck(partLeaf3dModified, partLeafAdmin, partLeafAdminInstancing, "Invalid character '" + invalidCharacter + "' found in instance name [" + oldId + "] of instance [" + partLeafAdmin + " -> " + partLeafAdminInstancing + "] replaced: " + productInst.getId(), true);

                                isDirty.setValue(true);
                                LOG.warn("replaced invalid character [{}] in object name [{}] of {}", invalidCharacter, oldId, productInst);
                            } else {
                                validationObject.objectNameInvalidCheck(partLeaf3dModified, partLeafAdmin, partLeafAdminInstancing, "Invalid character '" + invalidCharacter + "' found in instance name [" + productInst.getId() + "] of instance [" + partLeafAdmin + " -> " + partLeafAdminInstancing + "]", false);
                                LOG.error("invalid character [{}] found in object name [{}] of {}", invalidCharacter, productInst.getId(), productInst);
                            }

                        } else if (object instanceof XpdmFileObject fileObject) {
                            // A file object is tied to parts through its owning product, if there
                            // is one, while its document comes directly from its own PDM object
                            // id.
                            final Product product = getProductForRepresentation(xpdmxml, fileObject);
                            PdmPartRevision partLeaf3dModified = null;
                            PdmPartRevision partLeafAdmin = null;
                            if (product != null) {
                                partLeaf3dModified = pdmObjectManager.getPart(getRootForProductId(xpdmxml, product).getPdmOBID());
                                partLeafAdmin = pdmObjectManager.getPart(product.getPdmOBID());
                            }
                            final PdmDocument pdmDocument = pdmObjectManager.getDocument(fileObject.getPdmOBID());

                            if (replacements.containsKey(invalidCharacter)) {
                                final String oldId = fileObject.getId();
                                fileObject.setId(fileObject.getId().replace(invalidCharacter, replacements.get(invalidCharacter)));
                                validationObject.objectNameInvalidCheck(partLeaf3dModified, partLeafAdmin, pdmDocument, "Invalid character '" + invalidCharacter + "' in document name [" + oldId + "] replaced: " + fileObject.getId(), true);

                                isDirty.setValue(true);
                                LOG.warn("replaced invalid character [{}] in object name [{}] of {}", invalidCharacter, oldId, fileObject);
                            } else {
                                validationObject.objectNameInvalidCheck(partLeaf3dModified, partLeafAdmin, pdmDocument, "Invalid character '" + invalidCharacter + "' found in document name [" + fileObject.getId() + "]", false);
                                LOG.error("invalid character [{}] found in object name [{}] of {}", invalidCharacter, fileObject.getId(), fileObject);
                            }

                        }
                    }
                }
            }
        }
    }

}
