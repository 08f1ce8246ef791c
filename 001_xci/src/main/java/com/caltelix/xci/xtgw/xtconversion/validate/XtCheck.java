/*
 * Decides, for each kind of object in an XPDM exchange (product, fastener, fastener instance,
 * product instance, file and file instance), whether it may be imported into the PDM system and
 * how, and returns a state object holding a StateList value plus the PDM objects found on the way.
 * Each evaluator builds the object's external id with UniqueIDGenerationUtil and reads the mapping
 * rows for it through the transaction context's database adapter. It then checks, in a fixed
 * order, who controls the object, whether it is unchanged since the last import, whether its
 * attribute lengths fit, and whether PDM allows writing via isModifiable. The instance and file
 * evaluators read the mastered, originated and released-skip flags of an XtProductState, such as
 * one returned by getPdmProductState, and resolve parent revisions through an XpdmPdmObjectMap.
 * All evaluators share the session, the customization handlers and the flags fixed in the
 * constructor.
 */
package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomFunctions;
import com.caltelix.xci.customization.CustomPartNumberMapping;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.GenerateUniqueIdException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.TDXExportModeType;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.settings.general.UnknownDocumentTypeStrategyType;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.xpdmxml.DBProduct;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xtconversion.XpdmPdmObjectMap;
import com.caltelix.xci.xtgw.xtconversion.XtUtil;
import com.caltelix.xci.xtgw.xtconversion.validate.tests.CustomPdmImportAttributeLengthTester;
import com.caltelix.xci.xtgw.xtconversion.validate.tests.StandardPdmImportAttributeLengthTester;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every field is final and set once in the constructor, so an instance keeps no per-call state and
 * its evaluators can be called in any order and repeatedly within one operation.
 */
class XtCheck
{
  private static final Logger LOG = LogManager.getLogger(XtCheck.class);
  /**
   * Log prefixes; STATE_FOR is used in the finally block of every evaluator, so the final state is
   * logged on each exit path, including the early returns.
   */
  private static final String STATE_FOR = "state for ";
  private static final String EVALUATING_STATE_FOR = "evaluating state for ";
  
  
  /**
   * The context supplies the database adapter through its transaction context, the general
   * settings and the customization; the session, taken from it once, is passed to every PdmSystem
   * call below.
   */
  private final OperationContext context;
  private final IPdmSession pdmSession;
  private final CustomPartNumberMapping partNumberMappingHandler;
  private final CustomFunctions functionHandler;
  private final CustomRevisionMapping revisionMappingHandler;
  /**
   * When true, the timestamp and child-hash comparisons can no longer yield SKIP_NOT_MODIFIED, so
   * unchanged objects are evaluated again; the file evaluator's SKIP_NOT_MODIFIED for a missing
   * file reference in "IgnoreExistingNotProvided" mode is not affected by it.
   */
  private final boolean bDisableSkipNotModified;
  /**
   * When true, item revisions and documents that carry a release status are still checked for
   * update instead of getting SKIP_RELEASE_STATUS_UPDATE.
   */
  private final boolean bOverwriteReleased;
  /**
   * Chooses the fallback part number lookup in getPdmProductState: by the V6 part id when true, by
   * the revision family id otherwise.
   */
  private final boolean useStepxExport;
  
  XtCheck(OperationContext context, boolean disableSkipNotModified, boolean bOverwriteReleased) throws PdmException
  {
    this.context = context;
    this.pdmSession = context.getPdmSession();
    this.partNumberMappingHandler = context.getCustomization().getCustInstance(CustomPartNumberMapping.class);
    this.functionHandler = context.getCustomization().getCustInstance(CustomFunctions.class);
    this.revisionMappingHandler = context.getCustomization().getCustInstance(CustomRevisionMapping.class);
    this.bDisableSkipNotModified = disableSkipNotModified;
    this.bOverwriteReleased = bOverwriteReleased;
    // The comparison is written as EXPORT_STEPX.equals(...), so a null export mode in the admin
    // settings simply gives false.
    this.useStepxExport = TDXExportModeType.EXPORT_STEPX.equals(context.getAdminSettings().getAdministration().getTDXExportMode());
  }
  
  /*
  +-------------------------------------------------
  | COMPLEXTYPE PRODUCT
  +-------------------------------------------------
   */
  XtProductState getPdmProductState(Product product) throws PdmException
  {
    // Works in stages and returns at the first decisive one: control owner and originator,
    // unchanged timestamp and child hash, attribute lengths, part lookup by number, revision
    // lookup, then release status, write access, custom forms and the database mapping. The state
    // starts as UNKNOWN, and in the mapped-product branch UNKNOWN is also the value that lets
    // evaluation fall through to the later stages.
    Tasklogger.startFunction("getPdmProductState");
    // UNKNOWN is tested below after the 1way checks: any other value there ends the evaluation
    // early.
    XtProductState pdmProductState = new XtProductState(XtProductState.StateList.UNKNOWN);
    try
    {
      // The check has following logic:
      // - based on the external id of the product a 3DX Item can be seen as already imported, means a 1way of the object happened
      // - else it has to search for the same Part (check based on Part#) / same family - same name is not counted as search criteria by default
      //   - if a Part found, this part should be updated, else it should be created
      if (LOG.isDebugEnabled())
        LOG.debug("evaluating state for " + product);

      // get external ID from 3DX imported part
      String xid = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), product);
      // If no external id can be built, GenerateUniqueIdException leaves the try block and the
      // catch at the end reports UIDEXTERNAL_NOTDEFINED.
      if (LOG.isDebugEnabled())
        LOG.debug("trying to get object from xid [" + xid + "]");

      /*
      +-------------------------------------------------
      | Try to get 3DX-imported pdmRevisionOBID from DB
      +-------------------------------------------------
       */
      com.caltelix.xci.db.xciDB1.table.Product.ProductData product3DX = context.getTransactionContext().getAdapter().getProduct().get(xid /* search key */)[0]; // returns only one entry
      // Both lookups read the first element of the returned array, and the code treats a null
      // element as no row for this xid; the product row carries the PDM mapping and the Exist row
      // carries owner and orig.
      Exist.ExistData productExist = context.getTransactionContext().getAdapter().getExist().get(xid /* search key */)[0]; // returns only one entry

      // Only products that already have a mapping row go through the control, originator and
      // not-modified checks; unmapped products go straight to the attribute length tests.
      if (product3DX != null)
      {
        // The proxy is stored on the state only when it is a revision type; the local variable
        // keeps it either way and is tested for null further down.
        IPdmModelObject pdmItemRev = pdmSession.getModelObjectProxy(product3DX.pdmRevisionOBID);
        if (PdmSystem.getInstance().isRevisionType(pdmSession, pdmItemRev))
        {
          pdmProductState.setItemRev(pdmItemRev);
        }

        // Precedence: an explicit "V6" location wins, then "XPDM", both compared
        // case-insensitively; next an empty product id with a non-empty xid counts as XPDM
        // mastered, then an Exist row whose owner is PDM; anything else is not mastered. For
        // example, location "xpdm" gives mastered, while a null location with id "" and a
        // non-empty xid also gives mastered through the third rule.
        boolean bIsXpdmMastered;
        if ("V6".equalsIgnoreCase(product.getUniqueId().getLocationOfControl())) // if "V6/ElementInfo" -> 3DX mastered
        {
          bIsXpdmMastered = false;
          if (LOG.isDebugEnabled())
            LOG.debug("locationOfControl 3DEXPERIENCE for " + product);
        }
        else if ("XPDM".equalsIgnoreCase(product.getUniqueId().getLocationOfControl())) //  if "XPDM/ElementInfo" -> PDM mastered
        {
          bIsXpdmMastered = true;
          if (LOG.isDebugEnabled())
            LOG.debug("locationOfControl  XPDM for " + product);
        }
        else if (StringUtil.isNullOrEmpty(product.getId()) && !StringUtil.isNullOrEmpty(xid)) // to cover old style extension PDM1
        {
          bIsXpdmMastered = true;
          if (LOG.isDebugEnabled())
            LOG.debug("locationOfControl XPDM from old style for " + product);
        }
        else if (productExist != null && Exist.Owner.PDM.equals(productExist.owner))
        {
          bIsXpdmMastered = true;
          if (LOG.isDebugEnabled())
            LOG.debug("locationOfControl XPDM from DB for " + product);
        }
        else
        {
          bIsXpdmMastered = false;
          if (LOG.isDebugEnabled())
            LOG.debug("locationOfControl 3DEXPERIENCE for " + product);
        }

        if (bIsXpdmMastered) // if locationOfControl is XPDM -> skip
        {
          // The mastered flag is what getPdmProductInstState and getPdmFileInstState read to skip
          // this product's children, so it must be set along with the state.
          pdmProductState.setXpdmMastered();
          pdmProductState.setState(XtProductState.StateList.SKIP_XPDM_MASTERED);
          if (LOG.isDebugEnabled())
            LOG.debug("returning state " + pdmProductState);
          return pdmProductState;
        }
        else // check if xpdm object is originated
        {
          // Without PDM settings a freshly constructed OverwriteOriginal is used, and its own
          // isEnabled then decides the originated check.
          Pdm.OverwriteOriginal overwriteOriginal = (Settings.general().getPdm() != null)
                  ? Settings.general().getPdm().getOverwriteOriginal() : new Pdm.OverwriteOriginal();

          // An object originated in PDM is skipped only while overwriting originals is disabled;
          // with it enabled, the product continues to the change checks like any other mapped
          // product.
          if (productExist != null && Exist.Owner.PDM.equals(productExist.orig) && overwriteOriginal != null && !overwriteOriginal.isEnabled())
          {
            pdmProductState.setXpdmOriginated();
            pdmProductState.setState(XtProductState.StateList.SKIP_XPDM_ORIGINATED);
            if (LOG.isDebugEnabled())
              LOG.debug("returning state " + pdmProductState);
            return pdmProductState;
          }

          // Part already exists, so check if Part must be updated - if Part isn't already imported as Item Rev
          // check if we have an updated structure
          String xpdmHash = XpdmXmlUtil.getXpdmChildHash(product);

          // The child hash stored for the xid is compared with one computed from the current
          // product; when nothing is stored, equals yields false and the structure counts as
          // changed, which keeps the product from being skipped even if its timestamp matches.
          boolean bStructureChanged = false;
          String hashFromDb = context.getTransactionContext().getAdapter().getProduct().getXpdmChildHashForXid(xid);
          if (LOG.isDebugEnabled())
            LOG.debug("hashFromDb [" + hashFromDb + "], hash [" + xpdmHash + "]");

          if (!xpdmHash.equals(hashFromDb))
          {
            bStructureChanged = true;
            if (LOG.isDebugEnabled())
              LOG.debug("hash does not match, strucutre changed for " + product);
          }

          // Either a disabled skip or a changed structure leaves the state at UNKNOWN here, so the
          // product is evaluated in full below.
          if (bDisableSkipNotModified || bStructureChanged)
          {
            if (LOG.isDebugEnabled())
              LOG.debug("disabled import skip not modified for " + product);
          }
          else
          {
            String timeModified = product.getTimeModified();
            // Skipping needs the mapped revision proxy, the stored last-modification date and a
            // parsable XPDM time; the dates must be equal by Date.equals, that is, to the
            // millisecond.
            if ((pdmItemRev != null) && (product3DX != null && product3DX.v6LastModDate != null))
            {
              if (!StringUtil.isNullOrEmpty(timeModified))
              {
                final Date dateFromXPDM = new DateUtil().parseDate(timeModified);
                if (dateFromXPDM != null && dateFromXPDM.equals(product3DX.v6LastModDate))
                {
                  // if we already have a part instance in the 1way, then get part instance from imported item rev
                  String itemrevObid = context.getTransactionContext().getAdapter().getProduct().getPdmObidForXid(xid);
                  // The revision is proxied again from the PDM obid stored for the xid; it
                  // replaces the item revision on the state, and only a non-null proxy allows
                  // SKIP_NOT_MODIFIED.
                  IPdmModelObject pdmItemRevProduct1way = pdmSession.getModelObjectProxy(itemrevObid);
                  if (pdmItemRevProduct1way != null)
                  {
                    pdmProductState.setItemRev(pdmItemRevProduct1way);

                    // check the same for the main document
                    if (product.getFileRef() != null)
                    {
                      // A product with a main file reference is skipped only if the document
                      // mapped for the same xid also resolves to a proxy; otherwise the state
                      // stays UNKNOWN and the product is evaluated again.
                      String docObid = context.getTransactionContext().getAdapter().getDocument().getPdmObidForXid(xid);
                      IPdmModelObject pdmDoc1way = pdmSession.getModelObjectProxy(docObid);
                      if (pdmDoc1way != null)
                      {
                        pdmProductState.setState(XtProductState.StateList.SKIP_NOT_MODIFIED);
                      }
                    }
                    else
                    {
                      // Document is already imported as Item Revision, and has no Main document, so skip is possible at this setup
                      pdmProductState.setState(XtProductState.StateList.SKIP_NOT_MODIFIED);
                    }
                  }
                }
              }
            }
          }

          // if PDM part already exists and 1way is loaded, no need further check as PDM part & document already exists
          if (!XtProductState.StateList.UNKNOWN.equals(pdmProductState.getState()))
          {
            // Only SKIP_NOT_MODIFIED can have been set in this branch, so this return ends
            // evaluation for an unchanged product; the warning flags the case where the first
            // proxy was missing.
            if (pdmItemRev == null)
            {
              LOG.warn("no ItemRevision found for uid [" + xid + "] from " + product);
            }
            return pdmProductState;
          }
        }
      }

