/*
 * Collects validation findings about a part structure before export, drops duplicate findings,
 * counts errors and warnings, and writes the rows to a semicolon-separated CSV file or to a
 * logger. validateRootPart walks the part tree from a root through child instances, with one
 * separate walk for each enabled check. Each finding goes through a typed helper into the central
 * addData, which builds a twelve-column row matching the header. Settings are read once in the
 * constructor, and a null settings object turns every check off. Rows build up for the life of the
 * object, so hasError, getSummary, writeValidation and logError report everything added so far.
 */
package com.caltelix.xci.validation;

import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.pdmdata.PdmWorkObject;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.XCISettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmExportValidationObject {

  private static final Logger LOG = LogManager.getLogger(PdmExportValidationObject.class);

  public static final String VALIDATION_RESULT_FILENAME = "validation-result.csv";
  public static final String CSV_SEPERATOR = ";";

  /**
   * Each constant's value is the text written to the first CSV column, and the duplicate test in
   * addData compares that text.
   */
  public static enum VALIDATION_TYPE {
    NotOnlyOneMainFile("Not only one Main File attached"),
    ProductLeafRepresentationCheck("No Representation for leaf Product found"),
    FileNameCheck("Duplicate file name found"),
    RepNameCheck("Duplicate Representation name found"),
    InstanceNameCheck("Duplicate instance name found"),
    FileRefCheck("Duplicate file reference found"),
    OtherError("Other Error"),
    AttributeLengthCheck("Attribute length too long"),
    FileDownloadError("Failed to download file"),
    MissingFileForDocument("No file for document found"),
    MultipleReferencedDocument("Document is referenced by more than one Part"),
    MultipleRevisions("More than one revision of the same Part found"),
    IncorrectRevisionSequence("Incorrect revision sequence found"),
    ObjectNameInvalidCheck("Object name contains invalid characters");

    private final String value;

    private VALIDATION_TYPE(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }

  /**
   * Counters are raised only when a row is actually stored, so skipped duplicates are not counted;
   * warning-only rows go to warnings, all others to errors.
   */
  private int errors = 0;
  private int warnings = 0;

  /**
   * Twelve columns, in the same order as the array built in the central addData; writeValidation
   * and logError print this header before the rows.
   */
  private String[] header = { "validation type", "root", "root type", "root owner", "related", "related type", "related owner", "target", "target type", "target owner", "warning only", "additional message" };
  /**
   * Stored rows in the order they were added; every row holds twelve non-null strings.
   */
  private List<String[]> data = new ArrayList<String[]>();

  /**
   * Looked up from the customization when the object is built and used only by the revision
   * sequence check, together with the session.
   */
  private final CustomRevisionMapping revisionMapping = Customization.get().getCustInstance(CustomRevisionMapping.class);

  private final Conversion.PdmExportValidation checks;
  private final IPdmSession session;

  public PdmExportValidationObject(XCISettings settings, IPdmSession session) {
    // With null settings, checks stays null, so validationEnabled and every per-check switch
    // return false and validateRootPart does nothing.
    this.checks = settings == null ? null : settings.getConversion().getPdmExportValidation();
    this.session = session;
    LOG.debug("Validation enabled [" + this.validationEnabled() + "]");
  }

  /**
   * Master switch: each per-check switch below also requires it, plus its own sub-setting being
   * present and enabled.
   */
  public boolean validationEnabled() {
    return this.checks != null && this.checks.isEnabled();
  }

  @Override
  public String toString() {
    return "Validation enabled [" + this.validationEnabled() + "]";
  }

  /**
   * The type column joins object type and subtype with a space, for example "Part Assembly", or
   * shows the type alone when there is no subtype. The target owner is always left empty here.
   */
  public void addData(VALIDATION_TYPE validationType, PdmWorkObject root, PdmWorkObject related, String targetName, String targetType, boolean onlyWarning, String additionalMessage) {
    this.addData(validationType,
      root == null ? "" : root.getObjectString(),
      root == null ? "" : root.getObjectType() + (root.getObjectSubType() == null ? "" : " " + root.getObjectSubType()),
      root == null ? "" : root.getOwner(),
      related == null ? "" : related.getObjectString(),
      related == null ? "" : related.getObjectType() + (related.getObjectSubType() == null ? "" : " " + related.getObjectSubType()),
      related == null ? "" : related.getOwner(),
      targetName == null ? "" : targetName,
      targetType == null ? "" : targetType,
      "",
      onlyWarning, additionalMessage == null ? "" : additionalMessage
    );
  }


  /**
   * Same column mapping as the overload above, but all three column groups come from work objects,
   * so the target owner is filled as well.
   */
  public void addData(VALIDATION_TYPE validationType, PdmWorkObject root, PdmWorkObject related, PdmWorkObject target, boolean onlyWarning, String additionalMessage) {
    this.addData(validationType,
      root == null ? "" : root.getObjectString(),
      root == null ? "" : root.getObjectType() + (root.getObjectSubType() == null ? "" : " " + root.getObjectSubType()),
      root == null ? "" : root.getOwner(),
      related == null ? "" : related.getObjectString(),
      related == null ? "" : related.getObjectType() + (related.getObjectSubType() == null ? "" : " " + related.getObjectSubType()),
      related == null ? "" : related.getOwner(),
      target == null ? "" : target.getObjectString(),
      target == null ? "" : target.getObjectType() + (target.getObjectSubType() == null ? "" : " " + target.getObjectSubType()),
      target == null ? "" : target.getOwner(),
      onlyWarning, additionalMessage == null ? "" : additionalMessage
    );
  }


  /**
   * Leaves all nine object columns empty and fills only the type, the warning flag and the
   * message; otherError uses it.
   */
  public void addData(VALIDATION_TYPE validationType, boolean onlyWarning, String additionalMessage) {
    this.addData(validationType, "", "", "", "", "", "", "", "", "", onlyWarning,  additionalMessage == null ? "" : additionalMessage);
  }


  /**
   * Nulls become empty strings, so the equals calls in the duplicate test never see null. Any line
   * break sequence in the message becomes ", ", for example "a\r\nb" turns into "a, b", so each
   * record stays on one CSV line.
   */
  public void addData(VALIDATION_TYPE validationType, String rootName, String rootType, String rootOwner, String relatedName, String relatedType, String relatedOwner, String targetName, String targetType, String targetOwner, boolean onlyWarning, String additionalMessage) {
    String[] data = new String[] {
      validationType.getValue(),
      rootName == null ? "" : rootName, 
      rootType == null ? "" : rootType,
      rootOwner == null ? "" : rootOwner,
      relatedName == null ? "" : relatedName, 
      relatedType == null ? "" : relatedType,
      relatedOwner == null ? "" : relatedOwner,
      targetName == null ? "" : targetName, 
      targetType == null ? "" : targetType,
      targetOwner == null ? "" : targetOwner,
      Boolean.valueOf(onlyWarning).toString(),
      additionalMessage == null ? "" : additionalMessage.replaceAll("\\R", ", ")
    };

    // Each add compares the new row against every stored row on all twelve fields, including the
    // warning flag. An identical row is logged and dropped without changing the counters, which
    // happens for example when a shared part is reached through several instances.
    for (String[] existingData: this.data) {
      if (existingData[0].equals(data[0])
        && existingData[1].equals(data[1])
        && existingData[2].equals(data[2])
        && existingData[3].equals(data[3])
        && existingData[4].equals(data[4])
        && existingData[5].equals(data[5])
        && existingData[6].equals(data[6])
        && existingData[7].equals(data[7])
        && existingData[8].equals(data[8])
        && existingData[9].equals(data[9])
        && existingData[10].equals(data[10])
        && existingData[11].equals(data[11])
      ) {
        LOG.debug("skipping duplicate record " + Arrays.toString(data));
        return;
      }
    }

    LOG.debug("adding record " + Arrays.toString(data) + (onlyWarning ? " as warning" : " as error"));
    this.data.add(data);
    if (onlyWarning) {
      this.warnings++;
    } else {
      this.errors++;
    }
  }


  /**
   * The five switches below share one pattern: the master switch, a non-null sub-setting, and that
   * sub-setting's own enabled flag.
   */
  public boolean validateMainFileCountEnabled() {
    return checks != null && checks.isEnabled() && checks.getValidateMainFileCount() != null && checks.getValidateMainFileCount().isEnabled();
  }

  public boolean validateMissingFileForDocumentEnabled() {
    return checks != null && checks.isEnabled() && checks.getValidateMissingFileForDocument() != null && checks.getValidateMissingFileForDocument().isEnabled();
  }

  public boolean validateMultipleReferencedDocumentEnabled() {
    return checks != null && checks.isEnabled() && checks.getValidateMultipleReferencedDocument() != null && checks.getValidateMultipleReferencedDocument().isEnabled();
  }

  public boolean validateMultipleRevisionsEnabled() {
    return checks != null && checks.isEnabled() && checks.getValidateMultipleRevisions() != null && checks.getValidateMultipleRevisions().isEnabled();
  }

  public boolean validateIncorrectRevisionSequenceEnabled() {
    return checks != null && checks.isEnabled() && checks.getValidateIncorrectRevisionSequence() != null && checks.getValidateIncorrectRevisionSequence().isEnabled();
  }


  /**
   * Writes one row per document passed in, numbered "occurrence 1", "occurrence 2" and so on. The
   * warning flag comes from the main-file-count settings, and the method checks only that those
   * settings exist, not that they are enabled.
   */
  public void notOnlyOneMainFile(PdmPartRevision root, PdmPartRevision related, List<PdmDocument> documents) {
    if (this.checks != null && this.checks.getValidateMainFileCount() != null) {
      int count = 0;
      for (PdmDocument document: documents) {
        count++;
        addData(VALIDATION_TYPE.NotOnlyOneMainFile, root, related, document, this.checks.getValidateMainFileCount().isOnlyWarning(), "occurrence " + Integer.valueOf(count).toString());
      }
    }
  }


  public void otherError(String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.OtherError, onlyWarning, additionalMessage);
  }


  /**
   * The related part goes into the target columns and the related columns stay empty.
   */
  public void productLeafRepresentationCheck(PdmPartRevision root, PdmPartRevision related, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.ProductLeafRepresentationCheck, root, (PdmWorkObject) null, (PdmWorkObject) related, onlyWarning, additionalMessage);
  }


  public void fileNameCheck(PdmPartRevision root, PdmPartRevision related, PdmWorkObject rep3d, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.FileNameCheck, root, related, rep3d, onlyWarning, additionalMessage);
  }


  public void repNameCheck(PdmPartRevision root, PdmPartRevision related, PdmWorkObject rep3d, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.RepNameCheck, root, related, rep3d, onlyWarning, additionalMessage);
  }


  /**
   * The occurrence text becomes the additional message and the target columns stay empty.
   */
  public void instanceNameCheck(PdmPartRevision root, PdmPartRevision related, String occurrence, boolean onlyWarning) {
    addData(VALIDATION_TYPE.InstanceNameCheck, root, related, (PdmWorkObject) null, onlyWarning, occurrence);
  }


  public void fileRefCheck(PdmPartRevision root, PdmPartRevision related, PdmWorkObject rep3d, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.FileRefCheck, root, related, rep3d, onlyWarning, additionalMessage);
  }


  public void attributeLengthCheck(PdmPartRevision root, PdmPartRevision related, PdmWorkObject target, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.AttributeLengthCheck, root, related, target, onlyWarning, additionalMessage);
  }


  /**
   * Used when the offending item is not a work object: the caller supplies the target name and
   * type, and the target owner stays empty.
   */
  public void attributeLengthCheck(PdmPartRevision root, PdmPartRevision related, String targetName, String targetType, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.AttributeLengthCheck, root, related, targetName, targetType, onlyWarning, additionalMessage);
  }


  public void objectNameInvalidCheck(PdmPartRevision root, PdmPartRevision related, PdmWorkObject target, String message, boolean onlyWarning) {
    addData(VALIDATION_TYPE.ObjectNameInvalidCheck, root, related, target, onlyWarning, message);
  }


  public void fileDownloadError(PdmPartRevision root, PdmPartRevision related, PdmWorkObject rep3d, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.FileDownloadError, root, related, rep3d, onlyWarning, additionalMessage);
  }


  /**
   * The private helpers here only attach their validation type; validateRootPart and its walks are
   * their only callers.
   */
  private void missingFileForDocument(PdmPartRevision root, PdmPartRevision related, PdmWorkObject document, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.MissingFileForDocument, root, related, document, onlyWarning, additionalMessage);
  }

  private void multipleReferencedDocument(PdmPartRevision root, PdmPartRevision related, PdmWorkObject document, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.MultipleReferencedDocument, root, related, document, onlyWarning, additionalMessage);
  }

  private void multipleRevisions(PdmPartRevision root, PdmPartRevision related, PdmWorkObject document, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.MultipleRevisions, root, related, document, onlyWarning, additionalMessage);
  }

  private void incorrectRevisionSequence(PdmPartRevision root, PdmPartRevision related, PdmWorkObject document, String additionalMessage, boolean onlyWarning) {
    addData(VALIDATION_TYPE.IncorrectRevisionSequence, root, related, document, onlyWarning, additionalMessage);
  }


  /**
   * Each enabled check runs its own full walk from the root, and root is passed along so every row
   * names the root being exported. The two collecting checks first fill a map during the walk and
   * report only after it ends, because a duplicate can only be seen once the whole tree has been
   * visited.
   */
  public void validateRootPart(PdmPartRevision root, PdmObjectManager objMgr) {
    if (this.validationEnabled()) {

      if (this.validateMainFileCountEnabled()) {
        this.validateMainFileCountRecursive(root, root);
      }

      if (this.validateMissingFileForDocumentEnabled()) {
        this.validateMissingFileForDocumentRecursive(root, root);
      }

      if (this.validateMultipleReferencedDocumentEnabled()) {
        Map<String, List<String>> referencedDocuments = new HashMap<>(); //Stores the document's UID as key and a list of part UIDs per document as value
        this.validateMultipleReferencedDocumentRecursive(root, root, referencedDocuments);

        // A document UID that collected more than one distinct part UID gives one row per
        // referencing part. For example, document D under parts P1 and P2 gives two rows with "D
        // referenced 2 times". If the object manager does not handle the document, the target
        // columns and the message stay empty. An unhandled part leaves the related columns empty.
        for (String docUid: referencedDocuments.keySet()) {
          List<String> partUids = referencedDocuments.get(docUid);
          if (partUids.size() > 1) {
            PdmWorkObject doc = null;
            if (objMgr.isDocumentHandled(docUid)) {
              doc = objMgr.getDocument(docUid);
            }
            for (String partUid: partUids) {
              PdmPartRevision part = null;
              if (objMgr.isPartHandled(partUid)) {
                part = objMgr.getPart(partUid);
              }
              this.multipleReferencedDocument(root, part, doc, doc == null ? "" : doc.getObjectString() + " referenced " + partUids.size() + " times", this.checks.getValidateMultipleReferencedDocument().isOnlyWarning());
            }
          }
        }
      }

      if (this.validateMultipleRevisionsEnabled()) {
        Map<String, Map<String, String>> multiRevParts = new HashMap<>(); //Stores a part number as key and a map of taken revisions to their part UIDs as value
        this.validateMultipleRevisionsRecursive(root, root, multiRevParts);

        // A part number seen with more than one revision gives one row per revision, with the part
        // in both the related and target columns. For example, part number 100 in revisions A and
        // B gives two rows with "100 with 2 revisions found".
        for (String partNumber: multiRevParts.keySet()) {
          Map<String, String> partUids = multiRevParts.get(partNumber);
          if (partUids.size() > 1) {
            for (String rev: partUids.keySet()) {
              String partUid = partUids.get(rev);
              PdmPartRevision part = null;
              if (objMgr.isPartHandled(partUid)) {
                part = objMgr.getPart(partUid);
              }
              this.multipleRevisions(root, part, part, partNumber + " with " + partUids.size() + " revisions found", this.checks.getValidateMultipleRevisions().isOnlyWarning());
            }
          }
        }
      }

      if (this.validateIncorrectRevisionSequenceEnabled()) {
        this.validateIncorrectRevisionSequenceRecursive(root, root);
      }
    }
  }


  /**
   * Visits the current part first, then recurses into the child part of each non-null instance. A
   * part used several times is checked once per use, and addData drops the repeated rows. The
   * other recursive walks below follow the same pattern.
   */
  private void validateMainFileCountRecursive(PdmPartRevision root, PdmPartRevision current) {
    this.validateMainFileCount(root, current);
    PdmInstance[] occs = current.getChildInstances();
    if (occs != null && occs.length > 0) {
      for (PdmInstance occ: occs) {
        if (occ != null) {
          PdmPartRevision childPart = occ.getChild();
          if (childPart != null) {
            validateMainFileCountRecursive(root, childPart);
          }
        }
      }
    }
  }

  /**
   * A main file is a document that is not auxiliary and is a product or a 3D representation. For
   * example, a non-auxiliary product document plus a non-auxiliary 3D representation on one part
   * gives two rows. One or zero main files produce nothing.
   */
  private void validateMainFileCount(PdmPartRevision root, PdmPartRevision related) {
    List<PdmDocument> mainfiles = new ArrayList<PdmDocument>();

    PdmDocument[] docs = related.getDocuments();
    if (docs != null && docs.length > 0) {
      for (PdmDocument doc: docs) {
        if (!doc.isAux() && (doc.isProduct() || doc.isRep3d())) {
          mainfiles.add(doc);
        }
      }
      if (mainfiles.size() > 1) {
        this.notOnlyOneMainFile(root, related, mainfiles);
      }
    }
  }


  private void validateMissingFileForDocumentRecursive(PdmPartRevision root, PdmPartRevision current) {
    this.validateMissingFileForDocument(root, current);
    PdmInstance[] occs = current.getChildInstances();
    if (occs != null && occs.length > 0) {
      for (PdmInstance occ: occs) {
        if (occ != null) {
          PdmPartRevision childPart = occ.getChild();
          if (childPart != null) {
            validateMissingFileForDocumentRecursive(root, childPart);
          }
        }
      }
    }
  }

  /**
   * Reports every document the part returns from getEmptyDocuments, each with its own "No file
   * found for" message.
   */
  private void validateMissingFileForDocument(PdmPartRevision root, PdmPartRevision related) {
    PdmDocument[] emptyDocs = related.getEmptyDocuments();
    if (emptyDocs != null && emptyDocs.length > 0) {
      for (PdmDocument emptydoc: emptyDocs) {
        this.missingFileForDocument(root, related, emptydoc, "No file found for " + emptydoc.getObjectString(), this.checks.getValidateMissingFileForDocument().isOnlyWarning());
      }
    }
  }



  private void validateMultipleReferencedDocumentRecursive(PdmPartRevision root, PdmPartRevision current, Map<String, List<String>> referencedDocuments) {
    this.validateMultipleReferencedDocument(root, current, referencedDocuments);
    PdmInstance[] occs = current.getChildInstances();
    if (occs != null && occs.length > 0) {
      for (PdmInstance occ: occs) {
        if (occ != null) {
          PdmPartRevision childPart = occ.getChild();
          if (childPart != null) {
            validateMultipleReferencedDocumentRecursive(root, childPart, referencedDocuments);
          }
        }
      }
    }
  }

  /**
   * Builds a map from document UID to the UIDs of the parts that reference it. The contains check
   * keeps a part that appears several times in the tree from being counted twice, so only distinct
   * parts make a document count as multiply referenced.
   */
  private void validateMultipleReferencedDocument(PdmPartRevision root, PdmPartRevision related, Map<String, List<String>> referencedDocuments) {
    PdmDocument[] docs = related.getDocuments();
    if (docs != null && docs.length > 0) {
      for (PdmDocument doc: docs) {
        if (referencedDocuments.containsKey(doc.getUid())) {
          List<String> partRevs = referencedDocuments.get(doc.getUid());
          if (!partRevs.contains(related.getUid())) {
            partRevs.add(related.getUid());
          }
        } else {
          List<String> partRevs = new ArrayList<>();
          partRevs.add(related.getUid());
          referencedDocuments.put(doc.getUid(), partRevs);
        }
      }
    }
  }

  private void validateMultipleRevisionsRecursive(PdmPartRevision root, PdmPartRevision current, Map<String, Map<String, String>> multiRevParts) {
    this.validateMultipleRevisions(root, current, multiRevParts);
    PdmInstance[] occs = current.getChildInstances();
    if (occs != null && occs.length > 0) {
      for (PdmInstance occ: occs) {
        if (occ != null) {
          PdmPartRevision childPart = occ.getChild();
          if (childPart != null) {
            validateMultipleRevisionsRecursive(root, childPart, multiRevParts);
          }
        }
      }
    }
  }

  /**
   * Builds a map from part number to revision to part UID. Only the first UID seen for a revision
   * is kept, so the same revision reached through several instances counts once, and only
   * different revisions make the map size exceed one.
   */
  private void validateMultipleRevisions(PdmPartRevision root, PdmPartRevision related, Map<String, Map<String, String>> multiRevParts) {
    String partNumber = related.getPartNumber();
    String revision = related.getRevision();

    if (multiRevParts.containsKey(partNumber)) {
      Map<String, String> revs = multiRevParts.get(partNumber);
      if (!revs.containsKey(revision)) {
        revs.put(revision, related.getUid());
      }
    } else {
      Map<String, String> revs = new HashMap<>();
      revs.put(revision, related.getUid());
      multiRevParts.put(partNumber, revs);
    }
  }

  private void validateIncorrectRevisionSequenceRecursive(PdmPartRevision root, PdmPartRevision current) {
    this.validateIncorrectRevisionSequence(root, current);
    PdmInstance[] occs = current.getChildInstances();
    if (occs != null && occs.length > 0) {
      for (PdmInstance occ: occs) {
        if (occ != null) {
          PdmPartRevision childPart = occ.getChild();
          if (childPart != null) {
            validateIncorrectRevisionSequenceRecursive(root, childPart);
          }
        }
      }
    }
  }

  /**
   * Whether the revision is valid is decided by the custom revision mapping with the current
   * session. An invalid revision gives a row with the part as related and target and an empty
   * message. A PdmException is reported as OtherError and always as an error, so hasError becomes
   * true even when this check is set to warnings only.
   */
  private void validateIncorrectRevisionSequence(PdmPartRevision root, PdmPartRevision related) {
    if (related != null) {
      String revision = related.getRevision();
      String partNumber = related.getPartNumber();
      String objectType = related.getObjectType();
      try {
        if (!this.revisionMapping.isRevisionValid(this.session, revision, partNumber, objectType)) {
          this.incorrectRevisionSequence(root, related, related, "", this.checks.getValidateIncorrectRevisionSequence().isOnlyWarning());
        }
      } catch (PdmException ex) {
        this.otherError("Failed to validate Revision [" + revision + "]: " + ex.getMessage(), false);
      }
    }
  }


  /**
   * Warnings never count here; only rows stored as errors do.
   */
  public boolean hasError() {
    return this.errors > 0;
  }


  /**
   * The leading space is part of the returned text, for example " 2 errors and 1 warnings".
   */
  public String getSummary() {
    return " " + this.errors + " errors and " + this.warnings + " warnings";
  }

  /**
   * For example, root part number "4711" gives "4711_validation-result.csv".
   */
  public static String getValidationFileName(String rootPartNumber) {
    return rootPartNumber + "_" + VALIDATION_RESULT_FILENAME;
  }

  /**
   * With no rows, nothing is written and any file left by an earlier run stays as it is. Otherwise
   * the file is overwritten in UTF-8. Each field is wrapped in double quotes and separated by ";"
   * with none after the last field, and lines end with the platform line separator.
   */
  public void writeValidation(String rootPartNumber, File outPutFolder) {

    if (this.data.size() == 0) {
      LOG.info("No Validation result, no file written");
      return;
    }

    File validationFile = new File(outPutFolder, getValidationFileName(rootPartNumber));
    // The try-with-resources block closes the writer even when a write fails. An IOException is
    // only logged, so the caller gets no sign that the file is missing.
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(validationFile), "UTF-8")) {
      for (int i = 0; i < this.header.length; i++) {
        writer.write("\"" + (this.header[i] == null ? "" : this.header[i]) + "\"" + (((i + 1) < this.header.length) ? CSV_SEPERATOR : ""));
      }
      writer.write(System.getProperty("line.separator"));

      for (String[] value: this.data) {
        for (int i = 0; i < value.length; i++) {
          writer.write("\"" + (value[i] == null ? "" : value[i]) + "\"" + (((i + 1) < value.length) ? CSV_SEPERATOR : ""));
        }
        writer.write(System.getProperty("line.separator"));
      }

      writer.flush();
      LOG.info("Validation result file written to '" + validationFile.getAbsolutePath() + "'");
    } catch (IOException ex) {
      LOG.error("Failed to write Validation result file to '" + validationFile.getAbsolutePath() + "' " + ex.getMessage(), ex);
    }
  }


  /**
   * Uses the same quoting and separators as the CSV file, but sends the header and then each row
   * as one error-level message to the given logger, including rows stored as warnings. The header
   * is logged even when there are no rows.
   */
  public void logError(Logger nestedLOG) {
    String headerErrorLog = "";
    for (int i = 0; i < this.header.length; i++) {
      headerErrorLog += "\"" + (this.header[i] == null ? "" : this.header[i]) + "\"" + (((i + 1) < this.header.length) ? CSV_SEPERATOR : "");
    }
    nestedLOG.error(headerErrorLog);

    for (String[] value: this.data) {
      String errorLog = "";
      for (int i = 0; i < value.length; i++) {
        errorLog += "\"" + (value[i] == null ? "" : value[i]) + "\"" + (((i + 1) < value.length) ? CSV_SEPERATOR : "");
      }
      nestedLOG.error(errorLog);
    }
  }

}
