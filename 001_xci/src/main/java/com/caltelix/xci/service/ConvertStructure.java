/*
 * Converts a serialized PDM object structure held in the structure store into an XPDM XML export
 * and writes the export files next to it. The constructor binds the service status, the store
 * under the persistent directory and a report. doConvertStructure then runs the steps in order:
 * locate and read the object file, lock the part numbers for the job while building the XML, and
 * rewrite the object file. It then writes metadata.xml with archival copies, builds a second XML
 * with ListOfObjectBaseBuilder, checks the result and writes the XML and log reports. Results and
 * files are handed out through ServiceStatus, and any exception ends as status FAILED.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.locks.LockManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.CheckXpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.ListOfObjectBaseBuilder;
import com.caltelix.xci.xtgw.txconversion.OMXpdmXmlBuilder;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConvertStructure implements XciService<String> {

    private static final Logger LOG = LogManager.getLogger(ConvertStructure.class);
    private final StructureStore store;
    private final ServiceStatus state;
    private File structureOMFile;
    private final String structureId;
    private final Report report;
    private PdmExportValidationObject validationObject;

    public ConvertStructure(IPdmLogoutSession pdmSession, ServiceParameters params) {
        // The status gets the report exactly as passed in the parameters, which may be null, while
        // this.report falls back to a new report below.
        this.state = new ServiceStatus(Activity.CONVERT_PDM_3DX, params.structureId, params.parentOperationCtx,
                params.report);
        this.store = new StructureStore(
                this.state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        this.structureOMFile = params.structureOMFile;
        this.structureId = params.structureId;
        // Only a non-null session is attached to the context.
        if (pdmSession != null) {
            this.state.getContext().setPdmSession(pdmSession, false);
        }
        if (params.report != null) {
            this.report = params.report;
        } else {
            // Without a report from the caller, a fresh one is titled after the configured PDM
            // system type.
            this.report = new Report("Export from " + PdmSystem.getInstance().getType().toString(),"");
        }
        this.validationObject = params.validationObject;
    }

    @Override
    public ServiceStatus getStatus() {
        return this.state;
    }

    public ServiceStatus doConvertStructure(String jobId) {
        this.state.setStatus(Status.RUNNING);
        try (OperationContext opCtx = this.state.getContext()) {

            // The store entry for structureId is created before the OM file is looked up in it.
            store.create(structureId);
            // When no OM file was given, the first file named structure.serialized in the store
            // entry is used; a null listing or no such file leaves it null and fails the check
            // below.
            if (structureOMFile == null && !StringUtil.isNullOrEmpty(structureId)) {
                File[] filesInStore = store.list(structureId);
				if (filesInStore != null) {
					for (int i = 0; i < filesInStore.length; i++) {
						if (filesInStore[i] != null && "structure.serialized".equals(filesInStore[i].getName())) {
							structureOMFile = filesInStore[i];
							break;
						}
					}
				}
            }

            // The thrown exception is caught by the XciException branch at the end, which records
            // it as the failure; the warning carries the file name, the exception only the short
            // message.
            if (structureOMFile == null || !structureOMFile.isFile() || !structureOMFile.exists()) {
                String msg = "invalid input file " + structureOMFile + " for " + opCtx.getActivity();
                this.state.getWarnings().add(msg);
                state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                throw new ConvertStructureException("invalid parameters - no OM file");
            }

            PdmObjectManager objMgr = PdmObjectManager.read(structureOMFile.getAbsolutePath());
            LOG.debug("validation [" + this.validationObject +"]");

            // get all ids of PartRevisions to lock them before export
            List<String> productIdList = getProductIds(objMgr);

            // The id string is built only when debug logging is on.
            if (LOG.isDebugEnabled()) {
                String ids = "";
                for (String id : productIdList) {
                    ids += " " + id;
                }

                LOG.debug("productIdList:" + ids);
            }

            LockManager lockManager = LockManager.getInstance(LockManager.LockType.PDM_EXPORT);

            XpdmXml xml;
            // The part numbers of this job are locked only while the XML is built, since the
            // handle is closed at the end of the try; the finally block logs the release even when
            // building fails.
            try (LockManager.LockHandle lockHandle = lockManager.acquireLock(Set.copyOf(productIdList), jobId)) {
                OMXpdmXmlBuilder convert = new OMXpdmXmlBuilder(opCtx, store.getInStoreFile(structureId).toPath(), this.report, this.validationObject);
                xml = convert.buildFromObjMgr(objMgr);
            } finally {
                LOG.info("Release resources of job {}: {}", jobId, String.join(", ", productIdList));
            }

            /*
             * Update OM file
             */
            FileUtil.remove(structureOMFile);
            // The OM file is replaced with the current contents of objMgr after the build.
            objMgr.write(structureOMFile.getAbsolutePath());

            /*
             * Update metadata.xml
             */
            if (!StringUtil.isNullOrEmpty(structureId)) {
                // The structure id goes into the XML info header only when one is known.
                Map<String, String> infoHeaderMap = new HashMap<String, String>();
                infoHeaderMap.put("XCIStructureId", structureId);
                xml.putInfoHeader(infoHeaderMap);
            }
            state.setResultXpdmXml(xml);

            List<Product> products = xml.getProductStructure().getRoots();
            // The first root product with a non-null external id becomes the context's root
            // object; roots without one are passed over.
            for (int i = 0; i < products.size(); i++) {
                String id = products.get(i).getUniqueId().getExternalId();
                if (id != null) {
                    opCtx.setRootObject(id);
                    break;
                }
            }

            File xpdmXmlFile = new File(store.getInStoreFile(structureId), "metadata.xml");
            try {
                XpdmXmlWriter writer = new XpdmXmlWriter();
                // A failed write aborts the conversion, unlike the archival copies below, whose
                // failures are only logged.
                writer.write(xml, this.report, xpdmXmlFile);
            } catch(IOException e) {
                throw new ConvertStructureException("writing XPDMXML to '" + xpdmXmlFile + "' failed", e);
            }
            state.setResultXpdmXmlFile(xpdmXmlFile);

			// The copy name is the part of "metadata.xml" before its last dot plus ".export.xml",
			// i.e. metadata.export.xml, holding the XML as first written.
			File xpdmXmlCopyFile = new File(store.getInStoreFile(structureId),
					"metadata.xml".substring(0, "metadata.xml".lastIndexOf("."))
							+ ".export.xml");
            try {
                Files.copy(xpdmXmlFile.toPath(), xpdmXmlCopyFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after PDM export from [{}] to [{}]: {}",
                        xpdmXmlFile.getAbsolutePath(), xpdmXmlCopyFile.getAbsolutePath(), e.getMessage());
            }

            // This XML is built from the same objMgr and is only stored on the status.
            XpdmXml loobXml = new ListOfObjectBaseBuilder().buildForCLOCInput(opCtx, objMgr);
            state.setLoobXpdmXml(loobXml);

            // print warning if root is null
            if (products.size() == 0 && xml.getMultiStructure().getAllDocuments().size() == 0) {
                String msg = "No converter result, no Root objects in XPDM";
                opCtx.addWarning(msg);
                LOG.info(msg);
            }

            // print warning if Document have errors
            new CheckXpdmXml().checkXPDMXMLFile(opCtx, xpdmXmlFile, this.validationObject, objMgr, xml);

            // store metadata.xml in the structure store
            store.store(structureId, xpdmXmlFile);

            // A second copy, metadata.export.check.xml, is taken after the check and after
            // metadata.xml has been stored.
            xpdmXmlCopyFile = new File(store.getInStoreFile(structureId),
					"metadata.xml".substring(0, "metadata.xml".lastIndexOf("."))
							+ ".export.check.xml");
            try {
                Files.copy(xpdmXmlFile.toPath(), xpdmXmlCopyFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after PDM export from [{}] to [{}]: {}",
                        xpdmXmlFile.getAbsolutePath(), xpdmXmlCopyFile.getAbsolutePath(), e.getMessage());
            }

            // write logfile into export structure
			String rootDescribingString = new XpdmXmlReader().getRootDescribingString(xpdmXmlFile, false);
			// Slashes would act as path separators in the report file name, so they become dashes
			// before getValidInvariantFileName is applied with 120.
			rootDescribingString = rootDescribingString.replace('/', '-');
			String partMasterFileName = StringUtil.getValidInvariantFileName(rootDescribingString, 120);
			// Both reports share the base name, e.g. a root string "A/B" gives A-B.xml and A-B.log
			// in the store entry if getValidInvariantFileName leaves A-B unchanged.
			File xmlFile = report.writeXmlReportToFile(store.getInStoreFile(structureId), partMasterFileName + ".xml", "export");
			state.setXmlReportFile(xmlFile);
            File logFile = report.writeReportToFile(store.getInStoreFile(structureId), partMasterFileName + ".log");
            state.setLogReportFile(logFile);

            // Warnings gathered in the context from any step decide between WARNING and SUCCESS.
            state.setResult(opCtx.getAggregatedOperationInformation());
            if (opCtx.hasWarnings()) {
                state.setStatus(Status.WARNING);
            } else {
                state.setStatus(Status.SUCCESS);
            }

        } catch (DBException e) {
            // For database errors the SQL cause is logged and stored instead of the wrapping
            // DBException.
            Throwable cause = e.getSQLCause();
            ExceptionFormater.logException(LOG, "convert structure failed - " + cause.getMessage(), cause);
            state.setStatus(Status.FAILED, cause);
        } catch (XciException e) {
            ExceptionFormater.logException(LOG, "convert structure failed - " + e.getMessage(), e);
            state.setStatus(Status.FAILED, e);
        } catch (Throwable e) {
            // Any other throwable, including runtime errors, also ends as FAILED, so the method
            // returns the status instead of throwing.
            ExceptionFormater.logException(LOG, "convert structure failed - " + e.getMessage(), e);
            state.setStatus(Status.FAILED, e);
        }
        return state;
    }

    private static Long ticketId = 0L;
    private static Map<Long, List<String>> ticketMap = new HashMap<>();

    private enum TicketMode {
        GET, RELEASE
    }

    private long handleTickets(List<String> ids, Long ticket, TicketMode mode) {
        synchronized (ImportDesignToPdm.class) {
            if (mode == TicketMode.GET) {
                for (Long t : ticketMap.keySet()) {
                    if (!Collections.disjoint(ticketMap.get(t), ids)) {
                        LOG.debug("Found clash with ticket: " + t);
                        return -1L;
                    }
                }
                ticketId++;
                ticket = ticketId;
                ticketMap.put(ticket, ids);
                return ticket;
            } else if (mode == TicketMode.RELEASE && ticketMap.containsKey(ticket)) {
                ticketMap.remove(ticket);
            }
            return 0L;
        }
    }

    private long getExportTicketForIds(List<String> ids, long timeoutMillis) {
        Date start = new Date();
        long ticket = 0;
        do {
            ticket = handleTickets(ids, 0L, TicketMode.GET);
            if (ticket > 0) {
                return ticket;
            }
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
            }
        } while ((new Date()).getTime() - start.getTime() < timeoutMillis);
        return 0L;
    }

    private void releaseTicket(long ticket) {
        handleTickets(null, ticket, TicketMode.RELEASE);
    }

    /**
     * Collects distinct non-empty part numbers in the order first seen, e.g. parts numbered P1,
     * empty, P1, P2 give [P1, P2]; the list serves as the lock keys.
     */
    private List<String> getProductIds(PdmObjectManager objMgr) {
        List<String> ret = new ArrayList<String>();
        for (PdmPartRevision prev : objMgr.getParts()) {
            String partNumber = prev.getPartNumber();
            if (!StringUtil.isNullOrEmpty(partNumber) && !ret.contains(partNumber)) {
                ret.add(partNumber);
            }
        }
        return ret;
    }

    private static class ConvertStructureException extends XciException {

        private static final long serialVersionUID = 1652927361664041589L;

        public ConvertStructureException(String msg) {
            super(msg);
        }

        public ConvertStructureException(String msg, Throwable e) {
            super(msg, e);
        }
    }

    public static class ServiceParameters extends XciServiceParamsSkeleton {
        /**
         * structureOMFile may stay null, in which case the file is looked up in the store under
         * structureId.
         */
        public File structureOMFile;
        public String structureId;
        public PdmExportValidationObject validationObject;
    }

    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        /**
         * These fields are filled step by step during doConvertStructure, so a run that fails
         * early leaves the later files and XMLs null.
         */
        private File xmlReportFile;
        private File logReportFile;
        private XpdmXml resultXpdmXml;
        private File resultXpdmXmlFile;
        private XpdmXml loobXpdmXml;

        public ServiceStatus(Activity activity, String rootObjectId, OperationContext parentOperationCtx,
                Report report) {
            super(activity, rootObjectId, parentOperationCtx, report);
        }

        public File getXmlReportFile() {
            return this.xmlReportFile;
        }
        public void setXmlReportFile(File file) {
            this.xmlReportFile = file;
        }
        public File getLogReportFile() {
            return this.logReportFile;
        }
        public void setLogReportFile(File file) {
            this.logReportFile = file;
        }
        public XpdmXml getResultXpdmXml() {
            return this.resultXpdmXml;
        }
        /**
         * A private setter is still callable from the enclosing class, which is where the result
         * XML and its file are set.
         */
        private void setResultXpdmXml(XpdmXml xml) {
            this.resultXpdmXml = xml;
        }
        public File getResultXpdmXmlFile() {
            return this.resultXpdmXmlFile;
        }
        private void setResultXpdmXmlFile(File file) {
            this.resultXpdmXmlFile = file;
        }
        public XpdmXml getLoobXpdmXml() {
            return this.loobXpdmXml;
        }
        public void setLoobXpdmXml(XpdmXml xml) {
            this.loobXpdmXml = xml;
        }
    }
}
