package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.settings.admin.TcICCompatibilityInfo;
import com.caltelix.xci.settings.general.Aras;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.xtconversion.XtInstanceInfos.InstanceInfo;
import com.caltelix.xci.xtgw.xtconversion.XtInstanceInfos.StackingInfo;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtConverter {

  private final XtValidationResult validation;

  private final XpdmPdmObjectMap xpdmTcMopMap;

  private final List<String> itemRevUidsWithGeoOrDrawing = new ArrayList<>();

  private final IPdmSession session;

  private final XpdmXml sourceXpdmXml;

  private final Report report;

  private final XtConverterContext context;

  private final List<String> processedIds;

  private final Set<IPdmModelObject> createdObjects = new HashSet<>();

  private static final Logger LOG = LogManager.getLogger(XtConverter.class);

  /**
   * Stores the V6 family metadata of every fastener into the V6 fastener table; the family index
   * is narrowed to a short, so values outside the short range wrap.
   */
  private void processFastenerMetaUpdateMulti(XtFastenerInfos xtFastenerInfos) {
    final String FUNCTION = "XtConverter.processFastenerMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      final com.caltelix.xci.db.xciDB1.table.Fastener v6FastenerTable =
          context.getCachedDBAdapter().getV6Fastener();
      for (XtFastenerInfos.XtFastenerInfo fastenerPropertyInfo :
          xtFastenerInfos.getFastenerInfoList()) {
        v6FastenerTable.storeFamilyInfosFromV6(
            fastenerPropertyInfo.v6XID,
            fastenerPropertyInfo.v6ExternalId,
            fastenerPropertyInfo.v6Type,
            fastenerPropertyInfo.v6Name,
            fastenerPropertyInfo.v6MinorRevision,
            fastenerPropertyInfo.v6RevisionName,
            fastenerPropertyInfo.v6Family,
            fastenerPropertyInfo.v6FamilyIndex.shortValue(),
            fastenerPropertyInfo.v6LastModDate,
            fastenerPropertyInfo.v6FastenerType,
            fastenerPropertyInfo.v6FastenerDiameter,
            fastenerPropertyInfo.v6FastenerThickness,
            fastenerPropertyInfo.v6FastenerHeight);
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }

  /** Collects the metadata updates of a product into the reference infos. */
  private void prepareProductMetaUpdateMulti(Product product, XtReferenceInfos xtReferenceInfos)
      throws ImportPdmException, PdmException {
    final String FUNCTION = "XtConverter.prepareProductMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      // May be null when no revision is mapped for the product; the report calls above still
      // receive that null.
      IPdmModelObject itemRev = xpdmTcMopMap.getRevision(session, product.getInternalId());

      // mark xpdm mastered items in report and skip them from processing
      if (validation.isXpdmMastered(product)) {
        report.importUseItem(session, itemRev);
        LOG.debug("skipping xpdm mastered " + product);
        return;
      }

      if (validation.isXpdmOriginated(product) == true) {
        report.importSkipItemUpdate(session, itemRev);
        LOG.debug("skipping xpdm mastered " + product);
        return;
      }

      if (validation.isSkipped(product) == true) {
        report.importSkipItemUpdate(session, itemRev);
        LOG.debug("skipping metadata update on " + product);
        return;
      }

      // Products already handled earlier in this import are not updated again.
      if (processedIds.contains(product.getInternalId()) == true) {
        report.importSkipItemUpdate(session, itemRev);
        LOG.debug("skipping ProductMetaUpdate for processed " + product);
        return;
      }

      /* Only proceed if the revision exists */
      if ((itemRev != null)) {

        updateItemRevsionProperties(itemRev, product, true, xtReferenceInfos);

        updateCustomFormProperties(itemRev, product, true, xtReferenceInfos);

        // workaround for TcIC Compatibility
        // check if we also need to create a structure of product
        if (product.is3DPart() == false
            && (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER)) {
          TcICCompatibilityInfo tcICSettings =
              context.getAdminSettings().getTeamcenter().getTcICCompatibility();
          if ((tcICSettings != null) && (tcICSettings.isEnabled() == true)) {
            LOG.debug("creating BOM View revision on product for TcIC");

            String structureElementReferenceType =
                PdmSystem.getInstance().getStructureElementType(session);
            IPdmModelObject[] structureReferenceElements =
                PdmSystem.getInstance()
                    .getStructureElements(session, itemRev, structureElementReferenceType);
            // A revision that already has a structure element needs no empty one.
            if (structureReferenceElements == null || structureReferenceElements.length == 0) {
              // Only revisions created during this import get an empty structure requested; a
              // pre-existing revision without structure is left as is, since an empty structure
              // there may have been intentional.
              if (createdObjects.contains(itemRev)) {
                // if the object existed before, do not recreate the bvr,
                // because might be that bvr was created but empty, which is ok!
                xtReferenceInfos.addCreateEmptyBvrInfo(itemRev);
              }
            }
          }
        }
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }

  /** Writes the collected properties and forms and creates requested empty structures. */
  private void processProductMetaUpdateMulti(XtReferenceInfos xtReferenceInfos)
      throws ImportPdmException, PdmException {

    final String FUNCTION = "XtConverter.processProductMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      IPdmModelObject[] referenceMopArray = xtReferenceInfos.getReferenceInfoReferenceMopArray();
      String[][] propertiesNameArray = xtReferenceInfos.getReferenceInfoPropNamesArray();
      String[][][] propertiesAllValuesArray = xtReferenceInfos.getReferenceInfoPropValuesArray();
      {
        for (int i = 0; i < referenceMopArray.length; i++) {
          try {
            PdmSystem.getInstance()
                .setProperties(
                    session, referenceMopArray[i], propertiesNameArray[i], propertiesAllValuesArray[i]);

            report.importUpdatedItem(session, referenceMopArray[i]);

            // Besides writing the properties, each updated revision is registered as related to
            // its V6 object and its V6 to PDM revision mapping is refreshed.
            String v6UID = xtReferenceInfos.getV6UniqueId(referenceMopArray[i]);
            context.addRelatedObjects(v6UID);
            String v6FAMILY = xtReferenceInfos.getV6Family(referenceMopArray[i]);
            int v6FAMILYINDEX = xtReferenceInfos.getV6FamilyIndex(referenceMopArray[i]);
            String v6EXID = xtReferenceInfos.getV6ExternalId(referenceMopArray[i]);
            String v6REVNAME = xtReferenceInfos.getV6RevisionName(referenceMopArray[i]);
            String v6LASTMODDATE = xtReferenceInfos.getV6LastModificationDate(referenceMopArray[i]);
            String v6TYPE = xtReferenceInfos.getV6Type(referenceMopArray[i]);
            String v6MINORREV = xtReferenceInfos.getV6MinorRevision(referenceMopArray[i]);
            RevisionConversionUtil.updateMappingV6Pdm(context.getCachedDBAdapter(),
                context.getCustomization(), session,
                referenceMopArray[i],v6FAMILY,
                v6FAMILYINDEX,v6UID,v6EXID,v6REVNAME,v6LASTMODDATE,v6TYPE,v6MINORREV);
          } catch (PdmException e) {
            // The first failing object stops the loop; objects processed before it keep their new
            // properties.
            throw new ImportPdmException(
                "Set Properties failed for " + referenceMopArray[i] + " :" + e.getMessage(), e);
          }
        }
      }
      {

        IPdmModelObject[] createParentObject = xtReferenceInfos.getFormCreateInfoParentMopArray();
        String[] createFormName = xtReferenceInfos.getFormCreateInfoFormName();
        String[] createFormType = xtReferenceInfos.getFormCreateInfoFormType();
        Map<String, String>[] createValueMap = xtReferenceInfos.getFormCreateInfoAttribute();
        String[] createRelationName = xtReferenceInfos.getFormCreateInfoRelationType();

        IPdmModelObject[] updateParentObject = xtReferenceInfos.getFormUpdateInfoParentMopArray();
        IPdmModelObject[] formMOPArray = xtReferenceInfos.getFormUpdateInfoFormArray();
        Map<String, String>[] updateValueMap = xtReferenceInfos.getFormUpdateInfoAttribute();

        // Create requests fill the first part of the array and update requests follow, offset by
        // the number of creates.
        DataObjectInfo[] dataObjects =
            new DataObjectInfo[createParentObject.length + formMOPArray.length];
        for (int i = 0; i < createParentObject.length; i++) {
          dataObjects[i] =
              DataObjectInfo.getCreateFormInfo(
                  createParentObject[i],
                  createFormName[i],
                  createFormType[i],
                  createValueMap[i],
                  createRelationName[i]);
          // The parent uid is used as client id so each created form can be tied back to its
          // parent in the result loop; this assumes at most one form creation per parent,
          // otherwise results would be attributed to the first matching parent.
          dataObjects[i].clientId = createParentObject[i].getUid();
        }
        for (int i = 0; i < formMOPArray.length; i++) {
          dataObjects[i + createParentObject.length] =
              DataObjectInfo.getUpdateFormInfo(formMOPArray[i], updateValueMap[i]);
        }

        CreateDataObjectsOutput[] results;
        results = PdmSystem.getInstance().createOrUpdateDataObjects(session, dataObjects);
        for (CreateDataObjectsOutput result : results) {
          String clientId = result.clientId;
          IPdmModelObject dataObject = result.dataObject;
          boolean found = false;
          // An output is first matched against the forms being updated by object identity; only if
          // none matches is it treated as a created form, found by the client id set from the
          // parent uid above.
          for (int index = 0; index < formMOPArray.length; index++) {
            if (formMOPArray[index].equals(dataObject)) {
              report.importUpdateItemForm(session, updateParentObject[index], formMOPArray[index]);
              found = true;
            }
          }
          for (int index = 0; found == false && index < createParentObject.length; index++) {
            if (createParentObject[index].getUid().equals(clientId)) {
              report.importCreateItemForm(session, createParentObject[index], dataObject);
              found = true;
            }
          }
          // Any result that matches neither an updated form nor a created form's parent aborts the
          // whole import, so partial results are not silently reported.
          if (found == false) {
            String msg = "Update/CreateForm failed for [" + clientId + "]";
            LOG.error(msg);
            throw new ImportPdmException(msg);
          }
        }
      }
      // workaround for TcIC compatibility: create empty structure on itemRevisions if requested
      if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
        IPdmModelObject[] tcItemRevs = xtReferenceInfos.getCreateEmptyBvrInfoItemRevArray();

        if (tcItemRevs != null && tcItemRevs.length > 0) {

          final String structureElementType =
              PdmSystem.getInstance().getStructureElementType(session);

          for (IPdmModelObject itemRev : tcItemRevs) {
            try {
              // An item revision that received a geometry or drawing file never gets an empty
              // structure, even when one was requested for TcIC compatibility.
              if (itemRevUidsWithGeoOrDrawing.contains(itemRev.getUid())) {
                // do not create a BVR when a 3D geo is added
                LOG.debug(
                    "ignoring bvr create request for "
                        + itemRev.toString()
                        + " because a geometry/drawing file was detected.");
              } else {
                final IPdmModelObject instanceMOP = PdmSystem.getInstance()
                    .createEmptyStructureElement(session, itemRev, structureElementType);
                // Remembering the new structure element lets later steps tell it apart from
                // elements that existed before this import.
                createdObjects.add(instanceMOP);
              }
            } catch (PdmException e) {
              LOG.error(() -> e.getMessage());
              throw new ImportPdmException(e.getMessage(), e);
            }
          }
        }
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }

  /** Handles special cases where the instanceNames are not or wrongly set on V6 side */
  private void handleInstanceNames(
      InstanceInfo[] instanceInfos, String parentPid, String parentRid) {
    for (InstanceInfo info : instanceInfos) {
      // Only infos without an explicit new name are checked; a name already set by the caller
      // wins.
      if (StringUtil.isNullOrEmpty(info.newInstId)) {

        final String changedInstName =
            context
                .getCachedDBAdapter()
                .getProductInstance()
                .getChangedInstName(parentPid, parentRid, info.instId, info.v6OrderId);
        // if the names or the instance positions have changed in V6,
        // we have to update the instanceName in PLM
        if (changedInstName != null && !changedInstName.equals(info.instId)) {
          info.newInstId = changedInstName;
        }
      }
    }
  }

  /** Creates or updates the not yet handled child relations of each parent. */
  private void processProductInstMetaUpdateMulti(XtInstanceInfos xtInstanceInfos)
      throws ImportPdmException, PdmException {
    final String FUNCTION = "XtConverter.processProductInstMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      final String structureElementType = PdmSystem.getInstance().getStructureElementType(session);

      for (IPdmModelObject mopParent : xtInstanceInfos.getParents()) {

        String parentUID = mopParent.getUid();
        String parentPid = PdmSystem.getInstance().getPartIdValue(session, mopParent);
        String parentRid = PdmSystem.getInstance().getRevisionIdValue(session, mopParent);

        /* Special Case: If user changed the Instance Ids in the product structure (without removing the old ones) and then was using rename
         * all changed instanceIdentifiers are wrong and an attempt is made to assign a used instanceIdentifier in PLM. So we need to correct the instanceIdentifier
         */
        handleInstanceNames(
            xtInstanceInfos.getAllInstanceInfos(mopParent), parentPid, parentRid);
        InstanceInfo[] parentsUnhandledchildRevArray =
            xtInstanceInfos.getUnhandledInstanceInfos(mopParent);
        if (parentsUnhandledchildRevArray.length > 0) {

          try {
            List<PdmCreateInstanceInput> createInputs = new ArrayList<>();
            for (InstanceInfo info : parentsUnhandledchildRevArray) {
              String ownerID = info.ownerInternalId;
              Product owner = sourceXpdmXml.get(Product.class, ownerID);
              String ownerFamily = owner.getRevisionFamilyId();
              boolean isInstanceNameEqualToPDMStableRelationName = context
                  .getCachedDBAdapter().getProductInstance()
                  .isInstanceNameEqualToPDMStableRelationName(
                      info.v6ExternalInstId, info.instId, ownerFamily);
              PdmCreateInstanceInput input = new PdmCreateInstanceInput(info.childMop,
                  info.instId, info.newInstId, info.trafo,
                  isInstanceNameEqualToPDMStableRelationName, info.createType,
                  info.customInstanceAttributes);
              createInputs.add(input);
            }

            // Create Relations
            List<PdmCreateInstanceOutput> outputs =
                PdmSystem.getInstance()
                    .getCreationService(session)
                    .createOrUpdateRelations(mopParent, createInputs,
                        structureElementType);

            // Outputs are read by position, so this relies on the creation service returning one
            // output per input in the same order as createInputs, which was built from this same
            // array.
            for (int createIterator = 0; createIterator < parentsUnhandledchildRevArray.length;
                createIterator++) {
              InstanceInfo instanceInfo = parentsUnhandledchildRevArray[createIterator];
              instanceInfo.childOccThreadMop =
                  outputs.get(createIterator).occThread;

              String childUid = instanceInfo.childMop.getUid();
              String childPid =
                  PdmSystem.getInstance().getPartIdValue(session, instanceInfo.childMop);
              String childRid =
                  PdmSystem.getInstance().getRevisionIdValue(session, instanceInfo.childMop);

              Product ownerProduct =
                  sourceXpdmXml.get(Product.class, parentsUnhandledchildRevArray[createIterator].ownerInternalId);
              String ownerRevFamilyId = null;
              int ownerRevIndex = 1;
              if (ownerProduct != null) {
                ownerRevFamilyId = ownerProduct.getRevisionFamilyId();
                ownerRevIndex = Integer.parseInt(ownerProduct.getRevisionIndex());
              }

              Product childProduct =sourceXpdmXml.get(Product.class, parentsUnhandledchildRevArray[createIterator].childInternalId);
              String childRevFamilyId = null;
              int childRevIndex = 1;
              if (childProduct != null) {
                childRevFamilyId = childProduct.getRevisionFamilyId();
                childRevIndex = Integer.parseInt(childProduct.getRevisionIndex());
              }

              // write to pdm
              String instId = parentsUnhandledchildRevArray[createIterator].instId;
              if (!StringUtil.isNullOrEmpty(parentsUnhandledchildRevArray[createIterator].newInstId)) {
                instId = parentsUnhandledchildRevArray[createIterator].newInstId;
              }
              context
                  .getCachedDBAdapter()
                  .getProductInstance()
                  .storeRelationInfoFromV6(
                      parentPid,
                      parentRid,
                      parentUID,
                      childPid,
                      childRid,
                      childUid,
                      instId,
                      instanceInfo.childOccThreadMop.getUid(),
                      parentsUnhandledchildRevArray[createIterator].v6ExternalInstId,
                      parentsUnhandledchildRevArray[createIterator].v6LastModDate,
                      ownerRevFamilyId,
                      ownerRevIndex,
                      parentsUnhandledchildRevArray[createIterator].v6RelationType,
                      parentsUnhandledchildRevArray[createIterator].instId,
                      childRevFamilyId,
                      childRevIndex,
                      parentsUnhandledchildRevArray[createIterator].v6OrderId);

              if (instanceInfo.isFastenerInst) {
                // also write fastener info
                context
                    .getCachedDBAdapter()
                    .getFastenerInstance()
                    .storeRelationInfoFromV6(
                        instanceInfo.v6FastenerInstXid,
                        instanceInfo.v6FastenerInstLastModDate,
                        instanceInfo.v6FastenerInstExternalId,
                        instanceInfo.v6FastenerInstFastenerXid);
              }

              if (outputs.get(createIterator).modifyAction == PdmCreateInstanceOutput.ModifyAction.CREATE) {
                report.importCreateRelation(
                    session,
                    mopParent,
                    instanceInfo.childMop,
                    instanceInfo.newInstId == null
                        ? parentsUnhandledchildRevArray[createIterator].instId
                        : instanceInfo.newInstId);
              } else {
                report.importUpdateRelation(
                    session,
                    mopParent,
                    instanceInfo.childMop,
                    instanceInfo.newInstId == null
                        ? parentsUnhandledchildRevArray[createIterator].instId
                        : instanceInfo.newInstId);
              }
              // Marking the info as handled keeps a later pass over getUnhandledInstanceInfos from
              // creating the same relation a second time.
              parentsUnhandledchildRevArray[createIterator].isHandled = true;
            }

            // check for cad structure creation
            boolean isCadStructureImportEnabled;
            if (context.getGeneralSettings().getAras() != null && context
                .getGeneralSettings().getAras()
                .getCADStructureImport() != null) {
              isCadStructureImportEnabled = context.getGeneralSettings()
                  .getAras().getCADStructureImport()
                  .isEnabled();
            } else {
              // Without Aras settings, or without a CAD structure import section, the shipped
              // default decides.
              isCadStructureImportEnabled = Aras.CADStructureImport.DEFAULT_ENABLED.booleanValue();
            }
            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS
                && isCadStructureImportEnabled == true) {
              // The same inputs are sent a second time as "CAD Instance" relations, so on Aras
              // with CAD structure import enabled every child gets both a structure relation and a
              // CAD relation; only the first pass is recorded in the database.
              List<PdmCreateInstanceOutput> outputs2 =
                  PdmSystem.getInstance().getCreationService(session)
                      .createOrUpdateRelations(mopParent, createInputs,
                          "CAD Instance");

              for (int createIterator = 0; createIterator < outputs2.size(); createIterator++) {
                if (outputs2.get(createIterator).modifyAction == PdmCreateInstanceOutput.ModifyAction.CREATE) {
                  report.importCreateRelation(
                      session, outputs2.get(createIterator).getParent(),
                      outputs2.get(createIterator).getChild(),
                      outputs2.get(createIterator).getInstId());
                } else {
                  report.importUpdateRelation(
                      session, outputs2.get(createIterator).getParent(),
                      outputs2.get(createIterator).getChild(),
                      outputs2.get(createIterator).getInstId());
                }
              }

            }

          } catch (PdmException e) {
            String msg = "create/update child relation failed for parent [" + mopParent + "] " + e.getMessage();
            throw new ImportPdmException(msg, e);
          }
        }
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }

  private void processFastenerInstMetaUpdateMulti(XtInstanceInfos xtInstanceInfos)
      throws ImportPdmException, PdmException {
    final String FUNCTION = "XtConverter.processFastenerInstMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      final StackingInfo[] stackingInfoArray = xtInstanceInfos.getStackingInfos();

      if (LOG.isDebugEnabled()) {
        LOG.debug("stackingInfo");
        for (StackingInfo info : stackingInfoArray) {
          LOG.debug(info);
        }
      }
      // An empty stacking list ends the method before any PDM access.
      if (stackingInfoArray.length == 0) {
        // nothing to do here.
        return;
      }

      // map from the owning product of the fastener instance to its stacking infos
      final MultiHashMap<Product, StackingInfo> parentMap = new MultiHashMap<>();

      // Stacking infos are grouped by the product owning the fastener instance so all definitions
      // of one fastener are stored in a single call; fasteners absent from the source document are
      // dropped.
      for (StackingInfo info : stackingInfoArray) {
        final Product fastener = sourceXpdmXml.get(Product.class, info.fastenerInst.getOwned());
        if (fastener == null) {
          continue;
        }

        parentMap.addValue(fastener, info);
      }

      for (Product fastener : parentMap.keySet()) {
        final IPdmModelObject fastenerObject =
            xpdmTcMopMap.getRevision(session, fastener.getInternalId());
        // Fasteners with no mapped PDM revision get no manufacturing info.
        if (fastenerObject == null) {
          continue;
        }

        final List<FastenerDefinition> definitions = new ArrayList<>();
        // determine ids of the owning product
        final String fastenerPid = PdmSystem.getInstance().getPartIdValue(session, fastenerObject);
        final String fastenerRid =
            PdmSystem.getInstance().getRevisionIdValue(session, fastenerObject);

        for (StackingInfo info : parentMap.get(fastener)) {
          final FastenerDefinition definition = new FastenerDefinition();
          definition.fastenerInst = new FastenerDefinition.InstRef();
          definition.fastenerInst.parentId = fastenerPid;
          definition.fastenerInst.parentRevision = fastenerRid;
          definition.fastenerInst.instId = info.fastenerInst.getId();

          for (ProductInst stackingInst : info.stackingProductInstanceArray) {
            final Product stackingProduct =
                sourceXpdmXml.get(Product.class, stackingInst.getOwned());
            final IPdmModelObject stackingObject =
                xpdmTcMopMap.getRevision(session, stackingProduct.getInternalId());
            if (stackingObject == null) {
              continue;
            }

            final FastenerDefinition.InstRef stackingRef = new FastenerDefinition.InstRef();
            stackingRef.parentId = PdmSystem.getInstance().getPartIdValue(session, stackingObject);
            stackingRef.parentRevision =
                PdmSystem.getInstance().getRevisionIdValue(session, stackingObject);
            stackingRef.instId = stackingInst.getId();
            definition.stackings.add(stackingRef);
          }

          definitions.add(definition);
        }

        // Called once per fastener product with all of its instance definitions, including ones
        // whose stacking list ended up empty.
        PdmSystem.getInstance().storeManufacturingInfo(session, fastenerObject, definitions);
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }
}
