/*
 * Sorts the XPDM objects of one import into products, product instances, fasteners, fastener
 * instances, file objects and file instances, asks a checker for a state for each, and collects
 * those states in one XtValidationResult. The PDM system type picks the path: for CIMDB the
 * design-push path uses XtDPCheck, first fills in missing external IDs, and ends by saving the
 * checker's request; the other path uses XtCheck with the skip-released and major-revision flags.
 * In both paths products are checked before instances and files, and files before file instances,
 * because later steps read states recorded by earlier ones.
 */
package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.service.ImportDesignToPdm;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtValidation {

    private static final Logger LOG = LogManager.getLogger(XtValidation.class);

	public XtValidation() {
	}

	/**
	 * Dispatches on the PDM system type; on CIMDB the three skip-released flags and
	 * bIncludeMajorRevisionAsNewItem are not used, and xpdmImportDPFile is passed on only there.
	 */
	public XtValidationResult validateXpdmObjects(OperationContext wtcc, XpdmXml xpdmObjectMap, ImportDesignToPdm.ServiceStatus iStatus,
                                                  boolean bSkipReleasedAllObjects, boolean bSkipReleasedObjects, boolean bSkipReleasedProductsAndAttachments,
                                                  boolean bIncludeMajorRevisionAsNewItem, File xpdmImportDPFile) throws PdmException {

	    if (ISystemImplementation.SystemType.CIMDB.equals(PdmSystem.getInstance().getType()))
            return validateXpdmObjectsDesignPush(wtcc, xpdmObjectMap, iStatus, xpdmImportDPFile);
        else
            return validateXpdmObjectsPdm(wtcc, xpdmObjectMap, iStatus, bSkipReleasedAllObjects,
                    bSkipReleasedObjects, bSkipReleasedProductsAndAttachments, bIncludeMajorRevisionAsNewItem);
    }

    /**
     * Checks each object with XtCheck in a fixed order of categories and returns the collected
     * states; an object whose check returns null gets no entry in the result.
     */
    private XtValidationResult validateXpdmObjectsPdm(OperationContext wtcc, XpdmXml xpdmObjectMap, ImportDesignToPdm.ServiceStatus iStatus,
                                                  boolean bSkipReleasedAllObjects, boolean bSkipReleasedObjects, boolean bSkipReleasedProductsAndAttachments,
                                                  boolean bIncludeMajorRevisionAsNewItem) throws PdmException {

	    // Paired with the endFunction call just before the return.
	    Tasklogger.startFunction("validateXpdmObjectsPdm");

		XtValidationResult result = new XtValidationResult();

		// HashSets drop repeats of the same object, but their iteration order is unspecified, so
		// objects within one category are checked in no fixed order.
		HashSet<Product> sourceProductList = new HashSet<Product>();
		HashSet<ProductInst> sourceProductInstList = new HashSet<ProductInst>();
		HashSet<Fastener> sourceFastenerList = new HashSet<Fastener>();
		HashSet<FastenerInst> sourceFastenerInstList = new HashSet<FastenerInst>();
		HashSet<XpdmFileObject> sourceFileList = new HashSet<XpdmFileObject>();
		HashSet<XpdmInstObject> sourceFileInstList = new HashSet<XpdmInstObject>();

        // fill source object lists
        for ( XpdmBaseObject sourceObject : xpdmObjectMap.getAll(XpdmBaseObject.class)) {
            // A first-match chain: each object lands in exactly one set, and anything that is none
            // of these types is only logged at debug level and takes no further part.
            if (sourceObject instanceof Product)
                sourceProductList.add((Product) sourceObject);
            else if (sourceObject instanceof ProductInst)
                sourceProductInstList.add((ProductInst) sourceObject);
            else if (sourceObject instanceof Fastener)
                sourceFastenerList.add((Fastener) sourceObject);
            else if (sourceObject instanceof FastenerInst)
                sourceFastenerInstList.add((FastenerInst) sourceObject);
            else if (sourceObject instanceof Rep3D || sourceObject instanceof Drawing || sourceObject instanceof Document || sourceObject instanceof GenericDocument)
                sourceFileList.add((XpdmFileObject) sourceObject);
            else if (sourceObject instanceof Rep3DInst || sourceObject instanceof DrawingInst || sourceObject instanceof DocumentReferenceRelationship)
                sourceFileInstList.add((XpdmInstObject) sourceObject);
            else if (LOG.isDebugEnabled())
                LOG.debug("ignoring source object '" + sourceObject + "' of class '" + sourceObject.getClass().getName() + "'");
        }

        // One checker serves the whole run; only bSkipReleasedProductsAndAttachments and the
        // major-revision flag go to its constructor, while the other two skip flags go to the file
        // check.
        XtCheck check = new XtCheck(wtcc, bSkipReleasedProductsAndAttachments, bIncludeMajorRevisionAsNewItem);

        // process products
        List<Product> multiRevisionList = new ArrayList<Product>();
        // Keyed by product ID: put returns the earlier product with the same ID, marking both as
        // revisions of one product. E.g. P1, P2, P3 all with ID A: P1 returns null; P2 replaces
        // P1, list becomes [P1, P2]; P3 replaces P2, already listed, so only P3 is added.
        HashMap<String, Product> multiRevisionMap = new HashMap<String, Product>();
        for ( Product sourceProduct : sourceProductList) {
            XtProductState state = check.getPdmProductState(sourceProduct);
            // Only products that got a state are recorded in the result and counted for multiple
            // revisions.
            if (state != null) {
                result.addProductState(wtcc.getPdmSession(), state, sourceProduct);
                Product replaced = multiRevisionMap.put(sourceProduct.getId(), sourceProduct);
                if (replaced != null) {
                    if (!multiRevisionList.contains(replaced)) {
                        multiRevisionList.add(replaced);
                    }
                    if (!multiRevisionList.contains(sourceProduct)) {
                        multiRevisionList.add(sourceProduct);
                    }
                }
            }
        }

        if ( LOG.isDebugEnabled() ) {
            LOG.debug("validated "+sourceProductList.size()+" products");
            LOG.debug("found "+multiRevisionList.size()+" multiple revision objects");
        }
        // Stored after the loop so the list holds every checked product that shares its ID with
        // another.
        result.storeMultiRevisionList(multiRevisionList);

        // process fasteners
        for ( Fastener sourceFastener : sourceFastenerList) {
            // Fasteners are checked before any instance so fastener states are already in the
            // result when fastener instances are checked.
            XtFastenerState state = check.getPdmFastenerState(sourceFastener);
            if (state != null) {
                result.addFastenerState(wtcc.getPdmSession(), state, sourceFastener);
            }
        }

        if ( LOG.isDebugEnabled() )
            LOG.debug("validated "+sourceFastenerList.size()+" fasteners");

        // process product instances
        for ( ProductInst sourceProductInst : sourceProductInstList) {
            Product owning = xpdmObjectMap.get(Product.class, sourceProductInst.getOwned());
            Product instancing = xpdmObjectMap.get(Product.class, sourceProductInst.getInstancing());

            // Reads the owner's state through result.getProductState, which works only because
            // every product state was added in the product loop above.
            XtProductInstState state = check.getPdmProductInstState(result.getXpdmTcObjectMap(), sourceProductInst, owning, result.getProductState(owning), instancing);
            if (state != null) {
                result.addProductInstState(wtcc.getPdmSession(), state, sourceProductInst);
            }
        }

        if ( LOG.isDebugEnabled() )
            LOG.debug("validated "+sourceProductInstList.size()+" product instances");

        // process fastener instances
        for ( FastenerInst sourceFastenerInst : sourceFastenerInstList) {
            Product owning = xpdmObjectMap.get(Product.class, sourceFastenerInst.getOwned());
            Fastener instancing = xpdmObjectMap.get(Fastener.class, sourceFastenerInst.getInstancing());

            // Fastener instances take their owner from the Product entries and their instanced
            // object from the Fastener entries of the XPDM map.
            XtFastenerInstState state = check.getPdmFastenerInstState(result.getXpdmTcObjectMap(), sourceFastenerInst, owning, result.getProductState(owning), instancing);
            if (state != null) {
                result.addFastenerInstState(wtcc.getPdmSession(), state, sourceFastenerInst);
            }
        }

        if ( LOG.isDebugEnabled() )
            LOG.debug("validated "+sourceFastenerInstList.size()+" fastener instances");

        // process representations
        List<String> multiRevisionFiles = new ArrayList<String>();
        // Shared over all files so a document name generated for one file is not handed out again
        // for another.
        for ( XpdmFileObject sourceFile : sourceFileList) {
            // Stays null when the file is not owned, has no owner ID, or its owner is not a
            // Product.
            XtProductState owningState=null;
            if (sourceFile instanceof IXpdmOwned) {
                String sOwningId = ((IXpdmOwned)sourceFile).getOwned();
                if (xpdmObjectMap != null && !StringUtil.isNullOrEmpty(sOwningId)) {
                    XpdmIdObject owningXpdmObject = xpdmObjectMap.get(sOwningId);
                    if (owningXpdmObject instanceof Product)
                        owningState = result.getProductState((Product) owningXpdmObject);
                }
            }
            // Also gets the shared multiRevisionFiles list, the full product set and the XPDM map,
            // besides the owner's product state when one was found.
            XtFileState state = check.getPdmFileState(result.getXpdmTcObjectMap(),
                    sourceFile, bSkipReleasedAllObjects, bSkipReleasedObjects, multiRevisionFiles, sourceProductList, xpdmObjectMap, owningState);
            if (state != null) {
                result.addFileState(wtcc.getPdmSession(), state, sourceFile, iStatus);
            }
        }

        if ( LOG.isDebugEnabled() )
            LOG.debug("validated "+sourceFileList.size()+" representations");

        // process representation instances
        for ( XpdmInstObject sourceObject : sourceFileInstList) {
            Product owning = xpdmObjectMap.get(Product.class, sourceObject.getOwned());
            XpdmFileObject instancing = xpdmObjectMap.get(XpdmFileObject.class, sourceObject.getInstancing());
            // Asked of the result only after every file state has been added, so the answer
            // reflects the file check for the instanced file.
            boolean bIgnoredInstance = result.isIgnored(instancing);
            XtFileInstState state = check.getPdmFileInstState(result.getXpdmTcObjectMap(), sourceObject,
                    owning, result.getProductState(owning), instancing, bIgnoredInstance);
            if (state != null) {
                result.addFileInstState(wtcc.getPdmSession(), state, sourceObject);
            }

        }

        if ( LOG.isDebugEnabled() )
            LOG.debug("validated "+sourceFileInstList.size()+" representation instances");

        Tasklogger.endFunction("validateXpdmObjectsPdm");

		return result;
	}
    /**
     * Design-push path: every failure leaves as a PdmException, logged first, either rethrown
     * unchanged or wrapped with the same message prefix.
     */
    private XtValidationResult validateXpdmObjectsDesignPush(OperationContext wtcc, XpdmXml xpdmObjectMap, ImportDesignToPdm.ServiceStatus iStatus, File xpdmImportDPFile)
            throws PdmException {

        Tasklogger.startFunction("validateXpdmObjectsDesignPush");
        XtValidationResult result = new XtValidationResult();

        try {
            HashSet<Product> sourceProductList = new HashSet<Product>();
            HashSet<ProductInst> sourceProductInstList = new HashSet<ProductInst>();
            HashSet<Fastener> sourceFastenerList = new HashSet<Fastener>();
            HashSet<FastenerInst> sourceFastenerInstList = new HashSet<FastenerInst>();
            HashSet<XpdmFileObject> sourceFileList = new HashSet<XpdmFileObject>();
            HashSet<XpdmInstObject> sourceFileInstList = new HashSet<XpdmInstObject>();

            // fill source object lists
            for (XpdmBaseObject sourceObject : xpdmObjectMap.getAll(XpdmBaseObject.class)) {
                if (sourceObject instanceof Product)
                    sourceProductList.add((Product) sourceObject);
                else if (sourceObject instanceof ProductInst)
                    sourceProductInstList.add((ProductInst) sourceObject);
                else if (sourceObject instanceof Fastener)
                    sourceFastenerList.add((Fastener) sourceObject);
                else if (sourceObject instanceof FastenerInst)
                    sourceFastenerInstList.add((FastenerInst) sourceObject);
                else if (sourceObject instanceof Rep3D || sourceObject instanceof Drawing || sourceObject instanceof Document || sourceObject instanceof GenericDocument)
                    sourceFileList.add((XpdmFileObject) sourceObject);
                else if (sourceObject instanceof Rep3DInst || sourceObject instanceof DrawingInst || sourceObject instanceof DocumentReferenceRelationship)
                    sourceFileInstList.add((XpdmInstObject) sourceObject);
                else if (LOG.isDebugEnabled())
                    LOG.debug("ignoring source object '" + sourceObject + "' of class '" + sourceObject.getClass().getName() + "'");
            }

            // The in-store file for the entry-point name is looked up under the persistent
            // directory from the admin settings and handed to XtDPCheck with the XPDM map and the
            // import file.
            String sPersistentDir = wtcc.getAdminSettings().getAdministration().getPersistentDir();
            StructureStore structureStore = new StructureStore(sPersistentDir);
            String fileName = wtcc.getEntryPoint();
            File instorefile = structureStore.getInStoreFile(fileName);

            // Built once; handleProduct, handleProductInst, handleFile and handleFileInst are
            // called on it in that order, and saveRequest last.
            XtDPCheck  check = new XtDPCheck(instorefile, xpdmObjectMap, xpdmImportDPFile, fileName);

            //set importer specific to DP
            result.setImporter(check.getImporter());

            // process products
            for (Product sourceProduct : sourceProductList) {

                //ensure unique ID
                if(StringUtil.isNullOrEmpty(sourceProduct.getUniqueId().getExternalId())) {
                    // A product without an external ID gets a generated one before the check, so
                    // handleProduct and the result see the new ID.
                    String productId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(wtcc.getTransactionContext(), sourceProduct);
                    sourceProduct.getUniqueId().setExternalId(productId);
                }


                XtProductState state = check.handleProduct(sourceProduct);
                if (state != null) {
                    result.addProductState(wtcc.getPdmSession(), state, sourceProduct);
                }
            }


            if (LOG.isDebugEnabled()) {
                LOG.debug("validated " + sourceProductList.size() + " products");
            }




            // process product instances
            for (ProductInst sourceProductInst : sourceProductInstList) {
                Product owning = xpdmObjectMap.get(Product.class, sourceProductInst.getOwned());
                Product instancing = xpdmObjectMap.get(Product.class, sourceProductInst.getInstancing());

                //ensure unique ID
                if(StringUtil.isNullOrEmpty(sourceProductInst.getUniqueId().getExternalId())) {
                    // Instance IDs are built from the instance together with its owning and
                    // instancing products, so both are looked up first.
                    String productInstanceId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(wtcc.getTransactionContext(), sourceProductInst, owning, instancing);
                    sourceProductInst.getUniqueId().setExternalId(productInstanceId);
                }

                XtProductInstState state = check.handleProductInst(owning, instancing, sourceProductInst);
                if (state != null) {
                    result.addProductInstState(wtcc.getPdmSession(), state, sourceProductInst);
                }
            }

            if (LOG.isDebugEnabled())
                LOG.debug("validated " + sourceProductInstList.size() + " product instances");



            // process representations
            for (XpdmFileObject sourceFile : sourceFileList) {

                //ensure unique ID
                if(StringUtil.isNullOrEmpty(sourceFile.getUniqueId().getExternalId())) {
                    // Same rule as for products: a file object with no external ID is given a
                    // generated one before handleFile.
                    String fileObjectId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(wtcc.getTransactionContext(), sourceFile);
                    sourceFile.getUniqueId().setExternalId(fileObjectId);
                }

                XtFileState state = check.handleFile(sourceFile);
                if (state != null) {
                    result.addFileState(wtcc.getPdmSession(), state, sourceFile, iStatus);
                }
            }

            if (LOG.isDebugEnabled())
                LOG.debug("validated " + sourceFileList.size() + " representations");

            // process representation instances
            for (XpdmInstObject sourceObject : sourceFileInstList) {
                Product owning = xpdmObjectMap.get(Product.class, sourceObject.getOwned());
                XpdmFileObject instancing = xpdmObjectMap.get(XpdmFileObject.class, sourceObject.getInstancing());

                //ensure unique ID
                if(StringUtil.isNullOrEmpty(sourceObject.getUniqueId().getExternalId())) {
                    // As with product instances, owning and instancing are resolved first because
                    // the generated ID uses them.
                    String repInstanceObjectId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(wtcc.getTransactionContext(), sourceObject, owning, instancing);
                    sourceObject.getUniqueId().setExternalId(repInstanceObjectId);
                }

                XtFileInstState state = check.handleFileInst(owning, sourceObject, instancing);
                if (state != null) {
                    result.addFileInstState(wtcc.getPdmSession(), state, sourceObject);
                }

            }

            if (LOG.isDebugEnabled())
                LOG.debug("validated " + sourceFileInstList.size() + " representation instances");

            // Runs only after every category has been handled; an exception anywhere above skips
            // it.
            check.saveRequest();

        }
        catch (PdmException pdmException){
            // Logged, then rethrown as is, so callers get the original exception.
            LOG.error("failed to validateXpdmObjectsDesignPush: " + pdmException.getMessage(), pdmException);
            throw pdmException;
        }
        catch (Exception exception) {
            // Any other exception, runtime ones included, is logged and wrapped, so this method
            // throws only PdmException.
            String error = "failed to validateXpdmObjectsDesignPush: " + exception.getMessage();
            LOG.error(error, exception);
            throw new PdmException(error, exception);
        }

        // Reached only when no exception was thrown.
        Tasklogger.endFunction("validateXpdmObjectsDesignPush");

        return result;
    }
}
