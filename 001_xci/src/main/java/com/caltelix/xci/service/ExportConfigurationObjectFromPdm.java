/*
 * Exports the values of one PDM configuration object into an XML file named after the object's
 * UID, after validating its variant expression, and records the outcome in a ServiceStatus. The
 * constructor takes a ready model object rather than a UID, installs a given PDM session on the
 * status's context when one is passed, and derives the file name. exportConfigurationObjectFromPdm
 * then deletes any old file, refreshes the object, validates it and writes one CfgLine element per
 * value. getStatus and the export method share the ServiceStatus created in the constructor, and
 * the context is closed at the end of each export call.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.configurationdata.PdmCfgValues;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportConfigurationObjectFromPdm implements XciService<String>
{
    private static final Logger LOG = LogManager.getLogger(ExportConfigurationObjectFromPdm.class);
    /**
     * Suffix appended to the configuration UID. The combined string is passed through
     * getValidInvariantFileName so it can serve as a file name.
     */
    private static final String CONFIGURATION_CFG_EXPORT_FILENAME = "_CfgExport.xml";
    private final StructureStore store;
    private final ServiceStatus state;
    private final Report report;
    private final boolean isForce;

    // parameters
    private final String structureId;
    /**
     * Supplied directly by the caller. Its UID is read once in the constructor to build the file
     * name.
     */
    private final IPdmModelObject configurationPmo;
    private final String configurationUid;
    private final String cfgFileName;

    @Override
	public XciService.XciServiceStatus<String> getStatus() {
        return this.state;
    }

    public ExportConfigurationObjectFromPdm(IPdmLogoutSession session, ServiceParameters sp) {
        this.state = new ServiceStatus(Activity.EXPORT_CONFIGURATION_OBJECT_FROM_PDM, sp.structureId, sp.parentOperationCtx, sp.report);
        // store
        this.store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        // params
        this.structureId = sp.structureId;
        this.report = sp.report;
        this.configurationPmo = sp.configurationPmo;
        this.isForce = sp.isForce;
        // A null model object gives an empty UID here so the file name can still be built. The
        // export later rejects the null object as an invalid parameter.
        this.configurationUid = this.configurationPmo != null ? this.configurationPmo.getUid()
													       : "";

        // Only a non-null session is set on the context; with null, the context is left as it is.
        if (session != null) {
            state.getContext().setPdmSession(session, false);
        }
        // Built after configurationUid so the name follows the object's UID. For example, UID u1
        // gives u1_CfgExport.xml before the invariant file name conversion.
        this.cfgFileName = StringUtil.getValidInvariantFileName(this.configurationUid + CONFIGURATION_CFG_EXPORT_FILENAME);
    }

    /**
     * Input bean. The export rejects an empty structureId or a null configurationPmo, so both must
     * be set.
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton
    {
        public String structureId = null;
        public boolean isForce;
        public IPdmModelObject configurationPmo = null;
		public ServiceParameters() {
        	this.report = null;
			this.configurationPmo = null;
        }
    }

    /**
     * Uses the same skip policy as the configuration export. ALLOW needs a readable file from an
     * earlier run and an unchanged configuration, ENFORCE needs only an unchanged configuration,
     * and any other policy runs the export.
     */
    private boolean maySkip() {
		switch (this.state.getContext().maySkip()) {
		case ALLOW:
	        File exportFile = new File(store.getInStoreFile(this.structureId), cfgFileName);
	        if (exportFile.exists() && exportFile.canRead()) {
	            LOG.debug("file exists [" + cfgFileName + "]");
	            if (operationRelatedConfigChangedPdm()) {
					return false;
				} else {
					return true;
				}
	        }
	        else {
	            return false;  
	        }
		
		case ENFORCE:
			if (operationRelatedConfigChangedPdm()) {
				return false;
			} else {
				return true;
			}

		default:
			return false;
		}
    }

	private boolean operationRelatedConfigChangedPdm() {
		// always reports a change, so an existing export is never reused
		return true;
	}

	/**
	 * Runs the export and returns the shared status. Every exception thrown inside, including the
	 * validation failure, is caught at the end, so callers see status FAILED and an exception
	 * whose message wraps the original.
	 */
	public ServiceStatus exportConfigurationObjectFromPdm() throws ExportConfigurationFromPdmException {

        try (OperationContext ctx = this.state.getContext()) {
            if (this.isForce || !maySkip()) {
                ctx.setStatus(Status.RUNNING);
				
                // The object itself is checked rather than a UID because the caller passes it in
                // resolved.
                if (StringUtil.isNullOrEmpty(this.structureId) || this.configurationPmo == null) {
                    String err = "invalid parameters [" + this.structureId + "][" + this.configurationPmo + "] for " + ctx.getActivity();
                    this.state.getWarnings().add(err);
                    this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
					throw new ExportConfigurationFromPdmException(err);
                }

				// The earlier export is deleted before validation, so a configuration that now
				// fails validation leaves no file behind rather than a stale one.
				File exportFile = new File (store.getInStoreFile (this.structureId), cfgFileName);
                if (exportFile.exists()) {
                    FileUtil.remove (exportFile);
                }
                IPdmSession pdmSess = ctx.getPdmSession();

                // The object is refreshed before its name is read and before validation, so both
                // use its current PDM state.
                PdmSystem.getInstance().refreshObject(pdmSess, this.configurationPmo);
                
                String objectId = (PdmSystem.getInstance().getObjectStringValue (pdmSess, this.configurationPmo));
                String configurationName = (PdmSystem.getInstance().getObjectNameValue (pdmSess, this.configurationPmo));
                report.getMessages().add("Running Configuration export for [" + objectId + "]");

                // Objects whose variant expression does not validate on the variant rule are not
                // exported. In that case the else branch throws instead of writing a file.
                boolean valid = PdmSystem.getInstance().validateVariantExpressionOnVariantRule (pdmSess, this.configurationPmo);
                if (valid) {
                    
					Document xmlDoc = XmlUtil.getNewDocument();
					Element root = xmlDoc.createElement( "ExportCfgObject" );
					xmlDoc.appendChild( root );
                    root.setAttribute("name", configurationName);

                    // Values come as parallel arrays, where index i in each array describes the
                    // same configuration line.
                    PdmCfgValues pdmCfgValues = PdmSystem.getInstance().getCfgObjectValues(pdmSess, this.configurationPmo);
                    String[] names = pdmCfgValues.getNames();
                    String[] configIds = pdmCfgValues.getConfigIds();
                    String[] values = pdmCfgValues.getValues();
                    Boolean[] multiselects = pdmCfgValues.getMultiselects();

                    // The loop stops at the shortest of names, configIds and values; for example,
                    // lengths 3, 2 and 3 produce two CfgLine elements. multiselects is read with
                    // the same i, and a null entry there is written as the text null.
                    for (int i=0 ; i < names.length && i < configIds.length && i < values.length ; i++) {
                        Element nextElement = xmlDoc.createElement( "CfgLine" );
                        root.appendChild( nextElement );
                        nextElement.setAttribute("name", names[i]);
                        nextElement.setAttribute("configId", configIds[i]);
                        nextElement.setAttribute("value", values[i]);
                        nextElement.setAttribute("multiselect", String.valueOf(multiselects[i]));
                    }

                    XmlUtil.writeXmlToFile(xmlDoc, exportFile, true);
                    state.setExportConfigurationFile (exportFile);

                    report.getMessages().add("Exported pdmCfgValues to [" + exportFile.getAbsolutePath() + "]");
                } else {
                    String err = "Failed the validation of Variant Expression on Variant Rule [" + objectId + "]. It will not be exported/imported.";
                    LOG.error (err);
                    this.state.getWarnings().add(err);
                    // The WARNING set here is replaced by FAILED in the outer catch, because the
                    // exception thrown next is caught there.
                    this.state.setStatus(Status.WARNING);
                    throw new ExportConfigurationFromPdmException(err);
                }

                this.state.setResult(ctx.getAggregatedOperationInformation());
                this.state.setStatus(Status.SUCCESS);
            } else {
                // Skip path: if a recorded operation for this structure has activity SKIPABLE, the
                // status is marked complete and points at the existing file. The status is SKIPPED
                // either way.
                Operation.OperationData[] ops = ctx.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint (this.structureId);
                if (ops != null) {
                    for (Operation.OperationData op: ops ) {
                        if (Activity.SKIPABLE.equals (Activity.valueOf (op.activity.intValue()))) {
                            state.setExportComplete (true);
                            state.setExportConfigurationFile (new File(store.getInStoreFile(structureId), cfgFileName));
                            break;
                        }
                    }
                }
                this.state.setResult(ctx.getAggregatedOperationInformation());
                this.state.setStatus(Status.SKIPPED);
            }
        } catch (Exception e) {
            String err = "Failed to export configuration: [" + this.structureId + "][" + this.configurationPmo + "]: " + e.getMessage();
            this.state.getWarnings().add(err);
            this.state.setStatus(Status.FAILED);
            throw new ExportConfigurationFromPdmException(err, e);
        }
        return this.state;
    }

    /**
     * Result holder returned to callers. The export file is set after a successful write or on the
     * skip path, and the completion flag only on the skip path.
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
     * Shares its name with the exception in ExportConfigurationFromPdm but is a separate nested
     * class, so callers of this service must catch this one.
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
