/*
 * Imports an exported folder tree into the PDM system, mirroring each folder and attaching the
 * designs and documents it contains. doFolderImportToPdm is the entry point. It loads the maturity
 * and revision customizations into fields and then calls updateAndCreateFolder. That method finds
 * or creates the root folder and hands off to handleFolderChildren, which recurses through
 * subfolders. Documents are imported with importDocument when a work directory and document id are
 * present; otherwise findDesign only looks up existing objects. Progress goes into the shared
 * Report, and folder and document mappings are written through the transaction's DBAdapter.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.ValidationException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.xtconversion.XtUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance serves one run: the constructor builds the status object, and doFolderImportToPdm
 * fills it and returns it.
 */
public class ImportFolderToPdm implements XciService<String>{
  private final static Logger LOG = LogManager.getLogger(ImportFolderToPdm.class);

  /**
   * Caller-supplied inputs; doFolderImportToPdm assigns a new Report into params.report when none
   * was given.
   */
  private final ServiceParameters params;
  /**
   * Created in the constructor; its operation context is opened and closed by doFolderImportToPdm.
   */
  private final ServiceStatus state;

  /**
   * Set at the start of each run; importDocument assigns statuses only when this is non-null.
   */
  private CustomMaturityMapping maturityMapping;
  /**
   * Set at the start of each run and fetched again inside importDocument before a new document
   * revision is derived.
   */
  private CustomRevisionMapping revisionMappingHandler;

  public ImportFolderToPdm(ServiceParameters params) {
    this.params = params;
    // The entry point string becomes the activity id, and the parent operation context and the
    // report are passed through as given at construction time.
    this.state = new ServiceStatus(Activity.IMPORT_FOLDER_TO_PDM, this.params.entryPoint, this.params.parentOperationCtx, params.report);

  }

  @Override
  public ServiceStatus getStatus() {
    return state;
  }

  /**
   * Never throws: every failure ends as a FAILED status on the returned state. The
   * try-with-resources closes the operation context on every path.
   */
  public ServiceStatus doFolderImportToPdm() {
    try(OperationContext context = state.getContext()){
      state.setStatus(Status.RUNNING);

      // The customizations are fetched before validation, so importDocument later sees them in the
      // fields.
      maturityMapping = context.getCustomization().getCustInstance(CustomMaturityMapping.class);

      revisionMappingHandler = context.getCustomization().getCustInstance(CustomRevisionMapping.class);

      // The exception thrown here is caught by the XciException handler below, which sets the
      // status to FAILED with that exception.
      if(this.params.folderStructure == null){
        state.getWarnings().add("invalid folder structure parameter for " + state.getContext().getActivity());
        state.setStatus(Status.FAILED_INVALID_PARAMETERS);
        throw new ImportFolderToPdmException("invalid parameters - folder structure not set");
      }

      // A default report lets the rest of the import record entries without null checks.
      if(this.params.report == null)
        this.params.report = new Report("Folder to pdm import", "");

      // otherwise try import
      try {
        // Any Throwable from the import is logged and rewrapped as an XciException, so the outer
        // handler logs only its message.
        updateAndCreateFolder(context, this.params.folderStructure, this.params.report, this.params.force);
        this.params.report.setSuccess(true);
      } catch (Throwable e) {
        ExceptionFormater.logException(LOG, "unhandled exception", e);
        throw new ImportFolderToPdmException("unhandled exception " + e.getMessage(), e);
      }

      // The final status depends on whether the context collected warnings during the run; the
      // aggregated operation information becomes the result.
      if (context.hasWarnings()) {
        state.setStatus(Status.WARNING);
      } else {
        state.setStatus(Status.SUCCESS);
      }
      state.setResult(context.getAggregatedOperationInformation());
    } catch (XciException e) {
      LOG.error("folder import to pdm failed - " + e.getMessage());
      state.setStatus(Status.FAILED, e);
    } catch (Throwable t) {
      ExceptionFormater.logException(LOG, "folder import to pdm failed - " + t.getMessage(), t);
      state.setStatus(Status.FAILED, t);
    }
    return state;
  }

