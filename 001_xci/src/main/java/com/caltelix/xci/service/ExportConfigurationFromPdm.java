/*
 * Exports a PDM configuration's variant option data into an XML file in the structure's persistent
 * store directory, and records the outcome in a ServiceStatus. The constructor copies
 * ServiceParameters into final fields and builds the StructureStore from the context's persistent
 * directory. exportConfigurationFromPdm then either runs the export or, when maySkip allows it,
 * takes a skip path that only updates the status. The ServiceStatus created in the constructor is
 * shared: getStatus returns it, and the export method fills in its file, result, warnings and
 * status and returns the same object. The operation context is closed at the end of each export
 * call by try-with-resources.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportConfigurationFromPdm implements XciService<String>
{
    private static final Logger LOG = LogManager.getLogger(ExportConfigurationFromPdm.class);
    /**
     * Fixed file name inside the structure's store directory. maySkip, the export and the skip
     * path all build the same path from it, so every run for a given structure targets the same
     * file.
     */
    private static final String CONFIGURATION_FILENAME = "ConfigurationExport.xml";
    private final StructureStore store;
    /**
     * Status object created once per service instance. It also carries the OperationContext used
     * by maySkip and by the export.
     */
    private final ServiceStatus state;
    private final Report report;
    /**
     * When true, the export runs regardless of what maySkip would decide.
     */
    private final boolean isForce;

    // parameters
    private final String structureId;
    /**
     * UID of the configuration object in PDM. The export resolves it to a proxy, so it must be
     * non-empty or the run fails.
     */
    private final String configUid;

    @Override
	public XciService.XciServiceStatus<String> getStatus() {
        return this.state;
    }

    public ExportConfigurationFromPdm(ServiceParameters sp) {
        // The status is built first because the store below reads its persistent directory from
        // the context held by this status.
        this.state = new ServiceStatus(Activity.EXPORT_CONFIGURATION_FROM_PDM, sp.structureId, sp.parentOperationCtx, sp.report);
        // store
        this.store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        // params
        this.structureId = sp.structureId;
        this.report = sp.report;
        this.configUid = sp.configUid;
        this.isForce = sp.isForce;
    }

    /**
     * Input bean whose public fields callers set before passing it to the constructor. structureId
     * and configUid start as null and are rejected at export time if left empty.
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton
    {
        public String structureId = null;
        public boolean isForce;
        public String configUid = null;
		public ServiceParameters() {
        	this.report = null;
        }
    }

    /**
     * Decides from the context's skip policy whether an existing export can be reused. ALLOW needs
     * a readable export file plus an unchanged configuration, ENFORCE needs only an unchanged
     * configuration, and any other policy forces a run. Returning true sends
     * exportConfigurationFromPdm to its skip branch.
     */
    private boolean maySkip() {
		switch (this.state.getContext().maySkip()) {
		case ALLOW:
	        // This is the same path the export writes to, so the check looks for the output of an
	        // earlier run.
	        File exportFile = new File(store.getInStoreFile(this.structureId), CONFIGURATION_FILENAME);
	        if (exportFile.exists() && exportFile.canRead()) {
	            LOG.debug("file exists [" + CONFIGURATION_FILENAME + "]");
	            if (operationRelatedConfigChangedV6()) {
					return false;
				} else {
					return true;
				}
	        }
	        else {
	            return false;  
	        }
		
		case ENFORCE:
			if (operationRelatedConfigChangedV6()) {
				return false;
			} else {
				return true;
			}

		default:
			return false;
		}
    }

	private boolean operationRelatedConfigChangedV6() {
		// always reports a change, so an existing export is never reused
		return true;
	}

	/**
	 * Runs the export and returns the shared status. Every exception inside the block, including
	 * the invalid-parameter and PDM errors, is caught at the end, so callers see status FAILED and
	 * an ExportConfigurationFromPdmException whose message wraps the original.
	 */
	public ServiceStatus exportConfigurationFromPdm() throws ExportConfigurationFromPdmException {

        try (OperationContext ctx = this.state.getContext()) {
            if (this.isForce || !maySkip()) {
                ctx.setStatus(Status.RUNNING);
				
                // This check runs after the status is set to RUNNING. The exception thrown here is
                // caught by the outer handler, which replaces FAILED_INVALID_PARAMETERS with
                // FAILED and wraps the message again.
                if (StringUtil.isNullOrEmpty(this.structureId) || StringUtil.isNullOrEmpty(this.configUid)) {
                    String err = "invalid parameters [" + this.structureId + "][" + this.configUid + "] for " + ctx.getActivity();
                    this.state.getWarnings().add(err);
                    this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
					throw new ExportConfigurationFromPdmException(err);
                }

                IPdmSession pdmSess = ctx.getPdmSession();

                // create store directory if missing
                File configStore = store.getInStoreFile(structureId);
                // mkdirs also creates missing parent directories. Its result is not checked, so a
                // failure only shows up later when the XML file is written.
                if (!configStore.exists()) {
					configStore.mkdirs();
				}

                IPdmModelObject configObject = pdmSess.getModelObjectProxy (configUid);
                // The object is refreshed first so the values read below reflect its current PDM
                // state.
                PdmSystem.getInstance().refreshObject(pdmSess, configObject);

                // If the configuration has an attached product configuration context object, every
                // following read (display string, part id, revision, variant data) uses that
                // object instead of the one given by configUid.
                IPdmModelObject variantObject = PdmSystem.getInstance().getAttachedProductConfigurationContextObject (pdmSess, configObject);
                if (variantObject != null) {
					configObject = variantObject;
				}
                
                String display = (PdmSystem.getInstance().getObjectStringValue (pdmSess, configObject));
                report.getMessages().add("Running Configuration export for [" + display + "]");

                String part = (PdmSystem.getInstance().getPartIdValue (pdmSess, configObject));
                String revision = (PdmSystem.getInstance().getRevisionIdValue (pdmSess, configObject));

                // Maps each option name to its selected values. A name may carry the multiselect
                // marker prefix that the loop below strips.
                Map<String, String[]> values = PdmSystem.getInstance().getVariantData(pdmSess, configObject);

				Document xmlDoc = XmlUtil.getNewDocument();
				Element root = xmlDoc.createElement( "ExportConfiguration" );
                root.setAttribute("configId", part);
                root.setAttribute("revision", revision);

				xmlDoc.appendChild( root );

                // Example: key "##MULTISELECT##Color" with values {"red","blue"} yields <Option
                // name="Color" multiselect="true"> with two OptionValue children. A key without
                // the prefix keeps its name and gets multiselect="false".
                final String MULTISELECT = "##MULTISELECT##";
                // Options appear in the XML in the map's iteration order, so element order depends
                // on the Map implementation returned by getVariantData.
                for (String key: values.keySet()) {
                    String name = key;
                    boolean multi = false;
                    if (name.startsWith(MULTISELECT)) {
                        multi = true;
                        name = key.substring(MULTISELECT.length());
                    }
                    
                    Element nextElement = xmlDoc.createElement( "Option" );
                    root.appendChild( nextElement );
                    nextElement.setAttribute("name", name);
                    nextElement.setAttribute("multiselect", String.valueOf(multi));
                    
                    String[] lines = values.get(key);
                    for (String line: lines) {
                        Element valueElement = xmlDoc.createElement( "OptionValue" );
                        nextElement.appendChild( valueElement );
                        valueElement.setTextContent(line);
                    }
                }

				File exportFile = new File (configStore, CONFIGURATION_FILENAME);
                
				XmlUtil.writeXmlToFile(xmlDoc, exportFile, true);
				// On a fresh status, the file is recorded only after the write has returned, so a
				// failed write leaves getExportConfigurationFile null.
				state.setExportConfigurationFile (exportFile);

                report.getMessages().add("Exported Configuration to [" + exportFile.getAbsolutePath() + "]");

                this.state.setResult(ctx.getAggregatedOperationInformation());
                this.state.setStatus(Status.SUCCESS);
            } else {
                // Skip path: looks up the operations recorded for this structure. If any has
                // activity SKIPABLE, it marks the export complete and points the status at the
                // existing file. The status becomes SKIPPED either way.
                Operation.OperationData[] ops = ctx.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint (this.structureId);
                if (ops != null) {
                    for (Operation.OperationData op: ops ) {
                        if (Activity.SKIPABLE.equals (Activity.valueOf (op.activity.intValue()))) {
                            state.setExportComplete (true);
                            state.setExportConfigurationFile (new File(store.getInStoreFile(structureId), CONFIGURATION_FILENAME));
                            break;
                        }
                    }
                }
                this.state.setResult(ctx.getAggregatedOperationInformation());
                this.state.setStatus(Status.SKIPPED);
            }
        } catch (Exception e) {
            String err = "Failed to export configuration: [" + this.structureId + "][" + this.configUid + "]: " + e.getMessage();
            this.state.getWarnings().add(err);
            this.state.setStatus(Status.FAILED);
            throw new ExportConfigurationFromPdmException(err, e);
        }
        return this.state;
    }

    /**
     * Result holder returned to callers. Beyond the base status it carries the export file, a
     * completion flag set by the skip path, and a log report file.
     */
    public static class ServiceStatus extends XciServiceStatusSkeleton<String>
    {
		// result
		private File logReportFile;
        private boolean bExportComplete;
        private File configurationFile = null;
	
		public ServiceStatus(Activity activity, String structureId, OperationContext parentOperationCtx, Report report) {
			super(activity, structureId, parentOperationCtx, report);
		}

		/**
		 * Exposed as an XML element when the status is marshalled with JAXB.
		 */
		@XmlElement
		public File getLogReportFile() {
			return logReportFile;
		}
	
		public void setLogReportFile(File logReportFile) {
			this.logReportFile = logReportFile;
		}
	
        public boolean isExportComplete() {
            return bExportComplete;
        }
    
        public void setExportComplete(boolean export) {
            this.bExportComplete = export;
        }

        public void setExportConfigurationFile (File file) {
            this.configurationFile = file;
        }

        public File getExportConfigurationFile () {
            return this.configurationFile;
        }
	}

    /**
     * Used both for parameter errors and for wrapped runtime failures of the export.
     */
    public static class ExportConfigurationFromPdmException extends XciException
	{
		private static final long serialVersionUID = -3531532141021859170L;

		public ExportConfigurationFromPdmException(String message) {
			super(message);
		}

		public ExportConfigurationFromPdmException(String message, Throwable t) {
			super(message, t);
		}
	}
}
