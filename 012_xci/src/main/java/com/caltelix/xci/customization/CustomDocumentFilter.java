package com.caltelix.xci.customization;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

/**
 * The Class CustomDocumentFilter provides methods to select dependent documents as e.g. dataset, part that needs to be imported and attached to a node of the structure.
 * 
 */
public class CustomDocumentFilter implements ICustomization {

	/**
	 * This method must implement the selection of dependent dataset that need to be imported and attached to the respective part within the structure.
	 *
	 * @param pdmSession the IPdmSession
	 * @param part the IPdmModelObject
	 * @param dependentDocuments the IPdmModelObject[]
	 * @return IPdmModelObject[]
	 */
	@SuppressWarnings("unused")
	public IPdmModelObject[] filterDocuments(IPdmSession pdmSession, IPdmModelObject part, IPdmModelObject[] dependentDocuments) {
		// Default keeps every dependent document; the same array is returned, so subclasses
		// returning a filtered array decide what is imported.
		return dependentDocuments;
	}

	@Override
	public final String getCustomizationType() {
		return "CustomDatasetFilterHandler";
	}

	@Override
	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

}