  /**
   * Handles the root folder: it resolves the PDM folder, processes all descendants, then records
   * the root mapping. Any exception is rethrown as ImportFolderToPdmException, with the report's
   * fail messages appended to the text. A TempStore over the configured temp directory stays open
   * for the whole call.
   */
  private void updateAndCreateFolder(OperationContext context, TSI3DXBatchFolderExportTaskResult result, Report report, boolean force) throws ValidationException, ImportFolderToPdmException, SQLException {
    Tasklogger.startFunction("updateAndCreateFolder");
    try(TempStore store = new TempStore(state.getContext().getAdminSettings().getAdministration().getTempDir())) {
      IPdmSession pdmSession = context.getPdmSession();
      DBAdapter adapter = context.getTransactionContext().getAdapter();
      TSI3DXBatchFolderExportTaskResult.EnoviaFolder rootFolder = result.rootFolder;
      String folderName = rootFolder.folderName;

      // When folder naming concatenation is enabled, every descendant folder name gets the root
      // name plus the configured content as a prefix; the root keeps its own name. Example: root
      // "Proj" with content "_" turns child "Parts" into "Proj_Parts", and a grandchild "A" into
      // "Proj_A", because the prefix is not accumulated.
      boolean folderNamePrependingActive = false;
      String folderNamePrefix = "";
      Conversion.FolderNamingConcatenation folderNamingConcatenation = context.getGeneralSettings().getConversion().getFolderNamingConcatenation();
      if(folderNamingConcatenation != null && folderNamingConcatenation.isEnabled()){
        folderNamePrependingActive = true;
        folderNamePrefix = rootFolder.folderName + folderNamingConcatenation.getContent();
      }

      /// create root folder in pdm system
      Folder.FolderData[] datas = context.getTransactionContext().getAdapter().getFolder().getForV6OBID(result.rootFolderObid);
      // A null result marks the root as ignored in the report, and none of its children are
      // processed.
      IPdmModelObject folder = createOrFindFolder(pdmSession, folderName, datas);
      if(folder != null){
        report.importFolderPDM(folderName);
        handleFolderChildren( pdmSession, adapter, context, rootFolder, folder, folderNamePrependingActive, folderNamePrefix, report, force);
        // The do-while(false) body runs exactly once. The mapping is stored only after all
        // children are handled, and only when the source root OBID is non-empty.
        do{
          if(!StringUtil.isNullOrEmpty(result.rootFolderObid)){
            String folderObid = folder.getUid();
            String folderLabel = PdmSystem.getInstance().getObjectNameValue(pdmSession, folder);
            String folderObjectType = folder.getType();

            context.getTransactionContext().getAdapter().getFolder().storeFolder(result.rootFolderObid,
                              rootFolder.folderType,
                              rootFolder.folderName,
                              folderObid,
                              folderLabel,
                              folderObjectType);
          }
        }while(false);
      }else{
        report.ignoredImportFolderPDM(folderName);
      }
    } catch (Exception e) {
      // The failure message is "PDM import failed", followed by each fail message in the report on
      // its own line.
      StringBuilder builder = new StringBuilder();
      builder.append("PDM import failed");
      List<String> failMessages = report.getFailMessages();
      if(failMessages != null){
        for (String failMessage : failMessages) {
          builder.append("\n" + failMessage);
        }
      }


      throw new ImportFolderToPdmException(builder.toString(), e);
    } finally {
      Tasklogger.endFunction("ConvertAndCreate");
    }
  }