      /*
      +-------------------------------------------------
      | Evaluate attribute length
      +-------------------------------------------------
       */
      StandardPdmImportAttributeLengthTester cip = new StandardPdmImportAttributeLengthTester();
      // The standard tester runs before the custom one and both give the same
      // ATTRIBUTE_VALUE_TOO_LONG state, so the state alone does not tell which limit was exceeded.
      if (cip.isStandardAttributeLengthTooLong(product))
      {
        pdmProductState.setState(XtProductState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmProductState;
      }

      CustomPdmImportAttributeLengthTester cuip = new CustomPdmImportAttributeLengthTester();
      if (cuip.isCustomAttributeLengthTooLong(product))
      {
        pdmProductState.setState(XtProductState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmProductState;
      }

      /*
      +-------------------------------------------------
      | Part seems to be not already linked into 3DX / 1Way
      | Try to find PDM Part object in database based on PartNumber
      +-------------------------------------------------
       */
      if (LOG.isTraceEnabled())
        LOG.trace("trying to find item for " + product);

      // The part number comes from the first source that yields one: the PDM id mapped to the xid,
      // then the XCI database by V6 part id or revision family id, then the customization.
      String partNumber = null;
      String[] partNumbers = null;

      // use pdm Part Id mapped to the xid as first step
      partNumber = context.getTransactionContext().getAdapter().getProduct().getPdmIdForXid(xid);

      // retrieve the partId from the XCIDB database
      // based on the 3DX part id for the STEPX export or
      // based on the revision family id from 3DX otherwise
      if (StringUtil.isNullOrEmpty(partNumber))
      {
        // The fallback key follows the export mode: the V6 part id for STEPX export, the revision
        // family id otherwise.
        if (useStepxExport)
        {
          partNumbers = context.getTransactionContext().getAdapter().getProduct().getPdmIdForV6PartId(product.getId());
        }
        else
        {
          partNumbers = context.getTransactionContext().getAdapter().getProduct().getPdmIdForFamilyId(product.getRevisionFamilyId());
        }
        // Exactly one non-empty hit is used and also stored as the custom attribute
        // "StepExportPdmPartId" on the product; two or more hits stop with
        // INCONSISTENT_MAPPING_INFO; null, none or a single empty hit fall through. For example,
        // one hit "P-100" is used, while "P-100" and "P-200" together are an error.
        if (partNumbers != null && partNumbers.length == 1 && !StringUtil.isNullOrEmpty(partNumbers[0]))
        {
          partNumber = partNumbers[0];
          LOG.debug("Found [" + partNumber + "] as pdm part id for [" + (useStepxExport ? product.getId() : product.getRevisionFamilyId()) + "] from the XCI DB.");
          // store pdm part id in the custom attributes of the product
          product.getCustomAttrs().set("StepExportPdmPartId", partNumber);
        }
        else if (partNumbers != null && partNumbers.length > 1)
        {
          String errormsg = "Found more than one pdm part id for [" + product.getRevisionFamilyId() + "] in the XCI DB, please correct the data: " + Arrays.toString(partNumbers);
          LOG.error(errormsg);
          pdmProductState.addErrorMessages(errormsg);
          pdmProductState.setState(XtProductState.StateList.INCONSISTENT_MAPPING_INFO);
          return pdmProductState;
        }
        else
        {
          LOG.debug("Found no pdm part id for [" + product.getRevisionFamilyId() + "] in the XCI DB.");
        }
      }

      // no part number known yet - let the customization map one
      if (StringUtil.isNullOrEmpty(partNumber))
      {
        // The "VPLMtyp" custom attribute is passed as the part type when present, otherwise null
        // is passed.
        String partType = null;
        if (product.getCustomAttrs().containsKey("VPLMtyp"))
          partType = product.getCustomAttrs().getValue("VPLMtyp");

        partNumber = partNumberMappingHandler.getPartNumberForPDM(partType, product.getId(), product);
      }

      // check if part already exists in PDM based on Part Number
      IPdmModelObject pdmPart = null;
      IPdmModelObject revTarget = null;
      // The customization may name the revision to update directly; if it does, the part is
      // derived from that revision and the revision-name search below is bypassed.
      if (functionHandler != null)
      {
        revTarget = functionHandler.getPdmRevisionForUpdate(pdmSession, xid, partNumber, product);
      }

      if (revTarget != null)
      {
        pdmPart = PdmSystem.getInstance().getPartForRevision(pdmSession, revTarget);
      }
      else
      {
        pdmPart = PdmSystem.getInstance().findPartById(pdmSession, partNumber);
      }

      // check if part was found
      if (pdmPart == null)
      {
        // no Part -> Item Revision/Document will be created from scratch
        if (LOG.isDebugEnabled())
          LOG.debug("no existing item found for " + product + " - create new item case");
        // With no part found no item revision is set on the state, unless one was stored from the
        // mapping row earlier, so the method normally returns OK_CREATE at the item revision check
        // below.
        pdmProductState.setState(XtProductState.StateList.OK_CREATE);
      }
      else
      {
        // Part was found
        if (LOG.isDebugEnabled())
          LOG.debug("existing item/part " + pdmPart + " found for " + product);
        // The part is stored even if the revision lookup below fails, so later steps can revise
        // it.
        pdmProductState.setItem(pdmPart);

        try
        {
          IPdmModelObject pdmItemRev = null;

          // The target revision name is computed by RevisionConversionUtil and compared with each
          // existing revision's id using equals; the first match wins.
          if (revTarget == null)
          {
            // get revision name
            String revisionName = RevisionConversionUtil.getPdmRevisionId(context.getTransactionContext().getAdapter(), context.getCustomization(), context.getPdmSession(), product, pdmPart, pdmPart.getType());

            // check if we have a Revision of the Part with the find revision id
            IPdmModelObject[] existingItemRevisions = PdmSystem.getInstance().getRevisionObjects(pdmSession, pdmPart);

            for (int i = 0; i < existingItemRevisions.length; i++)
            {
              if (revisionName.equals(PdmSystem.getInstance().getRevisionIdValue(pdmSession, existingItemRevisions[i])))
              {
                pdmItemRev = existingItemRevisions[i];
                break;
              }
            }
          }
          else
          {
            pdmItemRev = revTarget;
          }

          if (pdmItemRev != null)
          {
            pdmProductState.setItemRev(pdmItemRev);
            if (LOG.isDebugEnabled())
              LOG.debug("existing revision " + pdmItemRev + " found for " + product);
          }
          else
          {
            // No matching revision means a new revision must be created, which needs write access
            // on the part itself rather than on a revision.
            if (!isModifiable(pdmPart))
            {
              // Item seems to be read only for the session user
              pdmProductState.setState(XtProductState.StateList.ITEM_NO_WRITE_ACCESS);
            }
            else
            {
              pdmProductState.setState(XtProductState.StateList.OK_REVISE);
            }
          }
        }
        catch (PdmException e)
        {
          // A PdmException from naming or finding revisions is turned into UNKNOWN with an error
          // message instead of propagating, and evaluation continues with whatever item revision
          // the state already holds.
          String errorMsg = "problem while getting the revision name - " + e.getMessage();
          LOG.error(errorMsg, e);
          pdmProductState.addErrorMessages(errorMsg);
          pdmProductState.setState(XtProductState.StateList.UNKNOWN);
        }
      }

      // Every check from here on concerns an existing revision; without one the state set above,
      // such as OK_CREATE or OK_REVISE, is final.
      final IPdmModelObject itemRev = pdmProductState.getItemRev();
      if (itemRev == null)
      {
        return pdmProductState;
      }
      // A released revision is only processed when overwriting released objects is enabled;
      // otherwise the product is skipped with the released flag set.
      if ((!XtUtil.hasReleaseStatus(pdmSession, itemRev)) || (bOverwriteReleased))
      {
        // changing item Revision if possible
        if (!isModifiable(itemRev))
        {
          // Revision is read only
          pdmProductState.setState(XtProductState.StateList.ITEMREV_NO_WRITE_ACCESS);
          return pdmProductState;
        }

        // Null is passed as the item master; the custom forms of the revision itself decide
        // whether the update may go ahead.
        if (!this.checkWriteAccessForCustomForms(product, itemRev, null))
        {
          // access rights for custom forms prevent the update
          pdmProductState.setState(XtProductState.StateList.CUSTOMFORM_NO_WRITE_ACCESS);
          return pdmProductState;
        }

        // Without a mapping row the revision was found only by number and name, so the
        // customization's useUnmappedRevision decides between OK_UPDATE and
        // ITEMREV_FOUND_NOT_MAPPED.
        if (product3DX == null)
        {
          // Item Revision has no mapping in the DB - let the customization decide if it can be used
          if (revisionMappingHandler.useUnmappedRevision(context.getPdmSession(), product, itemRev))
          {
            LOG.warn("using existing but not mapped item revision [" + itemRev + "]");
            pdmProductState.setState(XtProductState.StateList.OK_UPDATE);
            return pdmProductState;
          }

          LOG.warn("found existing but not mapped item revision [" + itemRev + "]");
          pdmProductState.setState(XtProductState.StateList.ITEMREV_FOUND_NOT_MAPPED);
          return pdmProductState;
        }
        else if (product3DX.pdmRevisionID != null && product3DX.pdmRevisionID.equals(PdmSystem.getInstance().getRevisionIdValue(pdmSession, itemRev)) &&
                product3DX.pdmType != null && product3DX.pdmType.equals(PdmSystem.getInstance().getObjectTypeValue(pdmSession, itemRev)) &&
                product3DX.pdmPartID != null && product3DX.pdmPartID.equals(PdmSystem.getInstance().getPartIdValue(pdmSession, itemRev)))
        {
          // DB mapping matches the found item revision
          pdmProductState.setState(XtProductState.StateList.OK_UPDATE);
          return pdmProductState;
        }
        else
        {
          // Reached when the mapping row differs from the found revision in revision id, type or
          // part id, or stores null for one of them; only a revision from getPdmRevisionForUpdate
          // is accepted, otherwise the state set earlier is returned unchanged.
          if (revTarget != null)
          {
            LOG.debug("Ignoring DB data and use the item Rev which is returned from the custom function getPdmRevisionForUpdate");
            pdmProductState.setState(XtProductState.StateList.OK_UPDATE);
            return pdmProductState;
          }
          LOG.debug("DB data and item Rev data does not match");
          return pdmProductState;
        }
      }
      else
      {
        // Rev already exists in released status, no updates should happen
        pdmProductState.setReleasedSkip();
        // Together with the released flag set just before, this state makes the product-instance
        // and file-instance evaluators return SKIP_RELEASE_STATUS_UPDATE_PARENT for this product's
        // children.
        pdmProductState.setState(XtProductState.StateList.SKIP_RELEASE_STATUS_UPDATE);
        return pdmProductState;
      }
    }
    catch (GenerateUniqueIdException e)
    {
      //ignore product
      LOG.warn(e.getMessage());
      // Only the missing external id is absorbed here; other PdmExceptions still leave the method.
      pdmProductState.setState(XtProductState.StateList.UIDEXTERNAL_NOTDEFINED);
      return pdmProductState;
    }
    finally
    {
      // Runs on every exit path and reads the same state object that was returned, so the logged
      // state is the one the caller gets.
      if (LOG.isDebugEnabled())
        LOG.debug(STATE_FOR + product + ": " + pdmProductState.getState());
      Tasklogger.endFunction("getTcProductState");
    }
  }

