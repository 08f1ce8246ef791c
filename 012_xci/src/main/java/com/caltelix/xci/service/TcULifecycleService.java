/*
 * Returns the release status names that may be chosen for a business object type. It first asks
 * the property descriptor service for the "name" property of the ReleaseStatus type and takes the
 * LOV attached to that property. It then asks the LOV service for the initial values of that LOV
 * in the context of creating an object of the given type, and collects the strings found under
 * "lov_values" in every returned row. When the descriptor, the LOV or the rows are missing,
 * nothing is added and an empty list is returned instead of an error. Any exception from the
 * server calls is wrapped into a PdmException.
 */
package com.caltelix.xci.service;

import com.teamcenter.services.loose.core.LOVService;
import com.teamcenter.services.loose.core.PropDescriptorService;
import com.teamcenter.services.loose.core._2007_06.PropDescriptor;
import com.teamcenter.services.loose.core._2013_05.LOV;
import com.teamcenter.soa.client.model.ModelObject;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmLifecycleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcULifecycleService extends AbstractTcUService implements PdmLifecycleService {
	private static final Logger LOG = LogManager.getLogger(TcULifecycleService.class);

	public TcULifecycleService(IPdmSession pSession) throws PdmException {
		super(pSession);
	}

	@Override
	public List<String> getValidLifecycleStates(String boName) throws PdmException {
		final String methodName = "TcULifecycleService.getValidLifecycleStates";
		Tasklogger.startFunction(methodName);
		// Created before the try so a response without LOV data still yields an empty, non-null
		// list.
		List<String> lovValues = new ArrayList<String>();
		try {
			// default business object type
			if (StringUtil.isNullOrEmpty(boName))
				boName = "WorkspaceObject";
			// Both services are bound to the same connection of the session held by the base
			// class.
			PropDescriptorService pdesService = PropDescriptorService.getService(session.getConnection());
			// Get LOV:
			LOVService lovService = LOVService.getService(session.getConnection());
			PropDescriptor.PropDescInfo info = new PropDescriptor.PropDescInfo();
			info.typeName = "ReleaseStatus";
			info.propNames = new String[]{"name"};
			final com.teamcenter.services.loose.core._2011_06.PropDescriptor.AttachedPropDescsResponse lResponse = pdesService.getAttachedPropDescs2(new PropDescriptor.PropDescInfo[]{info});
			// the type didn't change, so the same type we used to query, wil be in the response
			// the typename is the internal name of the type in TC
			if (!lResponse.inputTypeNameToPropDescOutput.isEmpty() && lResponse.inputTypeNameToPropDescOutput.get("ReleaseStatus") instanceof com.teamcenter.services.loose.core._2011_06.PropDescriptor.PropDescOutput2[]) {
				final com.teamcenter.services.loose.core._2011_06.PropDescriptor.PropDescOutput2[] release_status_information = (com.teamcenter.services.loose.core._2011_06.PropDescriptor.PropDescOutput2[]) lResponse.inputTypeNameToPropDescOutput.get("ReleaseStatus");
				// Only the first descriptor output is used, since the query asked for one property
				// of one type.
				if (release_status_information.length > 0) {
					if (release_status_information[0].propertyDesc != null && release_status_information[0].propertyDesc.lov != null) {
						// get the LOV attached to the property
						ModelObject mo = release_status_information[0].propertyDesc.lov;
						// Set the Filter Data
						LOV.LovFilterData filtData = new LOV.LovFilterData();
						filtData.order = 0;
						filtData.numberToReturn = 1000; // number of records to return
						filtData.maxResults = 1000; // number of values to be returned
						LOV.LOVInput lovInput = new LOV.LOVInput();
						lovInput.boName = boName;
						// The values are requested as they apply when creating an object of type
						// boName, which defaults to WorkspaceObject when no name is given.
						lovInput.operationName = "Create";
						LOV.InitialLovData lovData = new LOV.InitialLovData();
						lovData.lov = mo;
						lovData.filterData = filtData;
						lovData.lovInput = lovInput;
						// Rows without a "lov_values" key, or whose value is not a String array,
						// are skipped; the others are appended in row order, so repeated values
						// across rows stay repeated.
						for (LOV.LOVValueRow row : lovService.getInitialLOVValues(lovData).lovValues) {
							if (row.propInternalValues.containsKey("lov_values")) {
								if (row.propInternalValues.get("lov_values") instanceof String[])
									lovValues.addAll(Arrays.asList((String[]) row.propInternalValues.get("lov_values")));
							}
						}
					}
				}
			}
		} catch (final Exception ex) {
			// Every exception, including a PdmException, is wrapped again here with the method
			// name prefixed.
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
		return lovValues;
	}
}