  /**
   * Processes one folder level recursively. It collects the PDM objects for this folder's direct
   * children into content and passes that list to setFolderContent once, after the loop. A folder
   * with null or no children returns early, and its PDM folder content is left as it is.
   */
  private void handleFolderChildren(IPdmSession pdmSession, DBAdapter adapter,OperationContext context, TSI3DXBatchFolderExportTaskResult.EnoviaFolder enoviaFolder, IPdmModelObject pdmFolder, boolean folderNamePrependingActive, String folderNamePrefix, Report report, boolean force) throws PdmException, EnoviaException {

    if(enoviaFolder == null || enoviaFolder.children == null || enoviaFolder.children.length <= 0)
      return;

    // loop through children
    List<IPdmModelObject> content = new ArrayList<>();
    for (TSI3DXBatchFolderExportTaskResult.EnoviaObject child : enoviaFolder.children) {
      // The parent label is used only for the report's "added to folder" entries.
      String folderLabel = PdmSystem.getInstance().getObjectStringValue(pdmSession, pdmFolder);

      if(child instanceof TSI3DXBatchFolderExportTaskResult.EnoviaFolder){
        // create folder and hadle all children
        String childFolderName = ((TSI3DXBatchFolderExportTaskResult.EnoviaFolder) child).folderName;
        if(folderNamePrependingActive){
          childFolderName = folderNamePrefix + childFolderName;
        }

        // Subfolders are never looked up through stored mappings (datas is null), so they are
        // found by name or created.
        IPdmModelObject childFolderObj = createOrFindFolder(pdmSession, childFolderName, null);
        if(childFolderObj != null){
          report.importFolderPDM(childFolderName);
          content.add(childFolderObj);


          report.importAddToFolderPDM(folderLabel, PdmSystem.getInstance().getObjectStringValue(pdmSession, childFolderObj));
        }

        // The recursion runs even when childFolderObj is null. In that case setFolderContent skips
        // the null folder, so the grandchildren are processed but not attached at that level.
        handleFolderChildren(pdmSession, adapter, context, (TSI3DXBatchFolderExportTaskResult.EnoviaFolder)child, childFolderObj, folderNamePrependingActive, folderNamePrefix, report, force);
      }else if(child instanceof TSI3DXBatchFolderExportTaskResult.EnoviaDesign){
        // create document and add to folder
        IPdmModelObject docObject;
        // A full import needs an existing work directory and a non-empty document id. Without
        // them, only an existing design is looked up via the database.
        if(this.params.workDir != null && this.params.workDir.exists() && !StringUtil.isNullOrEmpty(((TSI3DXBatchFolderExportTaskResult.EnoviaDesign) child).docId)){
          docObject = importDocument(pdmSession, adapter, context, (TSI3DXBatchFolderExportTaskResult.EnoviaDesign) child, force, report, pdmFolder, content);
          if(docObject != null){
            report.importAddToFolderPDM(folderLabel, PdmSystem.getInstance().getObjectStringValue(pdmSession, docObject));
            content.add(docObject);
          }
        }else{
          docObject = findDesign(pdmSession, adapter, (TSI3DXBatchFolderExportTaskResult.EnoviaDesign) child);
          if(docObject != null){
            report.importAddToFolderPDM(folderLabel, PdmSystem.getInstance().getObjectStringValue(pdmSession, docObject));
            content.add(docObject);
          }
        }
      }else {
        // Children of other types, and null children, are logged and left out of the folder
        // content.
        LOG.warn("unsupported EnoviaObject found: " + (child == null ? "null" : child.getClass().getName()));
      }
    }

    setFolderContent(pdmSession, pdmFolder, content);
  }