  /*
 +-------------------------------------------------
 | COMPLEXTYPE FASTENER
 +-------------------------------------------------
*/
  XtFastenerState getPdmFastenerState(Fastener fastener) throws PdmException
  {
    // Uses the same control and originator rules as getPdmProductState but has no part lookup: a
    // fastener that is neither skipped nor too long is simply OK.
    Tasklogger.startFunction("getPdmFastenerState");
    XtFastenerState pdmFastenerState = new XtFastenerState(XtFastenerState.StateList.UNKNOWN);
    try
    {
      if (LOG.isDebugEnabled())
        LOG.debug(EVALUATING_STATE_FOR + fastener);

      // get external ID from 3DX imported part
      String uid = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), fastener);
      if (LOG.isDebugEnabled())
        LOG.debug("trying to get object from xid [" + uid + "]");

      /*
      +-------------------------------------------------
      | Try to get 3DX-imported pdmRevisionOBID from DB
      +-------------------------------------------------
       */
      com.caltelix.xci.db.xciDB1.table.Fastener.FastenerData fastenerData = context.getTransactionContext().getAdapter().getV6Fastener().get(uid /*searchKeys*/)[0]; // returns only one entry
      // As for products, the first array element is read and a null element is treated as no row
      // for the uid.
      Exist.ExistData fastenerExist = context.getTransactionContext().getAdapter().getExist().get(uid /*searchKeys*/)[0]; // returns only one entry

      // Same precedence as for products: "V6", then "XPDM" (case-insensitive), then empty id with
      // non-empty uid, then an Exist owner of PDM; otherwise not mastered.
      boolean bIsXpdmMastered;
      if ("V6".equalsIgnoreCase(fastener.getUniqueId().getLocationOfControl())) // if "V6/ElementInfo" -> 3DX mastered
      {
        bIsXpdmMastered = false;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl 3DEXPERIENCE for " + fastener);
      }
      else if ("XPDM".equalsIgnoreCase(fastener.getUniqueId().getLocationOfControl())) //  if "XPDM/ElementInfo" -> PDM mastered
      {
        bIsXpdmMastered = true;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl XPDM for " + fastener);
      }
      else if (StringUtil.isNullOrEmpty(fastener.getId()) && !StringUtil.isNullOrEmpty(uid)) // to cover old style extension PDM1
      {
        bIsXpdmMastered = true;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl XPDM from old style for " + fastener);
      }
      else if (fastenerExist != null && Exist.Owner.PDM.equals(fastenerExist.owner))
      {
        bIsXpdmMastered = true;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl XPDM from DB for " + fastener);
      }
      else
      {
        bIsXpdmMastered = false;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl 3DEXPERIENCE for " + fastener);
      }

      if (bIsXpdmMastered) // if locationOfControl is XPDM -> skip
      {
        // Only the state is set; unlike the product evaluator, no mastered flag is recorded on the
        // fastener state.
        pdmFastenerState.setState(XtFastenerState.StateList.SKIP_XPDM_MASTERED);
        return pdmFastenerState;
      }
      else // check if xpdm object is originated
      {
        // When PDM settings are absent a newly constructed OverwriteOriginal decides, as in the
        // product evaluator.
        Pdm.OverwriteOriginal overwriteOriginal = (Settings.general().getPdm() != null)
                ? Settings.general().getPdm().getOverwriteOriginal() : new Pdm.OverwriteOriginal();

        if (fastenerExist != null && Exist.Owner.PDM.equals(fastenerExist.orig) && overwriteOriginal != null && !overwriteOriginal.isEnabled())
        {
          pdmFastenerState.setState(XtFastenerState.StateList.SKIP_XPDM_ORIGINATED);
          return pdmFastenerState;
        }

        // Unchanged needs a database row, a parsable XPDM time and an equal stored date; a missing
        // row or time leaves the fastener counted as changed.
        boolean bIsUnchanged = false;
        if (fastenerData != null)
        {
          LOG.debug("info for fastner found in DB");

          String timeModified = fastener.getTimeModified();
          if (!StringUtil.isNullOrEmpty(timeModified))
          {
            final Date dateFromXPDM = new DateUtil().parseDate(timeModified);
            if (dateFromXPDM != null)
            {
              Date v6LastModDate = fastenerData.v6LastModDate;
              if (v6LastModDate != null && dateFromXPDM.equals(v6LastModDate))
              {
                bIsUnchanged = true;
              }
            }
          }
        }
        else
        {
          LOG.debug("info for fastener not found in DB");
        }

        // The disable flag is tested first, so it wins over an unchanged fastener and evaluation
        // continues to the length checks.
        if (bDisableSkipNotModified)
        {
          if (LOG.isDebugEnabled())
            LOG.debug("disabled import skip not modified for " + fastenerData);
        }
        else if (bIsUnchanged)
        {
          pdmFastenerState.setState(XtFastenerState.StateList.SKIP_NOT_MODIFIED);
          return pdmFastenerState;
        }
      }

      /*
      +-------------------------------------------------
      | Evaluate attribute length
      +-------------------------------------------------
       */

      StandardPdmImportAttributeLengthTester cip = new StandardPdmImportAttributeLengthTester();
      // Standard limits are tested before custom ones; both give the same ATTRIBUTE_VALUE_TOO_LONG
      // state.
      if (cip.isStandardAttributeLengthTooLong(fastener))
      {
        pdmFastenerState.setState(XtFastenerState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmFastenerState;
      }

      CustomPdmImportAttributeLengthTester cuip = new CustomPdmImportAttributeLengthTester();
      if (cuip.isCustomAttributeLengthTooLong(fastener))
      {
        pdmFastenerState.setState(XtFastenerState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmFastenerState;
      }

      // Reaching this line means the fastener is not skipped and its attributes fit, so it is
      // always OK.
      pdmFastenerState.setState(XtFastenerState.StateList.OK);
      return pdmFastenerState;
    }
    catch (GenerateUniqueIdException e)
    {
      //ignore product
      LOG.warn(e.getMessage());
      // A missing external id marks the fastener UIDEXTERNAL_NOTDEFINED instead of aborting the
      // run.
      pdmFastenerState.setState(XtFastenerState.StateList.UIDEXTERNAL_NOTDEFINED);
      return pdmFastenerState;
    }
    finally
    {
      if (LOG.isDebugEnabled())
        LOG.debug(STATE_FOR + fastener + ": " + pdmFastenerState.getState());
      Tasklogger.endFunction("getTcFastenerState");
    }
  }

  XtFastenerInstState getPdmFastenerInstState(XpdmPdmObjectMap customR2PMapping, FastenerInst fastenerInst, Product parent, XtProductState parentState, Fastener fastener) throws PdmException
  {
    // Records the parent's mastered and originated flags first but applies them only at the end,
    // so they override the computed state; the early returns for attribute length, an unparsable
    // revision index and a read-only child revision bypass that override.
    Tasklogger.startFunction("getPdmFastenerInstState");
    XtFastenerInstState pdmFastenerInstState = new XtFastenerInstState();
    try
    {
      if (LOG.isDebugEnabled())
        LOG.debug(EVALUATING_STATE_FOR + fastenerInst);
      // get product table from database
      final com.caltelix.xci.db.xciDB1.table.Product productTable = context.getTransactionContext().getAdapter().getProduct();

      // get external ID from 3DX imported Fastener Instance
      String xidFastenerInstance3dx = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), fastenerInst, parent, fastener);

      /*
      +-------------------------------------------------
      | Check if Parent is mastered or originated by XPDM
      +-------------------------------------------------
       */
      boolean bParentMastered = false;
      // Both flags can be true; since mastered is applied after originated below,
      // SKIP_XPDM_MASTERED wins in that case.
      boolean bParentOriginated = false;
      if (parentState.isXpdmMastered())
      {
        bParentMastered = true;
      }
      if (parentState.isXpdmOriginated())
      {
        bParentOriginated = true;
      }

      // Not modified needs two matches: the instance time against its stored date, then the
      // fastener definition time against the stored fastener date. If either side is missing,
      // unparsable or different, the instance counts as changed.
      boolean bIsNotModified = false;
      {
        //check if nothing is changed in the XPDM part Instance
        String timeModified = fastenerInst.getTimeModified();
        if (!StringUtil.isNullOrEmpty(timeModified))
        {
          final Date dateFromXPDM = new DateUtil().parseDate(timeModified);
          if (dateFromXPDM != null)
          {
            Date dateFromDB = context.getTransactionContext().getAdapter().getFastenerInstance().getV6LastModDateForXid(xidFastenerInstance3dx);
            if (dateFromDB != null && dateFromXPDM.equals(dateFromDB))
            {
              // instance is unchanged, also check the fastener definition
              String timeModifiedFA = fastener.getTimeModified();
              if (!StringUtil.isNullOrEmpty(timeModifiedFA))
              {
                final Date dateFromXPDM1 = new DateUtil().parseDate(timeModifiedFA);
                if (dateFromXPDM1 != null)
                {
                  // The fastener date is looked up by the xid from the fastener's own unique id,
                  // not by the instance id built above.
                  dateFromDB = context.getTransactionContext().getAdapter().getV6Fastener().getV6LastModDateForXid(fastener.getUniqueId().getXid());
                  if (dateFromDB != null && dateFromXPDM1.equals(dateFromDB))
                  {
                    bIsNotModified = true;
                  }
                }
              }
            }
          }
        }
      }

