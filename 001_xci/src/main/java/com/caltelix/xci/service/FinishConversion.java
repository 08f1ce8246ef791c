/*
 * Runs the finish-conversion step for one structure. It first builds a map of "only convert" flags
 * from the file-conversion settings, then decides whether the run may be skipped, then finds the
 * structure's directory in the persistent store. It passes that directory, a warnings list and the
 * flag map to ConversionData.finishConversion. The outcome is recorded in the nested
 * ServiceStatus, whose operation context is closed once the run ends.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.FileConversionCommandDefinition;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.ConversionData;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FinishConversion implements XciService<String> {

	private final static Logger LOG = LogManager.getLogger(FinishConversion.class);

	private final ServiceParameters params;
	private final ServiceStatus state;
	private File workDirectory;
	/**
	 * Keys have the form "inputtype|outputtype" and map to that definition's onlyconvert flag.
	 * doFinishConversion fills the map before it is passed to the finish call.
	 */
	Map<String, Boolean> onlyConvertMap = new HashMap<>();

	public FinishConversion(ServiceParameters params) {
		this.params = params;
		this.state = new ServiceStatus(Activity.CONVERT_FINISH, this.params.structureId, this.params.parentOperationCtx, params.report);
	}

	@Override
	public ServiceStatus getStatus() {
		return state;
	}

	/**
	 * If structureId is set, the directory comes from the store lookup, and a null lookup result
	 * clears any earlier workDirectory. A directory already held by this instance is only used
	 * when structureId is null or empty.
	 */
	private boolean getTargetDirectory() throws IOException {
		if (!StringUtil.isNullOrEmpty(params.structureId)) {
			StructureStore store = new StructureStore(state.getContext().getSettings().getConversion().getPersistentDir());
			this.workDirectory = store.getInStoreFile(params.structureId);
			if(workDirectory!=null) {
				return true;
			}
		}
		if (this.workDirectory!=null) {
			return true;
		}
		return false;
	}

	/**
	 * Finishes the conversion in the structure's store directory
	 * 
	 * @return information about the finish conversion activity
	 */
	public ServiceStatus doFinishConversion() {
		try (OperationContext context = state.getContext()) {
			Conversion.FileConversion fileConversion = context.getSettings().getConversion().getFileConversion();
			if (fileConversion != null) {
				// When usecs is set, definitions are read from every entry of the command list;
				// otherwise they come from the single command.
				if (fileConversion.isUsecs()) {
					List<Conversion.FileConversion.FileConversionCommand> singleFileConversions = fileConversion.getFileConversionCommand();
					if (singleFileConversions != null) {
						for(Conversion.FileConversion.FileConversionCommand singleFileConversion : singleFileConversions) {
							List<FileConversionCommandDefinition> conversions = singleFileConversion.getConversionCommand();
							if (conversions != null) {
								for(FileConversionCommandDefinition fccd : conversions) {
									String key = fccd.getInputtype() + "|" + fccd.getOutputtype();
									// The first definition seen for a key wins. For example, with
									// two definitions for "A|B", the second one's flag is ignored.
									if(!onlyConvertMap.containsKey(key)) {
										onlyConvertMap.put(key, fccd.isOnlyconvert());
									}
								}
							}
						}
					}
				} else {
					Conversion.FileConversion.SingleFileConversionCommand singleFileConversion = fileConversion.getSingleFileConversionCommand();
					if (singleFileConversion != null) {
						List<FileConversionCommandDefinition> conversions = singleFileConversion.getConversionCommand();
						if (conversions != null) {
							for(FileConversionCommandDefinition fccd : conversions) {
								String key = fccd.getInputtype() + "|" + fccd.getOutputtype();
								if(!onlyConvertMap.containsKey(key)) {
									onlyConvertMap.put(key, fccd.isOnlyconvert());
								}
							}
						}
					}
				}
			}
			// Skipping needs isForce to be false. Because isForce defaults to true, a caller must
			// clear it before the context's skip setting has any effect.
			if (!params.isForce && maySkip()) {
				state.setResult(context.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
				return state;
			}
			// With no directory, the status is set without any conversion work being done.
			if (!getTargetDirectory()) {
				state.setStatus(Status.FAILED_INVALID_PARAMETERS);
			} else {
				state.setStatus(Status.RUNNING);
				List<String> warnings = new ArrayList<>();
				// A true result with warnings gives WARNING, a true result without warnings gives
				// SUCCESS, and false gives FAILED.
				if (ConversionData.finishConversion(this.workDirectory, warnings, onlyConvertMap)) {
					if (!warnings.isEmpty()) {
						state.setStatus(Status.WARNING);
					} else {
						state.setStatus(Status.SUCCESS);
					}
				} else {
					state.setStatus(Status.FAILED);
				}
			}	
		} catch (XciException e) {
			LOG.error("failed to prepare conversion - " + e.getMessage());
			state.setStatus(Status.FAILED, e);
		} catch (Throwable e) {
			ExceptionFormater.logException(LOG, "failed to prepare conversion - " + e.getMessage(), e);
			state.setStatus(Status.FAILED, e);
		} finally {
			// This runs on every path, including the early return for SKIPPED.
			state.getContext().close();
		}	
		return state;
	}

	private boolean maySkip() {
		// Both ALLOW and ENFORCE permit skipping; any other value makes the service run.
		switch (state.getContext().maySkip()) {
		case ALLOW:
			return true;
		case ENFORCE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Parameters for the finish conversion service.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public String structureId;
		public String jobId;
		/**
		 * Defaults to true, so maySkip is bypassed unless the caller sets this to false.
		 */
		public boolean isForce = true;
		
		public ServiceParameters() {

		}

		public ServiceParameters(String lastStructureId) {
			this.structureId = lastStructureId;
		}
	}

	@XmlRootElement(name = "FinishConversionServiceStatus")
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

		public ServiceStatus(Activity activity, String structureId, OperationContext context, Report report) {
			super(activity, structureId, context, report);
		}
	}

}