  /**
   * Returns the created or updated PDM document, or null when it cannot. Null comes back when file
   * lists are missing, no complete type mapping exists, the file is absent, docData is null, or
   * any exception is thrown (only its message is logged).
   */
  private IPdmModelObject importDocument(IPdmSession pdmSession, DBAdapter adapter, OperationContext context, TSI3DXBatchFolderExportTaskResult.EnoviaDesign enoviaDesign, boolean force, Report report, IPdmModelObject containerObject, List<IPdmModelObject> designSiblings) throws EnoviaException {
    IEnoviaDefaults defaults = Connector.getDefaults();

    TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult docData = enoviaDesign.docData;
    String docID = enoviaDesign.docId;
    String v6FamilyType = enoviaDesign.designType;
    String v6FamilyName = enoviaDesign.designName;
    String v6FamilyRevision = enoviaDesign.designRevision;
    Long docFileSize = null;

    // When docData is null, no branch applies and the method reaches the final return null.
    if(docData != null){
      if(docData.originalFileNameList == null || docData.originalFileNameList.size() <= 0
        || docData.fileNameList == null || docData.fileNameList.size() <= 0)
        return null;

      // The title and last-modification date are read from the export attributes, using the
      // default attribute names supplied by the connector defaults.
      String title = docData.attributes.get(defaults.getDocumentTitleAttributeName());
      DateUtil dateUtil = new DateUtil();
      Date lastModDate = dateUtil.parseDate(docData.attributes.get(defaults.getDocumentModifiedAttributeName()));

      // Only the first entry of each file list is used: the original name locates the file, and
      // the second name is used for the uploaded copy.
      String v6DocFileName = docData.originalFileNameList.get(0);
      String docFileName = docData.fileNameList.get(0);
      String v6DocMaturity = docData.attributes.get(defaults.getDocumentMaturityAttributeName());
      String v6DocumentType = docData.type;

      // get mapping
      String pdmDocRelation = null;
      String pdmDocType = null;
      String pdmRefType = null;

      String v6DocExtension = FileUtil.getExtensionFromFileName(v6DocFileName);
      List<Conversion.V6PdmFileType.V6FileFormat> v6FileFormat = state.getContext().getGeneralSettings().getConversion().getV6PdmFileType().getV6FileFormat();
      // The extension must equal the configured format exactly. The loop does not break, so a
      // later format entry with the same extension overrides an earlier one.
      if(v6DocExtension != null && v6FileFormat != null){
        for (Conversion.V6PdmFileType.V6FileFormat format : v6FileFormat) {
          if(v6DocExtension.equals(format.getV6Format())){
            // get configuration settings
            try{
              pdmDocRelation = format.getMain().getPdmDocRelation();
              pdmDocType = format.getMain().getPdmDocType();
              pdmRefType = format.getMain().getPdmRefType();
            }catch(Exception e){
              LOG.error("failed to get pdm type for [" + v6DocExtension + "]");
            }
          }
        }
      }



      // All three mapping values must be non-empty; otherwise nothing is imported and null is
      // returned.
      if(!StringUtil.isNullOrEmpty(pdmDocRelation) && !StringUtil.isNullOrEmpty(pdmDocType) && !StringUtil.isNullOrEmpty(pdmRefType)){
        File docFile = new File(this.params.workDir, v6DocFileName);
        if(!docFile.exists()){
          LOG.error("Document file [" + docFile.getAbsolutePath() + "] not found.");
          return null;
        }


        try{
          IPdmModelObject docObject = null;
          String docXID = null;

          // get existing ID or create new one
          String familyID = null;
          String familyRevision = null;
          // The connector is closed after the family revision id and revision index are read from
          // the business object.
          try(I3DXConnector connector = Connector.get()) {
            String mappingContextName = Settings.admin().getEnovia().getMappingContextName();

            IEnoviaObject doc = connector.getBusinessObject(docID, defaults.getDefaultDocumentAttributeNames());

            familyID = connector.getFamilyRevisionId(doc.getDocumentVersion(), mappingContextName);
            familyRevision = doc.getDocumentRevIndex();
          }

          // Missing family data is only logged. The document is then treated as not found and a
          // new one may be created below.
          if (StringUtil.isNullOrEmpty(familyID) || StringUtil.isNullOrEmpty(familyRevision)) {
            LOG.error("document family data not found: [" + docID + "]");
          } else {
            // search for document by family ID, family revision
            docXID = adapter.getDocument().getExistingV6ExternalIDForFamilyInfo(familyID, familyRevision);
            if(!StringUtil.isNullOrEmpty(docXID)){
              String removedDocObid = adapter.getDocument().getPdmObidForXid(docXID);
              if(!StringUtil.isNullOrEmpty(removedDocObid))
                docObject = pdmSession.getModelObjectProxy(removedDocObid);
            }
          }

          // check last modification date
          boolean needUpdate = true;
          // With force set, needUpdate stays true. Otherwise it becomes false only when both dates
          // are known and equal to the millisecond; for example, 1000 ms against 1000 ms skips the
          // update.
          if(!force){
            // get stored date
            Date storedLastModDate = null;
            if(!StringUtil.isNullOrEmpty(docXID))
              storedLastModDate = adapter.getDocument().getV6LastModDateForXid(docXID);
            if(lastModDate != null && storedLastModDate != null){
              needUpdate = lastModDate.getTime() != storedLastModDate.getTime();
            }
          }

          // A skipped update returns the existing object at once, with no upload, status change or
          // database write.
          if(!needUpdate && docObject != null){
            LOG.info("skipping update of [" + docObject + "] by lastModDate");
            return docObject;
          }

          // check if document in folder already available
          if(docObject == null){
            // As a fallback, the first object in the target folder with the same name as the
            // family and the mapped PDM document type is reused.
            IPdmModelObject[] folderContent = PdmSystem.getInstance().getFolderContent(pdmSession, containerObject);
            if(folderContent != null && folderContent.length > 0){
              for (IPdmModelObject pdmModelObject : folderContent) {
                String docName = PdmSystem.getInstance().getObjectNameValue(pdmSession, pdmModelObject);
                String docType = PdmSystem.getInstance().getObjectTypeValue(pdmSession, pdmModelObject);
                if(docName != null && docName.equals(v6FamilyName)
                   && docType != null && docType.equals(pdmDocType)){
                  // use existing doc in folder
                  docObject = pdmModelObject;
                  report.importUseDatset(pdmSession, docObject);
                  break;
                }

              }
            }
          }

          // create document when no document is found by family information
          boolean statusAvailable = false;
          // A new document gets every export attribute as a string attribute plus VPLMtyp. These
          // attributes are used only to derive the document subtype.
          if(docObject == null){

            // prepare special attributes
            PdmNameValueSet pdmDatasetAttributes = new PdmNameValueSet();
            pdmDatasetAttributes.set("VPLMtyp", v6DocumentType, "string");
            if(docData.attributes != null){
              Set<String> attributeKeys = docData.attributes.keySet();
              for (String attrName : attributeKeys) {
                String attrValue = docData.attributes.get(attrName);
                pdmDatasetAttributes.set(attrName, attrValue, "string");
              }
            }

            // get subtype
            String pdmDocSubtype = PdmSystem.getInstance().getDocumentSubtype(pdmDocType,  v6DocExtension, pdmDatasetAttributes, null);   //get the VPLMtyp attribute (document subtype)


            // The revision id comes from the stored xpdm info first; the custom revision mapping
            // is consulted only when that yields nothing.
            revisionMappingHandler = context.getCustomization().getCustInstance(CustomRevisionMapping.class);
            String v6DocId = XtUtil.getDocumentRevisionFromXpdmInfo(context.getPdmSession(),
              context.getTransactionContext().getAdapter(),
                    familyID,
                    familyRevision);
            // new version not in pdm system
            if(StringUtil.isNullOrEmpty(v6DocId)){
              v6DocId = revisionMappingHandler.getDocumentRevisionID(pdmSession,null, // document XID
                      familyID, // family ID
                      familyRevision,  // family revision
                      v6FamilyName, // document name
                      pdmDocType,
                      pdmDocSubtype,
                      null);
            }

            // create document
            docObject = PdmSystem.getInstance().createDocument(
              pdmSession,
              v6FamilyName, // doc name
              pdmDocType, // pdm doc type
              pdmDocSubtype, // pdm doc subtype
              title, // doc title
              v6FamilyName, // description
              null, // additional attributes
              v6DocId
            );
            report.importCreateDocument(pdmSession, docObject);
            String msg = "Created " + PdmSystem.getInstance().getObjectStringValue(pdmSession, docObject);
            LOG.info(msg);
          }else{
            // update object
            if(title != null)
              PdmSystem.getInstance().setDescription(pdmSession, docObject, title);

            // check status
            String[] statusList = PdmSystem.getInstance().getReleaseStatusList(pdmSession, docObject);
            if(statusList != null && statusList.length != 0){
              statusAvailable = true;
              LOG.debug("found status for [" + docObject + "] skipping document update!");
            } else
              LOG.debug("no status found for [" + docObject + "]");
          }

          String pdmDocLabel = PdmSystem.getInstance().getObjectStringValue(pdmSession, docObject);

          // upload document
          if(!statusAvailable){
            // The file is copied into a "docTemp" directory next to the source file, which is
            // cleaned first. The copy gets the second file-list name, so that name is the one
            // uploaded. The flag for extension "txt" is passed to the upload.
            File tempDir = new File(docFile.getParentFile(), "docTemp");
            tempDir.mkdir();
            FileUtil.cleanDirectory(tempDir);
            File destFile = FileUtil.copyTo(docFile, tempDir, docFileName);
            PdmSystem.getInstance().upload(pdmSession, docObject, pdmRefType, destFile, v6DocExtension.equals("txt"), true, true);

            report.importUploadFiles(pdmSession, docObject, destFile.getName());
            String msg = "Upload File [" + destFile.getName() + "] to " + pdmDocLabel;
            // docFileSize stays null for an empty file, and that null is what gets stored.
            long fileSize = destFile.length();
            if(fileSize > 0)
              docFileSize = fileSize;
            LOG.info(msg);
            tempDir.delete();
            FileUtil.cleanDirectory(tempDir);
            // set maturity
            if(maturityMapping != null){
              String[] pdmMaturities = maturityMapping.getPDMStatusForV6Maturity(v6DocMaturity, pdmSession ,docObject);
              if(pdmMaturities != null && pdmMaturities.length > 0){
                for (String pdmMaturity : pdmMaturities) {
                  LOG.trace("working on status [" + pdmMaturity + "] for [" + pdmDocLabel + "]");
                  if(!StringUtil.isNullOrEmpty(pdmMaturity) && docObject != null && !PdmSystem.getInstance().isStatusAttachedToObject(pdmSession, docObject, pdmMaturity)){
                    LOG.info("set status [" + pdmMaturity + "] to [" + docObject + "]");
                    PdmSystem.getInstance().addStatusToModelObject(pdmSession, new IPdmModelObject[]{docObject}, pdmMaturity);
                    report.importSetStatus(pdmSession, docObject, pdmMaturity);
                  }
                }
              }
            }
          }else{
            LOG.info("Skipping document update for [" + pdmDocLabel + "].");
          }


          //////////////////////////////////////////////////////////
          // get document VaultedElement Id
          String docXid = docXID;

          // search for document by family ID, family revision
          if(StringUtil.isNullOrEmpty(docXid) && !StringUtil.isNullOrEmpty(familyID) && !StringUtil.isNullOrEmpty(familyRevision))
            docXid = adapter.getDocument().getExistingV6ExternalIDForFamilyInfo(familyID, familyRevision);

          // search for document by type, name, revision
          if(StringUtil.isNullOrEmpty(docXid))
            docXid = adapter.getDocument().getExistingV6ExternalIDForTNR(v6FamilyType, v6FamilyName, v6FamilyRevision);

          // search for document by name, revision
          if(StringUtil.isNullOrEmpty(docXid))
            docXid = adapter.getDocument().getExistingV6ExternalIDForNR(v6FamilyName, v6FamilyRevision);

          // not found, create new
          if(StringUtil.isNullOrEmpty(docXid)){
            docXid = UniqueIDGenerationUtil.generateXIDFromTNR(context.getTransactionContext(), v6FamilyType, v6FamilyName, v6FamilyRevision);
            LOG.debug("found no XID [" + familyID + "][" + familyRevision + "] [" + v6FamilyType + "][" + v6FamilyName + "][" + v6FamilyRevision + "] - generated new XID [" + docXid + "]");
          }

          //////////////////////////////////////////////////////////
          // get document attributes and store to database
          String doc_id = PdmSystem.getInstance().getDocumentIdValue(pdmSession, docObject);
          String doc_type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, docObject);
          String doc_subtype = PdmSystem.getInstance().getDocumentSubtypeValue(pdmSession, docObject);
          Date doc_createDate = null;
          // The stored creation date is taken from the PDM object's last-modification date.
          Calendar calDocCreateDate = PdmSystem.getInstance().getLastModDateObject(pdmSession, docObject);
          if(calDocCreateDate != null)
            doc_createDate = calDocCreateDate.getTime();

          // The revision index defaults to 0. A non-numeric family revision makes Short.parseShort
          // throw; the catch below handles it, so null is returned and nothing is stored. Example:
          // "3" becomes 3.
          short doc_revIndex = 0;
          if(!StringUtil.isNullOrEmpty(familyRevision))
            doc_revIndex = Short.parseShort(familyRevision);

          // The document record links the XID to the PDM uid and stores the source type, name,
          // revision, modification date and file size. An existence entry for the XID is stored
          // right after it.
          adapter.getDocument().storeDocument(
                  docXid, // XID
                  null,
                  null,
                  docObject.getUid(),
                  doc_id,
                  doc_type,
                  doc_subtype,
                  doc_createDate,
                  familyID,
                  doc_revIndex,
                  lastModDate,
                  docFileSize,
                  false,
                  v6FamilyType,
                  v6FamilyRevision,
                  null,
                  v6FamilyName,
                  docFileName, null);
          adapter.getExist().storeExistence(docXid, true, true, null, null);
          return docObject;
        }catch(Exception e){
          LOG.error(e.getMessage());
        }
      }
    }
    return null;
  }

  /**
   * Does nothing when the folder or the list is null, which covers children whose PDM folder could
   * not be resolved.
   */
  private void setFolderContent(IPdmSession pdmSession, IPdmModelObject pdmFolder, List<IPdmModelObject> content) throws PdmException {
    if(pdmFolder != null && content != null){
      PdmSystem.getInstance().setContentToFolder(pdmSession, pdmFolder, content);
    }
  }

  /**
   * Finds an already imported design by name and revision through the product table: XID, then PDM
   * OBID, then proxy. It returns null when either value is empty or any lookup finds nothing.
   */
  private IPdmModelObject findDesign(IPdmSession pdmSession, DBAdapter adapter, TSI3DXBatchFolderExportTaskResult.EnoviaDesign enoviaDesign) {
    IPdmModelObject modelObject = null;

    if(!StringUtil.isNullOrEmpty(enoviaDesign.designName) && !StringUtil.isNullOrEmpty(enoviaDesign.designRevision)) {
      String xidForDesign = adapter.getProduct().getExistingV6XidForV6Info(enoviaDesign.designName, enoviaDesign.designRevision);
      if(!StringUtil.isNullOrEmpty(xidForDesign)){
        String obidForDesign = adapter.getProduct().getPdmObidForXid(xidForDesign);
        if(!StringUtil.isNullOrEmpty(obidForDesign)){
          modelObject = pdmSession.getModelObjectProxy(obidForDesign);
        }
      }
    }
    return modelObject;
  }

  /**
   * Resolution order is: the stored PDM OBID when exactly one mapping row resolves to a folder;
   * otherwise the first folder of type "Folder" with this name; otherwise a newly created one.
   * Example: two stored rows are ignored and the name search runs.
   */
  private IPdmModelObject createOrFindFolder(IPdmSession pdmSession, String folderName, Folder.FolderData[] datas) throws PdmException {
    /// create root folder in pdm system
    IPdmModelObject pdmFolder = null;

    // if a folder id is present try to get this folder
    boolean searchForFolder = true;
    if(datas != null && datas.length == 1){
      IPdmModelObject folder = PdmSystem.getInstance().getFolder(pdmSession, datas[0].pdmOBID);
      if(folder != null){
        pdmFolder = folder;
        searchForFolder = false;
      }
    }


    // check if folder exits
    String pdmFolderType = "Folder";
    if(searchForFolder && pdmFolder == null){
      IPdmModelObject[] foundFolder = PdmSystem.getInstance().findFolder(pdmSession, folderName, pdmFolderType, "");
      if(foundFolder != null && foundFolder.length > 0){
        pdmFolder = foundFolder[0];
      }else{
        // no folder found -> create new one
        pdmFolder = PdmSystem.getInstance().createFolder(pdmSession, folderName, pdmFolderType, "");
      }
    }
    return pdmFolder;
  }

  /**
   * Inputs for the service. folderStructure is required; workDir must exist for documents to be
   * imported; force disables the modification-date skip.
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {

    public TSI3DXBatchFolderExportTaskResult folderStructure;
    public String entryPoint;
    public File workDir;
    public boolean force;
  }

  /**
   * Status holder returned by doFolderImportToPdm, with a String result type.
   */
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

    public ServiceStatus(Activity activity, String activityId, OperationContext context, Report report) {
      super(activity, activityId, context, report);
    }

  }

  /**
   * Private failure type. Because it extends XciException, doFolderImportToPdm's handler logs only
   * its message.
   */
  private static class ImportFolderToPdmException extends XciException {

    public ImportFolderToPdmException(String message) {
      super(message);
    }

    public ImportFolderToPdmException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