      /*
      +-------------------------------------------------
      | Evaluate attribute length
      +-------------------------------------------------
       */
      StandardPdmImportAttributeLengthTester cip = new StandardPdmImportAttributeLengthTester();
      // The length tests return before the parent flags are applied, so ATTRIBUTE_VALUE_TOO_LONG
      // is kept even for a mastered parent.
      if (cip.isStandardAttributeLengthTooLong(fastenerInst))
      {
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmFastenerInstState;
      }

      CustomPdmImportAttributeLengthTester cuip = new CustomPdmImportAttributeLengthTester();
      if (cuip.isCustomAttributeLengthTooLong(fastenerInst))
      {
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmFastenerInstState;
      }


      // The parent revision is found through the object map by the parent's internal id; null
      // means the parent is not in PDM yet and the instance can be created with it.
      IPdmModelObject pdmParentRevision = customR2PMapping.getRevision(pdmSession, parent.getInternalId());
      // if Item Rev seems to be not found, product is not imported
      if (pdmParentRevision != null)
      {

        pdmFastenerInstState.setParentItemRev(pdmParentRevision);
        if (!isModifiable(pdmParentRevision))
        {
          // revision is read only, so nothing to import
          pdmFastenerInstState.setState(XtFastenerInstState.StateList.ITEMREV_NO_WRITE_ACCESS);
        }
        else
        {
          // parent revision is writable - check the BVR
          final String xpdmStructureType = PdmSystem.getInstance().getStructureElementType(pdmSession);
          IPdmModelObject[] structureRefs = null;
          // Only the first structure element is used and further ones are just logged; a parent
          // without one still gets OK with a null BVR.
          structureRefs = PdmSystem.getInstance().getStructureElements(pdmSession, pdmParentRevision, xpdmStructureType);
          IPdmModelObject pdmBvrOfChildPart = null;
          if (structureRefs != null && structureRefs.length > 0)
          {
            pdmBvrOfChildPart = structureRefs[0];
            if (structureRefs.length > 1)
            {
              LOG.warn("multiple matching BVRs found, using " + pdmBvrOfChildPart + " for " + fastenerInst);
            }
          }
          // Only an existing BVR that cannot be modified blocks the instance; a missing BVR is
          // stored as null and accepted.
          if ((pdmBvrOfChildPart != null && !isModifiable(pdmBvrOfChildPart)))
          {
            pdmFastenerInstState.setState(XtFastenerInstState.StateList.BVR_NO_WRITE_ACCESS);
          }
          else
          {
            pdmFastenerInstState.setBvr(pdmBvrOfChildPart);
            pdmFastenerInstState.setState(XtFastenerInstState.StateList.OK);
          }
        }
      }
      else
      {
        // parent doesn't exist in PDM yet
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.OK);
      }

      // check if the instance is available in database
      final ProductInstance.ProductInstanceData instanceData = context.getTransactionContext().getAdapter().getProductInstance().get(xidFastenerInstance3dx /* searchKeys */)[0]; // returns only one entry

      // With a stored instance row the child revision is resolved here; without one the state is
      // OK and no child objects are set.
      if (instanceData != null)
      {
        // Revisionindex is available - prefer that one
        short revindex;
        try
        {
          // Short.valueOf rejects text that is not an integer within the short range, so an index
          // such as "A" or "40000" ends with FAILED, while "12" gives 12.
          revindex = Short.valueOf(fastener.getRevisionIndex());
        }
        catch (NumberFormatException e)
        {
          LOG.error("Cannot get Fastener revision index", e);
          pdmFastenerInstState.setState(XtFastenerInstState.StateList.FAILED);
          return pdmFastenerInstState;
        }

        // get the original revision index of the child from the database
        final com.caltelix.xci.db.xciDB1.table.Product.ProductData childProductData = productTable.getByItemRevOBID(instanceData.pdmChildRevisionOBID /*searchKeys*/)[0]; // returns only one entry
        // With no child row in the database the stored index stays -1, which differs from any
        // parsed index that is not -1, so the child is then looked up again by part id.
        short v6OrigRevIndex = -1; // -1 if no original index is available
        DBProduct dbChildProduct = null;
        if (childProductData != null)
        {
          // Original Revision index is known from DB
          v6OrigRevIndex = childProductData.v6FamilyIndex;
          dbChildProduct = new DBProduct(pdmSession, childProductData);
        }

        // A changed revision index means the stored child revision is outdated: the child part is
        // found by id and its revision by a freshly computed revision name; the state is OK even
        // when no revision is found.
        if (v6OrigRevIndex != revindex)
        {
          // Revision index has changed, so find the revision by the adaptor

          IPdmModelObject pdmChildPart = PdmSystem.getInstance().findPartById(pdmSession, instanceData.pdmChildPartID);
          if (PdmSystem.getInstance().isPartType(pdmSession, pdmChildPart))
          {
            pdmFastenerInstState.setChildItem(pdmChildPart);

            //get revision
            String revisionName = RevisionConversionUtil.getPdmRevisionId(context.getTransactionContext().getAdapter(), context.getCustomization(), context.getPdmSession(), dbChildProduct, pdmChildPart, pdmChildPart.getType());

            // The revision name was computed from the stored child data, which is null when no
            // child row exists, so the name then rests on the part alone.
            IPdmModelObject pdmRevision = PdmSystem.getInstance().findPartRevisionById(pdmSession, instanceData.pdmChildPartID, revisionName);
            if (PdmSystem.getInstance().isRevisionType(pdmSession, pdmRevision))
            {
              pdmFastenerInstState.setChildItemRev(pdmRevision);
              if (!isModifiable(pdmRevision))
              {
                // looks like we can't use that one
                pdmFastenerInstState.setState(XtFastenerInstState.StateList.CHILD_ITEMREV_NO_WRITE_ACCESS);
                return pdmFastenerInstState;
              }
            }
          }

          pdmFastenerInstState.setState(XtFastenerInstState.StateList.OK);
          if (LOG.isDebugEnabled())
            LOG.debug("no Item Rev found");
        }
        else
        {
          // If PDM has already a Revision set, then we try to use that one,
          //   otherwise we search the revision by part id and revision id
          final IPdmModelObject pdmChildRevision = pdmSession.getModelObjectProxy(instanceData.pdmChildRevisionOBID);
          // With an unchanged index the stored child revision obid is tried first, then the stored
          // part id and revision id.
          if (PdmSystem.getInstance().isRevisionType(pdmSession, pdmChildRevision))
          {
            // Add Item Instance
            pdmFastenerInstState.setChildItemRev(pdmChildRevision);
            if (!isModifiable(pdmChildRevision))
            {
              // Document exists but no write access to put this into instancing relation
              pdmFastenerInstState.setState(XtFastenerInstState.StateList.CHILD_ITEMREV_NO_WRITE_ACCESS);
              return pdmFastenerInstState;
            }
          }
          else
          {
            // if can't find at least a matching Item revision, use Part and find Revision object instead
            IPdmModelObject pdmChildRevisionById = PdmSystem.getInstance().findPartRevisionById(pdmSession, instanceData.pdmChildPartID, instanceData.pdmChildRevisionID);
            // This is the fallback lookup by the stored part id and revision id when the stored
            // obid does not give a revision.
            if (PdmSystem.getInstance().isRevisionType(pdmSession, pdmChildRevisionById))
            {
              // Add Item Instance
              pdmFastenerInstState.setChildItemRev(pdmChildRevisionById);
              if (!isModifiable(pdmChildRevisionById))
              {
                // Document exists but no write access to put this into instancing relation
                pdmFastenerInstState.setState(XtFastenerInstState.StateList.CHILD_ITEMREV_NO_WRITE_ACCESS);
                return pdmFastenerInstState;
              }
            }
            else
            {
              // An instance whose child revision cannot be found at all is never skipped as
              // unmodified, so the import can recreate the link.
              bIsNotModified = false;
            }

            pdmFastenerInstState.setState(XtFastenerInstState.StateList.OK);
            if (LOG.isDebugEnabled())
              LOG.debug("no Item Rev found");

            // The child part is set even though no child revision was found, so a later import
            // step can revise it.
            IPdmModelObject pdmChildPart = PdmSystem.getInstance().findPartById(pdmSession, instanceData.pdmChildPartID);
            if (PdmSystem.getInstance().isPartType(pdmSession, pdmChildPart))
            {
              pdmFastenerInstState.setChildItem(pdmChildPart);
            }
          }
        }
      }
      else
      {
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.OK);
      }


      // As in the other evaluators, the disable flag wins over an unchanged instance.
      if (bDisableSkipNotModified)
      {
        if (LOG.isDebugEnabled())
          LOG.debug("disabled import skip not modified for " + fastenerInst);
      }
      else if (bIsNotModified)
      {
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.SKIP_NOT_MODIFIED);
      }

      // the parent state overrides the instance state
      if (bParentOriginated)
      {
        // The parent flags are applied last and replace any state set above, including
        // write-access states.
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.SKIP_XPDM_ORIGINATED);
      }
      // Applied after the originated check, so a parent with both flags yields SKIP_XPDM_MASTERED.
      if (bParentMastered)
      {
        pdmFastenerInstState.setState(XtFastenerInstState.StateList.SKIP_XPDM_MASTERED);
      }
    }
    catch (GenerateUniqueIdException e)
    {
      //ignore product
      LOG.warn(e.getMessage());
      pdmFastenerInstState.setState(XtFastenerInstState.StateList.UIDEXTERNAL_NOTDEFINED);
      return pdmFastenerInstState;
    }
    finally
    {
      if (LOG.isDebugEnabled())
        LOG.debug(STATE_FOR + fastenerInst + ": " + pdmFastenerInstState.getState());
      Tasklogger.endFunction("getTcFastenerInstState");
    }

    return pdmFastenerInstState;
  }
  
  /**
   * Returns false only when a configured custom form with at least one import attribute exists on
   * the object and is not modifiable; a missing setting, mapping list, mapping type or form yields
   * true. Entries match only when both the XPDM mapping type and the PDM object type are equal.
   */
  private boolean checkWriteAccessForCustomForms(XpdmBaseObject xpdmObject, IPdmModelObject itemOrRevision, IPdmModelObject itemMaster) throws PdmException
  {
    if (itemOrRevision == null)
      return true;
    
    // Missing PDM settings and a missing attribute mapping both lead to a null mapping, which
    // counts as no restriction.
    Pdm.CustomAttributeMapping customAttributeMapping = (Settings.general().getPdm() != null &&
            Settings.general().getPdm().getCustomAttributeMapping() != null) ? 
              Settings.general().getPdm().getCustomAttributeMapping() : null;
    
    if (customAttributeMapping == null || !customAttributeMapping.isEnabled())
      return true;

    List<Pdm.CustomAttributeMapping.CustomObject> mappings  = customAttributeMapping.getCustomObject();
    if (mappings == null)
      return true;
    
    String mappingType = (xpdmObject != null) ? xpdmObject.getMappingType() : null;
    if (StringUtil.isNullOrEmpty(mappingType))
      return true; // not yet mapped object - can't do anything about that
      
    // Each matching entry's forms are checked and the first read-only form ends the loop with
    // false.
    for (Pdm.CustomAttributeMapping.CustomObject customObject : mappings)
    {
      String mtype = customObject.getMappingtype();
      if (StringUtil.isNullOrEmpty(mtype) || StringUtil.isNullOrEmpty(mappingType) || !mappingType.equals(mtype))
        continue; // this mapping isn't meant for that mapping type

      String itype = customObject.getType();
      // The PDM type of the object, not the XPDM type, must equal the configured type; for
      // example, an entry for one revision type is ignored when a document is checked.
      if (StringUtil.isNullOrEmpty(itype) || !itype.equals(itemOrRevision.getType()))
        continue; // this mapping isn't meant for that object type
      
      List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> forms = customObject.getCustomFormAttributes();
      if (forms == null) 
        continue; // no forms - so nothing to check here...
      
      for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes customForm : forms)
      {
        // A null result means the form is not configured for import or does not exist on the
        // object, so it cannot block the update.
        IPdmModelObject form = getImportForm(itemOrRevision, customForm);
        if (form != null)
        {
          // we found a relevant form, check if it can be modified
          if (!isModifiable(form))
          {
            // Form exists but is not writable
            return false;
          }
        }
      }
    }
    
    return true;
  }  

  /**
   * Returns the form attached by the configured relation name and form type, but only when at
   * least one of its attributes is marked for import; a form with only non-import attributes is
   * never fetched.
   */
  private IPdmModelObject getImportForm(IPdmModelObject pdmObject, Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes customForm) throws PdmException
  {
    if (customForm == null)
      return null;
    
    List<CustomAttributeType> customAttrs = customForm.getCustomAttribute();
    if (customAttrs == null)
      return null;
    
    for (CustomAttributeType customAttr : customAttrs)
    {
      // The first import attribute is enough because every attribute of this form shares the same
      // form type and relation.
      if (customAttr.isImport())
      {
        // we have at least as import element, so identify the form
        String ftype = customForm.getFormtype();
        String frname = customForm.getRelationname();
        return PdmSystem.getInstance().getDataObject(pdmSession, pdmObject, frname, ftype);
      }
    }
    return null;
  }

  /**
   * An object checked out by another user is rejected at once; otherwise, including when the
   * session user holds the checkout, PDM's own isModifiable decides.
   */
  private boolean isModifiable(IPdmModelObject pdmObject) throws PdmException
  {
    // Checked first so an object checked out by the session user skips the checkout test and goes
    // straight to the PDM write check.
    if (!PdmSystem.getInstance().isCheckedOutBySessionUser(pdmSession, pdmObject))
    { // not checked out by the session user
      if (PdmSystem.getInstance().isCheckedOut(pdmSession, pdmObject))
      { // checked out by another user
        return false; // then it is definitely NOT modifiable by the session user
      }
    }

    // check if it is locked for write
    if (this.context != null)
    {
      // This check also covers write locks and access rights other than checkout, which the tests
      // above do not.
      return PdmSystem.getInstance().isModifiable(pdmSession, pdmObject);
    }
    return false;
  }

  /*
   +-------------------------------------------------
   | COMPLEXTYPE PRODUCTINST
   +-------------------------------------------------
  */
  XtProductInstState getPdmProductInstState(XpdmPdmObjectMap customR2PMapping, ProductInst productInst, Product parent, XtProductState parentState, Product child) throws PdmException
  {
    // Unlike the fastener-instance evaluator, the parent flags are checked first and end
    // evaluation at once, and the child revision is not examined; only the parent revision and its
    // BVR decide write access.
    Tasklogger.startFunction("getPdmProductInstState");
    final XtProductInstState pdmProductInstState = new XtProductInstState();
    try
    {
      if (LOG.isDebugEnabled())
        LOG.debug("evaluating state for " + productInst);
      // get external ID from 3DX imported part Instance
      String xidProductInst = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), productInst, parent, child);

      /*
      +-------------------------------------------------
      | Check if Parent version was already updated
      +-------------------------------------------------
       */
      if (parentState.isXpdmMastered())
      {
        // Parent flags are tested in a fixed order, so a parent that is both mastered and
        // originated yields SKIP_XPDM_MASTERED.
        pdmProductInstState.setState(XtProductInstState.StateList.SKIP_XPDM_MASTERED);
        return pdmProductInstState;
      }
      else if (parentState.isXpdmOriginated())
      {
        pdmProductInstState.setState(XtProductInstState.StateList.SKIP_XPDM_ORIGINATED);
        return pdmProductInstState;
      }
      else if (parentState.isReleasedSkip())
      {
        pdmProductInstState.setState(XtProductInstState.StateList.SKIP_RELEASE_STATUS_UPDATE_PARENT);
        return pdmProductInstState;
      }

      /*
      * +-------------------------------------------------
      * | check if productinstance is not modified
      * +-------------------------------------------------
      */
      boolean bIsNotModified = false;
      // Unchanged needs a parsable instance time equal to the date stored for the instance xid;
      // the disable flag bypasses the comparison completely.
      if (bDisableSkipNotModified)
      {
        if (LOG.isDebugEnabled())
          LOG.debug("disabled import skip not modified for " + productInst);
      }
      else
      {
        String timeModified = productInst.getTimeModified();
        if (!StringUtil.isNullOrEmpty(timeModified))
        {
          final Date dateFromXPDM = new DateUtil().parseDate(timeModified);
          if (dateFromXPDM != null)
          {
            final Date dateFromDB = context.getTransactionContext().getAdapter().getProductInstance().getV6LastModDateForXid(xidProductInst);
            if (dateFromDB != null && dateFromXPDM.equals(dateFromDB))
            {
              bIsNotModified = true;
            }
          }
        }
      }

      // An unchanged instance returns before the length and access checks, so it is skipped even
      // if its parent is read-only.
      if (bIsNotModified)
      {
        pdmProductInstState.setState(XtProductInstState.StateList.SKIP_NOT_MODIFIED);
        return pdmProductInstState;
      }

      /*
      +-------------------------------------------------
      | Evaluate attribute length
      +-------------------------------------------------
       */
      StandardPdmImportAttributeLengthTester cip = new StandardPdmImportAttributeLengthTester();
      // Standard limits are tested before custom ones; both give the same ATTRIBUTE_VALUE_TOO_LONG
      // state.
      if (cip.isStandardAttributeLengthTooLong(productInst))
      {
        pdmProductInstState.setState(XtProductInstState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmProductInstState;
      }

      CustomPdmImportAttributeLengthTester cuip = new CustomPdmImportAttributeLengthTester();
      if (cuip.isCustomAttributeLengthTooLong(productInst))
      {
        pdmProductInstState.setState(XtProductInstState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmProductInstState;
      }

      /*
      +-------------------------------------------------
      | check write access of parent revision and BVR in PDM
      +-------------------------------------------------
       */


      // get the revision of the parent
      IPdmModelObject pdmParentRevision = customR2PMapping.getRevision(pdmSession, parent.getInternalId());
      // if Item Rev seems to be not found, product is not imported
      if (pdmParentRevision != null)
      {
        // The parent revision is stored even when it turns out to be read-only, so the caller can
        // report which revision blocked the instance.
        pdmProductInstState.setParentItemRev(pdmParentRevision);
        if (!isModifiable(pdmParentRevision))
        {

          // revision is read only, so nothing to import
          pdmProductInstState.setState(XtProductInstState.StateList.ITEMREV_NO_WRITE_ACCESS);
        }
        else
        {
          // parent revision is writable - check the BVR
          final String xpdmStructureType = PdmSystem.getInstance().getStructureElementType(pdmSession);
          IPdmModelObject[] structureRefs = null;
          structureRefs = PdmSystem.getInstance().getStructureElements(pdmSession, pdmParentRevision, xpdmStructureType);
          IPdmModelObject pdmBvrOfChildPart = null;
          // Only the first structure element is used; more than one is logged, and none gives OK
          // with a null BVR.
          if (structureRefs != null && structureRefs.length > 0)
          {
            pdmBvrOfChildPart = structureRefs[0];
            if (structureRefs.length > 1)
            {
              LOG.warn("multiple matching BVRs found, using " + pdmBvrOfChildPart + " for " + productInst);
            }
          }

          // Only an existing, unmodifiable BVR blocks the instance; a missing one is accepted so
          // it can be created.
          if ((pdmBvrOfChildPart != null && !isModifiable(pdmBvrOfChildPart)))
          {
            pdmProductInstState.setState(XtProductInstState.StateList.BVR_NO_WRITE_ACCESS);
          }
          else
          {
            pdmProductInstState.setBvr(pdmBvrOfChildPart);
            pdmProductInstState.setState(XtProductInstState.StateList.OK);
          }
        }
      }
      else
      {
        // parent doesn't exist in PDM yet
        pdmProductInstState.setState(XtProductInstState.StateList.OK);
      }
    }
    catch (GenerateUniqueIdException e)
    {
      //ignore product
      LOG.warn(e.getMessage());
      pdmProductInstState.setState(XtProductInstState.StateList.UIDEXTERNAL_NOTDEFINED);
      return pdmProductInstState;
    }
    finally
    {
      if (LOG.isDebugEnabled())
        LOG.debug(STATE_FOR + productInst + ": " + pdmProductInstState.getState());
      Tasklogger.endFunction("getPdmProductInstState");
    }

    return pdmProductInstState;
  }

  /*
   +-------------------------------------------------
   | COMPLEXTYPE File
   +-------------------------------------------------
   */
  XtFileState getPdmFileState(XpdmPdmObjectMap customR2PMapping, XpdmFileObject xpdmFile, boolean withFiles, boolean filesSkipped, List<String> partNrExt, Set<Product> allProducts, XpdmXml xpdm, XtProductState relatedProductState) throws PdmException
  {
    // Works in stages and returns at the first decisive one: null input, the related product's
    // flags, control owner and originator, unchanged timestamp, attribute lengths, the non-3D
    // geometry rule and a missing file reference, then the mapping from file format to document
    // type and the strategy for unknown types, then the search for an existing PDM document and
    // the final release and write-access checks.
    Tasklogger.startFunction("getPdmFileState");
    XtFileState pdmFileState = new XtFileState();
    try
    {
      if (LOG.isDebugEnabled())
        LOG.debug(EVALUATING_STATE_FOR + xpdmFile);
      // The null check comes before the external id is built, so a null file ends as UNKNOWN
      // without touching the database.
      if (xpdmFile == null)
      {
        pdmFileState.setState(XtFileState.StateList.UNKNOWN);
        if (LOG.isDebugEnabled())
          LOG.debug("(xpdmFile==null)");

        return pdmFileState;
      }


      // get external ID from 3DX imported part
      String xid = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), xpdmFile);
      if (LOG.isDebugEnabled())
        LOG.debug("trying to get object from xid [" + xid + "]");

      /*
      +-------------------------------------------------
      | Get import status from database for main document
      +-------------------------------------------------
       */
      final Document.DocumentData document3DX = context.getTransactionContext().getAdapter().getDocument().get(xid /* searchKeys */)[0]; // returns only one entry

      // The document row and the Exist row are read by the same xid; as elsewhere, a null first
      // element means no row.
      final Exist.ExistData docExist = context.getTransactionContext().getAdapter().getExist().get(xid /* searchKeys */)[0]; // returns only one entry

      // try to get related document object for imported revision
      IPdmModelObject pdmDocument = null;

      // document is already mapped in the database
      if ((document3DX != null) && (document3DX.pdmDocumentOBID != null))
      {
        // A mapped document is stored on the state right away, and later stages rely on it: the
        // not-modified skip needs it, and the final release and access checks run for it even when
        // the lookups below find nothing.
        pdmDocument = pdmSession.getModelObjectProxy(document3DX.pdmDocumentOBID);
        if (pdmDocument != null)
        {
          pdmFileState.setDocument(pdmDocument);
        }

        // check if the configured document type differs from the already transferred one
        if (!XtUtil.getAuxFlag(pdmDocument, xpdmFile, xpdm, context.getGeneralSettings().getConversion().getV6PdmFileType()))
        {
          checkForDifferingDocumentTypes(xpdmFile, document3DX, pdmFileState);
        }
      }

      // The related product state is optional; a null state skips these checks and leaves control
      // to the file's own unique id and Exist row.
      if (relatedProductState != null)
      {
        // we do have an related product, so we can check the product status for handling the file status
        if (relatedProductState.isXpdmMastered())
        {
          pdmFileState.setState(XtFileState.StateList.SKIP_XPDM_MASTERED);
          return pdmFileState;
        }
        else if (relatedProductState.isXpdmOriginated())
        {
          pdmFileState.setState(XtFileState.StateList.SKIP_XPDM_ORIGINATED);
          return pdmFileState;
        }
        else if (relatedProductState.isReleasedSkip())
        {
          pdmFileState.setState(XtFileState.StateList.SKIP_RELEASE_STATUS_UPDATE_PARENT);
          return pdmFileState;
        }
      }

      // Same precedence as for products except that there is no rule for empty ids: "V6", then
      // "XPDM" (case-insensitive), then an Exist owner of PDM; otherwise not mastered.
      boolean bIsXpdmMastered;
      if ("V6".equalsIgnoreCase(xpdmFile.getUniqueId().getLocationOfControl())) // if "V6/ElementInfo" -> 3DX mastered
      {
        bIsXpdmMastered = false;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl 3DEXPERIENCE for " + xpdmFile);
      }
      else if ("XPDM".equalsIgnoreCase(xpdmFile.getUniqueId().getLocationOfControl())) //  if "XPDM/ElementInfo" -> PDM mastered
      {
        bIsXpdmMastered = true;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl  XPDM for " + xpdmFile);
      }
      else if (docExist != null && Exist.Owner.PDM.equals(docExist.owner))
      {
        bIsXpdmMastered = true;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl XPDM from DB for " + xpdmFile);
      }
      else
      {
        bIsXpdmMastered = false;
        if (LOG.isDebugEnabled())
          LOG.debug("locationOfControl 3DEXPERIENCE for " + xpdmFile);
      }

      if (bIsXpdmMastered) // if locationOfControl is XPDM -> skip
      {
        pdmFileState.setXpdmMastered();
        pdmFileState.setState(XtFileState.StateList.SKIP_XPDM_MASTERED);
        if (LOG.isDebugEnabled())
          LOG.debug("XpdmMastered Document detected");
        return pdmFileState;
      }
      else // check if xpdm object is originated
      {
        // When PDM settings are absent a newly constructed OverwriteOriginal decides, as in the
        // other evaluators.
        Pdm.OverwriteOriginal overwriteOriginal = (Settings.general().getPdm() != null)
                ? Settings.general().getPdm().getOverwriteOriginal() : new Pdm.OverwriteOriginal();


        if (docExist != null && Exist.Owner.PDM.equals(docExist.orig) && overwriteOriginal != null && !overwriteOriginal.isEnabled())
        {
          pdmFileState.setXpdmOriginated();
          pdmFileState.setState(XtFileState.StateList.SKIP_XPDM_ORIGINATED);
          return pdmFileState;
        }
      }

      /*
      +-------------------------------------------------
      | Skip the document if it is unchanged since the last import
      +-------------------------------------------------
       */
      if (bDisableSkipNotModified)
      {
        if (LOG.isDebugEnabled())
          LOG.debug("disabled import skip not modified for " + xpdmFile);
      }
      else // we didn't disable skip not modified - so do something
      {
        // document exists, check when last modified with time modified from XPDM object
        if ((document3DX != null) && (!StringUtil.isNullOrEmpty(xpdmFile.getTimeModified())))
        {
          // Skipping needs equal dates and a document proxy already stored on the state; a mapped
          // row whose document cannot be proxied is evaluated again.
          final Date dateFromXPDM = new DateUtil().parseDate(xpdmFile.getTimeModified());
          if (dateFromXPDM != null && document3DX.v6LastModDate != null)
          {
            // database has an entry of that xpdm object in DB
            if (dateFromXPDM.equals(document3DX.v6LastModDate))
            {

              if (pdmFileState.getDocument() != null)
              {
                pdmFileState.setState(XtFileState.StateList.SKIP_NOT_MODIFIED);
                return pdmFileState;
              }
            }
          }
        }
      }

      /*
      +-------------------------------------------------
      | Evaluate attribute length
      +-------------------------------------------------
       */
      StandardPdmImportAttributeLengthTester cip = new StandardPdmImportAttributeLengthTester();
      // Standard limits are tested before custom ones; both give the same ATTRIBUTE_VALUE_TOO_LONG
      // state.
      if (cip.isStandardAttributeLengthTooLong(xpdmFile))
      {
        pdmFileState.setState(XtFileState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmFileState;
      }

      CustomPdmImportAttributeLengthTester cuip = new CustomPdmImportAttributeLengthTester();
      if (cuip.isCustomAttributeLengthTooLong(xpdmFile))
      {
        pdmFileState.setState(XtFileState.StateList.ATTRIBUTE_VALUE_TOO_LONG);
        return pdmFileState;
      }


      /*
      +--------------------------------------------------------------------------------------------------------------
      | Evaluate if ignored by config - from general config
      | Exit this function if object is ignored to prevent errors in case document can not import into the 1Way
      +--------------------------------------------------------------------------------------------------------------
       */
      Conversion.IgnoreNon3DPartGeometries ignoreNon3DPartGeometries = context.getGeneralSettings().getConversion().getIgnoreNon3DPartGeometries();
      // With the rule enabled, a Rep3DAggr is kept only when its owner is found among allProducts
      // and is a 3D part, any other Rep3D is ignored, and file objects that are not Rep3D are not
      // affected.
      if (ignoreNon3DPartGeometries != null && ignoreNon3DPartGeometries.isEnabled())
      {
        if (xpdmFile instanceof Rep3D)
        {
          // looks like we have in xpdm a non 3D Part Geometry
          // first check if object is a Rep3DAggr
          if (xpdmFile instanceof Rep3DAggr)
          {
            // check if the owner object is a 3D Part
            String parentId = ((Rep3DAggr) xpdmFile).getOwned();
            Product foundParent = null;
            // The loop does not break, so if several products share the internal id, the last one
            // decides.
            for (Product product : allProducts)
            {
              if (parentId.equals(product.getInternalId()))
              {
                foundParent = product;
              }
            }

            if (foundParent == null || !foundParent.is3DPart())
            {
              pdmFileState.setState(XtFileState.StateList.IGNORE_NON_3DPART);
              if (LOG.isDebugEnabled())
                LOG.debug("IGNORE detected for Rep3DAggr, ignoring non 3DPart geometries.");
              return pdmFileState;
            }
          }
          else
          {
            // if it isn't an Aggr, it is not allowed
            pdmFileState.setState(XtFileState.StateList.IGNORE_NON_3DPART);
            if (LOG.isDebugEnabled())
              LOG.debug("IGNORE detected for Rep3D, ignoring non 3DPart geometries.");
            return pdmFileState;
          }
        }
      }
      // A file object without a file reference is skipped as not modified only when files are
      // requested, were not skipped, and the update mode is "IgnoreExistingNotProvided"; otherwise
      // it continues without a file.
      FileRef tcFile = xpdmFile.getFileRef();
      if (tcFile == null)
      {
        final boolean bOnlyUpdateIfModified = "IgnoreExistingNotProvided".equals(xpdmFile.getUpdateFileMode());

        // check if Datafile reference is available for that xpdm object
        if ((!filesSkipped) && (withFiles) && (bOnlyUpdateIfModified))
        {
          // there is nothing to import, so resultset is SKIP
          if (LOG.isDebugEnabled())
            LOG.debug("SKIP detected from Document <Info name=\"WithFiles\" value=\"IfModified\"/>");

          pdmFileState.setState(XtFileState.StateList.SKIP_NOT_MODIFIED);
          return pdmFileState;
        }
        else
        {
          if (LOG.isDebugEnabled())
            LOG.debug("File reference object not found on " + xpdmFile);
        }
      }

      /*
      +-------------------------------------------------
      | Get format for discover document type
      +-------------------------------------------------
       */

      String vplmFileFormat;
      // Without a file reference the format is implied by the representation kind, "CATPart" for
      // Rep3D and Rep3DAggr or "CATDrawing" for Drawing and DrawingAggr; with one it is taken from
      // the reference; otherwise it stays null and no mapping can match.
      if ((tcFile == null) && ((xpdmFile instanceof Rep3D) || (xpdmFile instanceof Rep3DAggr)))
      {
        vplmFileFormat = "CATPart";
      }
      else if ((tcFile == null) && ((xpdmFile instanceof Drawing) || (xpdmFile instanceof DrawingAggr)))
      {
        vplmFileFormat = "CATDrawing";
      }
      else if ((tcFile != null) && (tcFile.getFormat() != null))
      {
        vplmFileFormat = tcFile.getFormat().getContent();
      }
      else
      {
        // no format was found
        vplmFileFormat = null;
      }

      /*
      +-------------------------------------------------
      | Check by mapping rules in settings for V6PdmFileType
      +-------------------------------------------------
       */
      String docType = null;
      String attRelType = null;
      List<Conversion.V6PdmFileType.V6FileFormat> v6FileFormats = context.getGeneralSettings().getConversion().getV6PdmFileType().getV6FileFormat();
      // The first configured V6FileFormat whose format equals the file's format wins, because of
      // the break at the end of the match.
      if (vplmFileFormat != null && v6FileFormats != null)
      {
        for (Conversion.V6PdmFileType.V6FileFormat format : v6FileFormats)
        {
          if (vplmFileFormat.equals(format.getV6Format()))
          {
            // A Rep3D uses the aux document type, except a Rep3DAggr owned by a 3D part, which
            // uses the main type; every other file object uses the main type.
            boolean myNewLinkDocument = false;
            if (xpdmFile instanceof Rep3D)
            {
              myNewLinkDocument = true;
            }

            if (myNewLinkDocument && xpdmFile instanceof Rep3DAggr)
            {
              // check if the owner object is a 3D Part
              String parentId = ((Rep3DAggr) xpdmFile).getOwned();
              Product foundParent = null;
              for (Product product : allProducts)
              {
                if (parentId.equals(product.getInternalId()))
                {
                  foundParent = product;
                }
              }
              if (foundParent != null && foundParent.is3DPart())
              {
                // owner is a 3D Part, so the main document type is used
                myNewLinkDocument = false;
              }
            }

            // A link document whose format has no aux entry is ignored with
            // IGNORE_NO_AUX_CONFIGURED instead of falling back to the main type.
            if (myNewLinkDocument)
            {
              PdmDocInfo pdmDocInfo = format.getAux();
              if (pdmDocInfo == null)
              {
                pdmFileState.setState(XtFileState.StateList.IGNORE_NO_AUX_CONFIGURED);
                LOG.warn("No aux configured for " + vplmFileFormat + " ignoring " + xpdmFile);
                return pdmFileState;
              }
              docType = pdmDocInfo.getPdmDocType();
              attRelType = pdmDocInfo.getPdmDocRelation();
            }
            else
            {
              PdmDocInfo pdmDocInfo = format.getMain();
              docType = pdmDocInfo.getPdmDocType();
              attRelType = pdmDocInfo.getPdmDocRelation();
            }
            break;
          }
        }
      }

      // no docType mapped, and no file reference -> this Document doesen't need to be imported
      if ((docType == null) && (tcFile == null))
      {
        // Reached when no format matched and there is no file reference, so there is nothing to
        // import and the object is skipped with the no-file flag set.
        String msg = "No format defined, and no file provided for " + xpdmFile + ", the document is skipped.";
        if (LOG.isDebugEnabled())
          LOG.debug(msg);
        pdmFileState.setDocumentNoFile();
        pdmFileState.setState(XtFileState.StateList.SKIP_DOCUMENT_NO_FILE);

        return pdmFileState;
      }

      // check if still no mapping available
      if (docType == null)
      {
        // The strategy for unmapped formats defaults to WARNING when the validation settings or
        // the strategy are absent.
        UnknownDocumentTypeStrategyType unknownDocumentTypeStrategy = (Settings.general().getConversion().getPdmImportValidation() != null &&
                Settings.general().getConversion().getPdmImportValidation().getUnknownDocumentTypeStrategy() != null) ?
                Settings.general().getConversion().getPdmImportValidation().getUnknownDocumentTypeStrategy() : UnknownDocumentTypeStrategyType.WARNING;

        // ERROR stops with an error message; IMPORT, for objects that are neither Rep3D nor
        // Drawing, falls back to the generic document format; every other case stops with a
        // warning.
        if (unknownDocumentTypeStrategy == UnknownDocumentTypeStrategyType.ERROR)
        {
          String msg = "Format [" + ((tcFile.getFormat() == null) ? null : tcFile.getFormat().getContent()) + "] of " + tcFile + " on " + xpdmFile + " not configured. Aborting as configured in XCISettings";
          LOG.error(msg);
          pdmFileState.addErrorMessages(msg);

          pdmFileState.setState(XtFileState.StateList.UNCONFIGURED_DOCUMENTTYPE_ERROR);
          return pdmFileState;
        }
        // if no mapping is available, check if import without mapping is set - if not, skip that object
        else if (unknownDocumentTypeStrategy == UnknownDocumentTypeStrategyType.IMPORT && !(xpdmFile instanceof Rep3D) && !(xpdmFile instanceof Drawing))
        {
          // import with the generic document format
          PdmDocInfo pdmDocInfo = (Settings.general().getConversion().getV6PdmFileType() != null &&
                  Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() != null) ?
                  Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() : null;

          // Without a configured generic document format, the file is handled as unconfigured.
          if (pdmDocInfo == null)
          {
            String msg = "Format [" + ((tcFile.getFormat() == null) ? null : tcFile.getFormat().getContent()) + "] of " + tcFile + " on " + xpdmFile + " not configured and no generic document format configured";
            LOG.warn(msg);

            pdmFileState.addErrorMessages(msg);
            pdmFileState.setState(XtFileState.StateList.UNCONFIGURED_DOCUMENTTYPE_WARNING);
            return pdmFileState;
          }
          // The generic format replaces the document type, the relation and the file format, and
          // the state it sets may still be replaced by the document search below.
          docType = pdmDocInfo.getPdmDocType();
          attRelType = pdmDocInfo.getPdmDocRelation();
          vplmFileFormat = pdmDocInfo.getFileFormat();

          pdmFileState.setState(XtFileState.StateList.UNCONFIGURED_DOCUMENTTYPE_IMPORT);
        }
        else
        {
          // No mapping available for <vplmFileFormat> -> Ignoring <XPDM Object type>
          String msg = "Format [" + ((tcFile.getFormat() == null) ? null : tcFile.getFormat().getContent()) + "] of " + tcFile + " on " + xpdmFile + " not configured";
          LOG.warn(msg);

          pdmFileState.addErrorMessages(msg);
          pdmFileState.setState(XtFileState.StateList.UNCONFIGURED_DOCUMENTTYPE_WARNING);
          return pdmFileState;
        }
      }
      /*
      +--------------------------------------------------------------------------
      | Find the existing PDM document
      +--------------------------------------------------------------------------
       */

      String targetRevisionId = xpdmFile.getId();
      String targetRevisionIndex = xpdmFile.getRevisionName();

      // document revision derived from the XPDM revision info
      String docRevision = XtUtil.getDocumentRevisionFromXpdmInfo(context.getPdmSession(), context.getTransactionContext().getAdapter(), xpdmFile.getRevisionFamilyId(), xpdmFile.getRevisionIndex());

      // Aggregated objects (Rep3DAggr, DrawingAggr) are searched relative to their owner revision
      // in the else branch; the others are searched by document name and type.
      if (!(xpdmFile instanceof Rep3DAggr) && !(xpdmFile instanceof DrawingAggr))
      {
        // Only these four kinds are searched here; any other file object keeps just the document
        // mapped from the database, if there is one.
        if ((xpdmFile instanceof Rep3D) || (xpdmFile instanceof Drawing)
                || (xpdmFile instanceof com.caltelix.xci.xpdmxml.Document) || (xpdmFile instanceof GenericDocument))
        {
          // check how PDM handling Documents if 3DPart or not
          Boolean is3dPart = (xpdmFile instanceof Product) ? Boolean.valueOf(((Product) xpdmFile).is3DPart()) : null;
          String docSubType = PdmSystem.getInstance().getDocumentSubtype(docType, vplmFileFormat, xpdmFile.getCustomAttrs(), is3dPart);

          // initialize list with the structure reference, the document has links to
          String xpdmInternalID = xpdmFile.getInternalId();
          // The map links every product that instantiates this file to its PDM revision, which may
          // be null if not imported; the first non-null revision names the document.
          Map<Product, IPdmModelObject> bvrReferenceMap = new HashMap<>();
          IPdmModelObject validBvrReference = null;

          if (xpdmFile instanceof XpdmFileObject)
          {
            // Every instance object in the XPDM whose instancing id equals this file's internal id
            // and which has an owner contributes its owner; owners that are not Products are left
            // out of the map.
            for (XpdmInstObject instObject : (List<XpdmInstObject>) (List) xpdm.getAll(XpdmInstObject.class))
            {
              if ((instObject != null) &&
                      ((instObject.getInstancing() != null) && (instObject.getInstancing().equals(xpdmInternalID))) &&
                      (instObject.getOwned() != null))
              {
                IPdmModelObject pdmBuildViewRev = customR2PMapping.getRevision(pdmSession, instObject.getOwned());
                XpdmIdObject obj = xpdm.get(instObject.getOwned());
                if (obj instanceof Product)
                {
                  bvrReferenceMap.put((Product) obj, pdmBuildViewRev);
                  if ((validBvrReference == null) && (pdmBuildViewRev != null))
                    validBvrReference = pdmBuildViewRev;
                }
              }
            }
          }

          // Rep3D and Drawing objects can reach this point without a file reference. The file
          // name is null for them.
          String partNumber = XtUtil.getDocumentNameForRepresentation(context.getPdmSession(), context.getTransactionContext().getAdapter(), targetRevisionId, targetRevisionIndex, xid, validBvrReference, docType, docSubType, attRelType, partNrExt, true, (tcFile != null) ? tcFile.getFileName() : null);

          // let the customization provide the document to update
          IPdmModelObject revTarget = functionHandler.getPdmDocumentForUpdate(pdmSession, xid, partNumber, docType, docSubType, xpdmFile, pdmDocument, bvrReferenceMap, true, docRevision);

          // A document from the customization takes priority over the lookup by name and type.
          if (revTarget != null)
          {
            pdmFileState.setDocument(revTarget);
          }
          else
          {
            // A null result is counted as -1 and, like zero, leads to OK, so the document will be
            // created.
            List<?> revTargets = PdmSystem.getInstance().findDocumentByNameAndType(pdmSession, partNumber, docType, docSubType, xpdmFile.getRevisionIndex(), docRevision, -1);
            int foundRevTargets = (revTargets != null) ? revTargets.size() : -1;

            // Exactly one hit becomes the document; more than one leaves none set from the search
            // and records UNKNOWN with a warning.
            if (foundRevTargets == 1)
            {
              pdmFileState.setDocument((IPdmModelObject) revTargets.get(0));
            }
            else if (foundRevTargets > 1)
            {
              String msg = "more than one Document found for [" + docType + "][" + partNumber + "]";
              LOG.warn(msg);
              pdmFileState.addErrorMessages((msg));
              pdmFileState.setState(XtFileState.StateList.UNKNOWN);
            }
            else
            {
              pdmFileState.setState(XtFileState.StateList.OK);
            }
          }
        }
      }
      else
      {
        // For aggregated objects the owner's PDM revision is found through the object map by the
        // owned id.
        IXpdmOwned owned = (IXpdmOwned) xpdmFile;
        IPdmModelObject selStructureRevision = customR2PMapping.getRevision(pdmSession, owned.getOwned());
        // A null owner revision means the owner is not in PDM yet, so the document can be created
        // along with it.
        if (selStructureRevision == null)
        {
          // owner revision not found in PDM
          pdmFileState.setState(XtFileState.StateList.OK);
        }
        else
        {
          // check how PDM handling Documents if 3DPart or not
          Boolean is3dPart = (xpdmFile instanceof Product) ? Boolean.valueOf(((Product) xpdmFile).is3DPart()) : null;
          String docSubType = PdmSystem.getInstance().getDocumentSubtype(docType, vplmFileFormat, xpdmFile.getCustomAttrs(), is3dPart);

          String partNumber = XtUtil.getDocumentNameForRepresentation(context.getPdmSession(), context.getTransactionContext().getAdapter(), targetRevisionId, targetRevisionIndex, xid, selStructureRevision, docType, docSubType, attRelType, partNrExt, false, (tcFile != null) ? tcFile.getFileName() : null);

          Map<Product, IPdmModelObject> bvrReferenceMap = new HashMap<>();
          XpdmIdObject obj = xpdm.get(owned.getOwned());
          if (obj instanceof Product)
          {
            bvrReferenceMap.put((Product) obj, selStructureRevision);
          }

          // let the customization provide the document to update
          IPdmModelObject revTarget = functionHandler.getPdmDocumentForUpdate(pdmSession, xid, partNumber, docType, docSubType, xpdmFile, pdmDocument, bvrReferenceMap, false, docRevision);

          if (revTarget != null)
          {
            pdmFileState.setDocument(revTarget);
          }
          else
          {
            // When no document revision could be derived from the XPDM revision info, the
            // customization's revision mapping supplies one for the related-document search.
            if (StringUtil.isNullOrEmpty(docRevision))
            {
              docRevision = revisionMappingHandler.getDocumentRevisionID(pdmSession, xpdmFile, xpdmFile.getRevisionFamilyId(), xpdmFile.getRevisionIndex(), partNumber, docType, docSubType, false);
            }

            // The search is limited to documents related to the owner revision through the
            // configured relation, so same-named documents elsewhere do not count.
            List<?> revTargets = PdmSystem.getInstance().findRelatedDocumentByNameAndType(pdmSession, selStructureRevision, partNumber, attRelType, docType, docSubType, xpdmFile.getRevisionIndex(), docRevision);
            int foundRevTargets = (revTargets != null) ? revTargets.size() : -1;
            if (foundRevTargets == 1)
            {
              pdmFileState.setDocument((IPdmModelObject) revTargets.get(0));
            }
            else if (foundRevTargets > 1)
            {
              String msg = foundRevTargets + " documents found for: " + partNumber + " " + attRelType + " " + docType + " " + docSubType + ", expected only one";
              LOG.warn(msg);
              pdmFileState.addErrorMessages((msg));
              pdmFileState.setState(XtFileState.StateList.UNKNOWN);
            }
            else
            {
              // With no existing document a new one must be attached to the owner revision, which
              // therefore must be writable.
              if (!isModifiable(selStructureRevision))
              {
                // ItemRevision cannot written - so no import
                pdmFileState.setState(XtFileState.StateList.ITEMREV_NO_WRITE_ACCESS);
              }
              else
              {
                pdmFileState.setState(XtFileState.StateList.OK);
              }
            }
          }

          // check for custom form attributes restrictions
          IPdmModelObject pdmImportedDocument = pdmFileState.getDocument();
          // The custom forms of the found document are checked, with the owner revision as the
          // third argument; a read-only form stops the import here.
          if ((pdmImportedDocument != null))
          {
            if (!this.checkWriteAccessForCustomForms(xpdmFile, pdmImportedDocument, selStructureRevision))
            {
              // access rights of the custom forms prevent the import
              pdmFileState.setState(XtFileState.StateList.CUSTOMFORM_NO_WRITE_ACCESS);
              return pdmFileState;
            }
          }
        }
      }

      // seems we have a PDM Document
      IPdmModelObject pdmImportedDocument = pdmFileState.getDocument();
      // Runs whenever the state holds a document, whether it came from the database mapping or
      // from the search, and then replaces the state set above.
      if ((pdmImportedDocument != null))
      {
        // A released document is skipped unless overwriting released objects is enabled; otherwise
        // its write access decides between OK and DATASET_NO_WRITE_ACCESS.
        if ((XtUtil.hasReleaseStatus(pdmSession, pdmImportedDocument)) && (!bOverwriteReleased))
        {
          pdmFileState.setState(XtFileState.StateList.SKIP_RELEASE_STATUS_UPDATE);
        }
        else
        {
          if (!isModifiable(pdmImportedDocument))
          {
            pdmFileState.setState(XtFileState.StateList.DATASET_NO_WRITE_ACCESS);
          }
          else
          {
            pdmFileState.setState(XtFileState.StateList.OK);
          }
        }
      }
    }

    catch (GenerateUniqueIdException e)
    {
      //ignore product
      LOG.warn(e.getMessage());
      // A missing external id marks the file UIDEXTERNAL_NOTDEFINED instead of aborting the run.
      pdmFileState.setState(XtFileState.StateList.UIDEXTERNAL_NOTDEFINED);
      return pdmFileState;
    }
    finally
    {
      if (LOG.isDebugEnabled())
        LOG.debug(STATE_FOR + xpdmFile + ": " + pdmFileState.getState());
      Tasklogger.endFunction("getPdmFileState");
    }

    return pdmFileState;
  }

  /**
   * Adds an info message if the configured document type differs from the type of the already transferred document.
   */
  private static void checkForDifferingDocumentTypes(XpdmFileObject xpdmFile, Document.DocumentData document3DX, XtFileState pdmFileState)
  {
    // check if DB info isn't identical with current V6PdmType from Settings
    // this can be a problem if customer changes the type while changing its mapping configuration
    if (xpdmFile != null && xpdmFile.getFileRef() != null && xpdmFile.getFileRef().getFormat() != null)
    {
      // Only files whose reference has a format are compared, and only info messages are added, so
      // the file state itself is not changed.
      String vplmFileFormat = xpdmFile.getFileRef().getFormat().getContent();

      Conversion.V6PdmFileType.V6FileFormat m = XtUtil.getV6FileFormatForFormat(vplmFileFormat);

      // For a configured format the main document type is compared with the stored type; for an
      // unconfigured one the generic document format's type is compared instead, if it is
      // configured.
      if (m != null)
      {
        final String docType = m.getMain().getPdmDocType();

        if (!document3DX.pdmDocumentType.equals(docType))
        {
          pdmFileState.addInfoMessages("[" + xpdmFile + "] DocumentType in XCISettings [" + docType + "] is different from already transferred Document [" + document3DX.pdmDocumentType + "]. Type must be defined at creation and cannot be changed!");
        }
      }
      else
      {
        // check generic document type
        PdmDocInfo genericDocType = (Settings.general().getConversion().getV6PdmFileType() != null &&
                Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() != null) ?
                Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() : null;

        if (genericDocType != null && !document3DX.pdmDocumentType.equals(genericDocType.getPdmDocType()))
        {
          pdmFileState.addInfoMessages("[" + xpdmFile + "] GenericDocumentType in XCISettings [" + genericDocType.getPdmDocType() + "] is different from already transferred Document [" + document3DX.pdmDocumentType + "]. Type must be defined at creation and cannot be changed!");
        }
      }
    }
  }


  /*
   +-------------------------------------------------
   | COMPLEXTYPE File Instance
   +-------------------------------------------------
   */
  XtFileInstState getPdmFileInstState(XpdmPdmObjectMap customR2PMapping, XpdmInstObject xpdmFileInst, Product parent, XtProductState parentState, XpdmFileObject child, boolean childIgnored) throws PdmException
  {
    // Checks in this order: null input, external id, ignored child, parent flags, not-modified
    // timestamp, then the parent revision's write access; the first check that decides ends the
    // method.
    Tasklogger.startFunction("getPdmFileInstState");
    final XtFileInstState pdmFilenInstState = new XtFileInstState();
    try
    {
      if (LOG.isDebugEnabled())
        LOG.debug(EVALUATING_STATE_FOR + xpdmFileInst);

      // The null check comes before the id is built; an ignored child is tested only after the id,
      // so a missing id yields UIDEXTERNAL_NOTDEFINED even for an ignored child.
      if (xpdmFileInst == null)
      {
        pdmFilenInstState.setState(XtFileInstState.StateList.UNKNOWN);
        if (LOG.isDebugEnabled())
          LOG.debug("(xpdmFileInst==null)");
        return pdmFilenInstState;
      }

      // get external ID from 3DX imported Item Instance
      String xid = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), xpdmFileInst, parent, child);

      /*
      +-------------------------------------------------
      | Skip DocumentInstance if the child is ignored
      +-------------------------------------------------
       */
      if (childIgnored)
      {
        pdmFilenInstState.setState(XtFileInstState.StateList.SKIP_CHILD_IGNORED);
        return pdmFilenInstState;
      }

      /*
      +-------------------------------------------------
      | Check if Parent version was already updated
      +-------------------------------------------------
       */

      IPdmModelObject pdmParentRevision = null;

      // Parent flags are tested in a fixed order, so a parent that is both mastered and originated
      // yields SKIP_XPDM_MASTERED.
      if (parentState.isXpdmMastered())
      {
        pdmFilenInstState.setState(XtFileInstState.StateList.SKIP_XPDM_MASTERED);
        return pdmFilenInstState;
      }
      else if (parentState.isXpdmOriginated())
      {
        pdmFilenInstState.setState(XtFileInstState.StateList.SKIP_XPDM_ORIGINATED);
        return pdmFilenInstState;
      }
      else if (parentState.isReleasedSkip())
      {
        pdmFilenInstState.setState(XtFileInstState.StateList.SKIP_RELEASE_STATUS_UPDATE_PARENT);
        return pdmFilenInstState;
      }

      /*
      * +-------------------------------------------------
      * | check if DocumentInstance is not modified
      * +-------------------------------------------------
      */

      boolean bIsNotModified = false;
      // Unchanged needs a parsable instance time equal to the date stored for the
      // document-instance xid; the disable flag bypasses the comparison.
      if (bDisableSkipNotModified)
      {
        if (LOG.isDebugEnabled())
          LOG.debug("disabled import skip not modified for " + xpdmFileInst);
      }
      else
      {
        String timeModified = xpdmFileInst.getTimeModified();
        if (!StringUtil.isNullOrEmpty(timeModified))
        {
          final Date dateFromXPDM = new DateUtil().parseDate(timeModified);
          if (dateFromXPDM != null)
          {
            final Date dateFromDB = context.getTransactionContext().getAdapter().getDocumentInstance().getV6LastModDateForXid(xid);
            if (dateFromDB != null && dateFromXPDM.equals(dateFromDB))
            {
              bIsNotModified = true;
            }
          }
        }
      }

      if (bIsNotModified)
      {
        pdmFilenInstState.setState(XtFileInstState.StateList.SKIP_NOT_MODIFIED);
        return pdmFilenInstState;
      }

      // get the revision of the parent
      pdmParentRevision = customR2PMapping.getRevision(pdmSession, parent.getInternalId());

      // A parent that is a part, or that is missing, gives OK with no access check; a parent that
      // is neither a part nor a revision gets no state from this method.
      if ((pdmParentRevision != null) && (!PdmSystem.getInstance().isPartType(pdmSession, pdmParentRevision)))
      {
        // Only a revision-type parent is stored on the state and must be writable for the document
        // instance to be imported.
        if (PdmSystem.getInstance().isRevisionType(pdmSession, pdmParentRevision))
        {
          // Revision is available
          pdmFilenInstState.setParentItemRev(pdmParentRevision);
          if (!isModifiable(pdmParentRevision))
          {
            // revision is read only, so nothing to import
            pdmFilenInstState.setState(XtFileInstState.StateList.ITEMREV_NO_WRITE_ACCESS);
          }
          else
          {
            pdmFilenInstState.setState(XtFileInstState.StateList.OK);
          }
        }
      }
      else
      {
        // no parent revision found or parent is a part
        pdmFilenInstState.setState(XtFileInstState.StateList.OK);
      }
    }
    catch (GenerateUniqueIdException e)
    {
      //ignore product
      LOG.warn(e.getMessage());
      pdmFilenInstState.setState(XtFileInstState.StateList.UIDEXTERNAL_NOTDEFINED);
      return pdmFilenInstState;
    }
    finally
    {
      if (LOG.isDebugEnabled())
        LOG.debug(STATE_FOR + xpdmFileInst + ": " + pdmFilenInstState.getState());
      Tasklogger.endFunction("getTcFileInstState");
    }

    return pdmFilenInstState;
  }
}
