package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmImporter;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handling the checks for whether every single XpdmXml object can be updated to v6 or not. Each object is passed to
 * the PDM importer; the returned error messages tell which objects cannot be updated to v6.
 *
 */
public class XtDPCheck {

    /**
     * Logger
     */
    private static final Logger LOG = LogManager.getLogger(XtDPCheck.class);

    private final XpdmXml xpdmxml;

    private final File workDirectory;

    private final File metadataDirectory;

    private final IPdmImporter pdmImporter;

    /**
     * Constructs handling the checks for whether every single XpdmXml object can be updated to v6 or not.
     *
     * @param workDirectory
     *            the work directory
     * @param xpdmxml
     *            the xpdmxml
     * @param metadataDirectory
     *            the metadata directory
     * @param dmsRoot
     *            the (DMS)root
     * @throws PdmException
     *             the PDM exception
     */
    public XtDPCheck(final File workDirectory, final XpdmXml xpdmxml, final File metadataDirectory,
            final String dmsRoot) throws PdmException {
        super();
        this.workDirectory = workDirectory;
        this.xpdmxml = xpdmxml;
        this.metadataDirectory = metadataDirectory;

        // The running program version is passed to the importer as the PDM version.
        ProgramVersion programver = new ProgramVersion();
        String pdmversion = programver.getVersion();
        pdmImporter =
                PdmSystem.getInstance().getImporter(this.workDirectory, this.xpdmxml, this.metadataDirectory,
                        pdmversion);
    }

    /**
     * Gets the importer.
     *
     * @return importer
     */
    IPdmImporter getImporter() {
        return pdmImporter;
    }

    /**
     * Checks the product.
     *
     * @param product
     *            the product
     * @return XtProductState
     * @throws PdmException
     *             the PDM exception
     */
    public XtProductState handleProduct(final Product product) throws PdmException {
        final String fn = "XtDPCheck.handleProduct";
        Tasklogger.startFunction(fn);
        LOG.debug(fn + " start");
        // The state stays UNKNOWN unless the importer call returns normally. An exception leaves
        // it UNKNOWN and adds only an error message.
        final XtProductState xtState = new XtProductState(XtProductState.StateList.UNKNOWN);

        try {
            // The importer's error messages are collected even when the state then becomes OK.
            // Callers must inspect the messages, not just the state.
            xtState.addErrorMessages(pdmImporter.handlProduct(product));
            xtState.setState(XtProductState.StateList.OK);
        } catch (Exception err) {
            final String err2 = fn + " failed: " + err.getMessage();
            LOG.error(err2, err);
            xtState.addErrorMessages(err2);
        } finally {
            LOG.debug(fn + " end");
            Tasklogger.endFunction(fn);
        }
        return xtState;
    }

    /**
     * Checks product-instance.
     *
     * @param parentProduct
     *            the parent product
     * @param product
     *            the product
     * @param productInst
     *            the product instance
     * @return XtProductInstState
     * @throws PdmException
     *             the PDM exception
     */
    public XtProductInstState handleProductInst(final Product parentProduct, final Product product,
            final ProductInst productInst) throws PdmException {
        final String fn = "XtDPCheck.handleProductInst";
        Tasklogger.startFunction(fn);
        LOG.debug(fn + " start");
        final XtProductInstState xtState = new XtProductInstState(XtProductInstState.StateList.UNKNOWN);
        try {

            // The importer takes the instance before the product, which is the reverse of this
            // method's parameter order.
            xtState.addErrorMessages(pdmImporter.handlProductInst(parentProduct, productInst, product));

            xtState.setState(XtProductInstState.StateList.OK);
        } catch (Exception err) {
            final String err2 = fn + " failed: " + err.getMessage();
            LOG.error(err2, err);
            xtState.addErrorMessages(err2);
        } finally {
            LOG.debug(fn + " end");
            Tasklogger.endFunction(fn);
        }
        return xtState;
    }

    /**
     * Checks xpdmfile-object.
     *
     * @param xpdmFileObject
     *            the xpdmfile-object identified from the representation link from the product or product instance
     *            representation link type
     * @return XtFileState
     * @throws PdmException
     *             the PDM exception
     */
    public XtFileState handleFile(final XpdmFileObject xpdmFileObject) throws PdmException {
        final String fn = "XtDPCheck.handleFile";
        Tasklogger.startFunction(fn);
        LOG.debug(fn + " start");
        final XtFileState xtState = new XtFileState(XtFileState.StateList.UNKNOWN);

        try {
            xtState.addErrorMessages(pdmImporter.handlFile(xpdmFileObject));
            xtState.setState(XtFileState.StateList.OK);
        } catch (Exception err) {
            final String err2 = fn + " failed: " + err.getMessage();
            LOG.error(err2, err);
            xtState.addErrorMessages(err2);
        } finally {
            LOG.debug(fn + " end");
            Tasklogger.endFunction(fn);
        }
        return xtState;
    }

    /**
     * Checks xpdmfile/product-instance.
     *
     * @param parentProduct
     *            the parent/container (product) representation link from the product instance representation link type
     * @param child
     *            the xpdmfile-or-product-instance identified from the product instance representation link
     * @param link
     *            the link identified from the product instance
     * @return XtFileInstState
     * @throws PdmException
     *             the PDM exception
     */
    public XtFileInstState handleFileInst(final Product parentProduct, final XpdmInstObject child, final XpdmFileObject link)
            throws PdmException {
        final String fn = "XtDPCheck.handleFileInst";
        Tasklogger.startFunction(fn);
        LOG.debug(fn + " start");
        final XtFileInstState xtState = new XtFileInstState(XtFileInstState.StateList.UNKNOWN);
        try {
            xtState.addErrorMessages(pdmImporter.handlFileInst(parentProduct, child, link));
            xtState.setState(XtFileInstState.StateList.OK);
        } catch (Exception err) {
            final String err2 = fn + " failed: " + err.getMessage();
            LOG.error(err2, err);
            xtState.addErrorMessages(err2);
        } finally {
            LOG.debug(fn + " end");
            Tasklogger.endFunction(fn);
        }
        return xtState;
    }

    /**
     * Calls the importer save-request.
     *
     * @return String[]
     * @throws PdmException
     *             the PDM exception
     */
    public String[] saveRequest() throws PdmException {
        final String fn = "XtDPCheck.saveRequest";
        Tasklogger.startFunction(fn);
        LOG.debug(fn + " start");
        // Unlike the handle methods, failures here propagate. A PdmException is rethrown
        // unchanged, and any other exception is logged and wrapped.
        try {
            return pdmImporter.saveRequest();
        } catch (PdmException err) {
            throw err;
        } catch (Exception err) {
            final String err2 = fn + " failed: " + err.getMessage();
            LOG.error(err2, err);
            throw new PdmException(err2, err);
        } finally {
            LOG.debug(fn + " end");
            Tasklogger.endFunction(fn);
        }
    }

}
